/*
 * Catch-exit confirmation event with the lower-case type characters 'c','0', unlike the 'C','0'
 * command. Its payload is a 2-digit hex TU type followed by a 24-character carrier id.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC0CatchExitConfirmEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageC0CatchExitConfirmEvent() {
		super('c', '0');
	}

	// ---------------------------------------------------------------------

	protected int tuType; // [2] Hex
	protected String carrierId; // [24]

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [tuType=").append(tuType).append(", carrierId=").append(carrierId).append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Under 2 characters nothing is decoded, and both fields keep their values.
		if (cstring.length() < 2)
			return;
		tuType = extractIntAsHex(cstring, 0, 2);
		// Takes everything after the type, trimmed, with no 24-character cut-off, so any trailing
		// text ends up in the carrier id.
		carrierId = cstring.substring(2).trim();
	}

	@Override
	public RceMessageC0CatchExitConfirmEvent decode(String raw) {
		return (RceMessageC0CatchExitConfirmEvent) super.decode(raw);
	}

	// ---------------------------------------------------------------------

	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	// ---------------------------------------------------------------------

}
