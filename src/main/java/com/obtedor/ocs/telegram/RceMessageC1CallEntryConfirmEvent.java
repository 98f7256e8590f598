/*
 * Call-entry confirmation event with the type characters 'c','1'. Its payload is a 2-digit hex TU
 * type, a 24-character carrier id and a 16-digit hex packet id.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC1CallEntryConfirmEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageC1CallEntryConfirmEvent() {
		super('c', '1');
	}

	// ---------------------------------------------------------------------

	protected int tuType; // [2] Hex
	protected String carrierId; // [24]
	protected long packetId; // [16] Hex

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		// packetId is printed here in decimal, although it travels as hex.
		cStringFields.append(" [tuType=").append(tuType).append(", carrierId=").append(carrierId)
				.append(", packetId=").append(packetId).append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		// A null carrier id is written as an empty string, so appendStringReverse never receives
		// null here.
		StringUtils.appendStringReverse(carrierId == null ? "" : carrierId, 24, encodedCString);
		StringUtils.appendHex(packetId, 16, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// 42 = 2 + 24 + 16; a shorter payload leaves every field unchanged instead of decoding
		// part of it.
		if (cstring.length() < 42)
			return;
		tuType = extractIntAsHex(cstring, 0, 2);
		carrierId = cstring.substring(2, 26).trim();
		// 16 hex digits fill the whole 64-bit long.
		packetId = extractLongAsHex(cstring, 26, 16);
	}

	@Override
	public RceMessageC1CallEntryConfirmEvent decode(String raw) {
		return (RceMessageC1CallEntryConfirmEvent) super.decode(raw);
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

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	// ---------------------------------------------------------------------

}
