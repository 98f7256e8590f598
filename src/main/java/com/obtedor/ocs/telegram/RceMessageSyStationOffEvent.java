/*
 * Station-off event telegram with code 'S','y' and an empty payload; encode adds nothing and
 * decode ignores the cstring.
 */
package com.obtedor.ocs.telegram;

public class RceMessageSyStationOffEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSyStationOffEvent() {
		super('S', 'y');
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	@Override
	protected void decodeCstring(String cstring) {
	}

	@Override
	public RceMessageSyStationOffEvent decode(String str) {
		return (RceMessageSyStationOffEvent) super.decode(str);
	}

}
