/*
 * Models the station scan telegram ('c', 'E'), which carries a TU type and a carrier ID that may
 * be unread. Encoding writes the type as two hex characters and then the carrier ID in a
 * 24-character field, with NOREAD substituted when no ID is held. Decoding reads the type and
 * takes every remaining character, trimmed, as the carrier ID.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Station scan event, message code 'c', subclass 'E'.
 * <pre>
 * CSTRING: TU type (2 hex chars) | carrier ID (up to 24 chars, "NOREAD" if unread)
 * </pre>
 */
public class RceMessageCEStationScanEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int tuType;
	protected String carrierId;


	public RceMessageCEStationScanEvent() {
		super('c', 'E');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [tuType=")
				.append(tuType)
				.append(", carrierId=")
				.append(isNoread() ? "NOREAD" : carrierId)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		StringUtils.appendStringReverse(encodeCarrierId(), 24, encodedCString);
	}

	protected String encodeCarrierId() {
		return isNoread() ? "NOREAD" : carrierId;
	}

	protected String decodeCarrierId(String carrierIdString) {
		return carrierIdString.trim();
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Shorter input leaves both fields as they were. A CSTRING of exactly two characters
		// yields an empty carrier ID, which isNoread reports as unread.
		if (cstring.length() < 2) return;

		tuType = extractIntAsHex(cstring, 0, 2);
		carrierId = decodeCarrierId(cstring.substring(2));
	}

	@Override
	public RceMessageCEStationScanEvent decode(String raw) {
		return (RceMessageCEStationScanEvent) super.decode(raw);
	}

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

	/**
	 * Null, empty and the literal NOREAD all count as unread. A decoded NOREAD is kept as that
	 * string and still reports true here.
	 */
	public boolean isNoread() {
		return (carrierId == null || carrierId.isEmpty() || "NOREAD".equals(carrierId));
	}
}
