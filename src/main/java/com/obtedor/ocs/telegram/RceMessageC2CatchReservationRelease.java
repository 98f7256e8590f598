/*
 * Catch-reservation-release command with the type characters 'C','2'. Its payload is a single
 * 24-character carrier id.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC2CatchReservationRelease extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageC2CatchReservationRelease() {
		super('C', '2');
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
		// A payload shorter than the full 24-character field is ignored, and carrierId keeps its
		// value.
		if (cstring.length() < 24)
			return;
		// Characters beyond position 24 are dropped, and surrounding spaces are trimmed.
		carrierId = cstring.substring(0, 24).trim();
	}

	@Override
	public RceMessageC2CatchReservationRelease decode(String raw) {
		return (RceMessageC2CatchReservationRelease) super.decode(raw);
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
