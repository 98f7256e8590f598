/*
 * Models the carrier thickness telegram ('c', 'm') as three fixed-width fields: a TU type, a
 * carrier ID and a thickness in millimetres. Encoding writes them in that order, and decoding
 * reads them back from fixed offsets. Unlike the scan and load events, the carrier ID gets no
 * NOREAD substitution.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Carrier thickness measurement information, message code 'c', subclass 'm'.
 * <pre>
 * CSTRING: TU type (2 hex chars) | carrier ID (24 chars) | measured thickness in mm (8 digits)
 * </pre>
 */
public class RceMessageCMCarrierThicknessMeasurementInfo extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int tuType;
	protected String carrierId;
	protected int measuredThicknessInMM;


	public RceMessageCMCarrierThicknessMeasurementInfo() {
		super('c', 'm');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [tuType=")
				.append(tuType)
				.append(", carrierId=")
				.append(carrierId)
				.append(", measuredThicknessInMM=")
				.append(measuredThicknessInMM)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		// The carrier ID is written as held; no unread placeholder is substituted, so a null here
		// goes straight to StringUtils.
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
		StringUtils.appendInt(measuredThicknessInMM, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// All 34 characters are needed: type at 0-1, carrier ID at 2-25 and thickness at 26-33.
		// Shorter input leaves every field unchanged, and characters past 34 are ignored.
		if (cstring.length() < 34) return;

		tuType = extractIntAsHex(cstring, 0, 2);
		// Trimming drops the padding of the 24-character field.
		carrierId = cstring.substring(2, 26).trim();
		// Eight decimal digits, for example "00000125" gives 125. Spaces or other non-digits in
		// this slice make Integer.parseInt throw NumberFormatException.
		measuredThicknessInMM = Integer.parseInt(cstring.substring(26, 34));
	}

	@Override
	public RceMessageCMCarrierThicknessMeasurementInfo decode(String raw) {
		return (RceMessageCMCarrierThicknessMeasurementInfo) super.decode(raw);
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

	public int getMeasuredThicknessInMM() {
		return measuredThicknessInMM;
	}

	public void setMeasuredThicknessInMM(int measuredThicknessInMM) {
		this.measuredThicknessInMM = measuredThicknessInMM;
	}
}
