/*
 * Conveyor confirm telegram with code 'S','c' that has no payload of its own: nothing is appended
 * on encode and the cstring is ignored on decode.
 */
package com.obtedor.ocs.telegram;

public class RceMessageScConveyorConfirm extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	public RceMessageScConveyorConfirm() {
		super('S', 'c');
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	@Override
	protected void decodeCstring(String cstring) {
	}

	@Override
	public RceMessageScConveyorConfirm decode(String str) {
		return (RceMessageScConveyorConfirm) super.decode(str);
	}

}
