/*
 * Models the carrier lost telegram ('c', 'f'): a TU type, a carrier ID and a location. Encoding
 * writes two hex characters, a 24-character carrier ID field and two location digits. Decoding
 * reads the same offsets.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Carrier lost event, message code 'c', subclass 'f'.
 * <pre>
 * CSTRING: TU type (2 hex chars) | carrier ID (24 chars) | location (2 digits)
 * </pre>
 */
public class RceMessageCfCarrierLostEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int tuType;
	protected String carrierId;
	protected int location;


	public RceMessageCfCarrierLostEvent() {
		super('c', 'f');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields
				.append(" [tuType=")
				.append(tuType)
				.append(", carrierId=")
				.append(carrierId)
				.append(", location=")
				.append(location)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		// No NOREAD substitution here: the carrier ID is passed as held.
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
		StringUtils.appendInt(location, 2, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// At least 28 characters are needed: type at 0-1, carrier ID at 2-25 and location from 26.
		if (cstring.length() < 28) return;

		tuType = extractIntAsHex(cstring, 0, 2);
		// Trimming removes the padding of the fixed 24-character field.
		carrierId = cstring.substring(2, 26).trim();
		// Every character from offset 26 to the end is parsed, so "05" gives 5, but any trailing
		// character such as "05X" makes Integer.parseInt throw NumberFormatException.
		location = Integer.parseInt(cstring.substring(26));
	}

	@Override
	public RceMessageCfCarrierLostEvent decode(String raw) {
		return (RceMessageCfCarrierLostEvent) super.decode(raw);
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

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}
}
