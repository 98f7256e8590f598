/*
 * Catch-delete command with the type characters 'C','1'. Its only payload is a carrier id written
 * into a 24-character field.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC1CatchDeleteCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageC1CatchDeleteCommand() {
		super('C', '1');
	}

	// ---------------------------------------------------------------------

	protected String carrierId; // [24]

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [carrierId=").append(carrierId).append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		if (cstring.length() < 1)
			return;
		// Uses the whole payload, trimmed, without a 24-character limit. An empty payload leaves
		// carrierId unchanged, and an all-blank one yields an empty string.
		carrierId = cstring.trim();
	}

	@Override
	public RceMessageC1CatchDeleteCommand decode(String raw) {
		return (RceMessageC1CatchDeleteCommand) super.decode(raw);
	}

	// ---------------------------------------------------------------------

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	// ---------------------------------------------------------------------

}
