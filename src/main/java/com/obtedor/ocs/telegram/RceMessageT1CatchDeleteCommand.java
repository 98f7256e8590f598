/*
 * Catch-delete command 'T','1' whose only payload is the carrierId as 8 hex characters, written by
 * StringUtils.appendHex and read back by extractLongAsHex at offset 0.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageT1CatchDeleteCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected long carrierId;

	public RceMessageT1CatchDeleteCommand() {
		super('T', '1');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [carrierId=");
		// The text form shows carrierId in decimal, not in the hex used on the wire.
		cStringFields.append(carrierId);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(carrierId, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Fewer than 8 characters leaves carrierId unchanged; characters past the eighth are
		// ignored.
		if (cstring.length() < 8)
			return;

		carrierId = extractLongAsHex(cstring, 0, 8);
	}

	@Override
	public RceMessageT1CatchDeleteCommand decode(String cstring) {
		return (RceMessageT1CatchDeleteCommand) super.decode(cstring);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}
}
