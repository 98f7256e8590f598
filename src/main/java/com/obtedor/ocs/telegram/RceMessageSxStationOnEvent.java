/*
 * Station-on event telegram with code 'S','x' and an empty payload; encode adds nothing and decode
 * ignores the cstring.
 */
package com.obtedor.ocs.telegram;

public class RceMessageSxStationOnEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSxStationOnEvent() {
		super('S', 'x');
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	@Override
	protected void decodeCstring(String cstring) {
	}

	@Override
	public RceMessageSxStationOnEvent decode(String str) {
		return (RceMessageSxStationOnEvent) super.decode(str);
	}

}
