/*
 * Error-list request with the type characters 'A','6' and no payload. Both cstring hooks are
 * empty, so only what the superclass writes and reads matters for this telegram.
 */
package com.obtedor.ocs.telegram;

public class RceMessageA6ErrorListRequest extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageA6ErrorListRequest() {
		super('A', '6');
	}

	// ---------------------------------------------------------------------

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	// ---------------------------------------------------------------------

	@Override
	protected void decodeCstring(String cstring) {
	}

	// ---------------------------------------------------------------------

	@Override
	public RceMessageA6ErrorListRequest decode(String raw) {
		// Narrows the superclass result to this type so callers can use it without a cast.
		return (RceMessageA6ErrorListRequest) super.decode(raw);
	}

	// ---------------------------------------------------------------------

}
