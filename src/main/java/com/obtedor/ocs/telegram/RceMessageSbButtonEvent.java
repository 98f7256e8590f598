/*
 * Button event telegram with code 'S','b' that carries no payload: encoding appends nothing and
 * decoding ignores the cstring, so only the LOOP header matters.
 */
package com.obtedor.ocs.telegram;

public class RceMessageSbButtonEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageSbButtonEvent() {
		super('S', 'b');
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	@Override
	protected void decodeCstring(String cstring) {
	}

	@Override
	public RceMessageSbButtonEvent decode(String str) {
		return (RceMessageSbButtonEvent) super.decode(str);
	}

}
