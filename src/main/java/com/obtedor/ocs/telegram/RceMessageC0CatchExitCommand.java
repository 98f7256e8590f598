/*
 * Catch-exit command with the type characters 'C','0'. Its payload is a 24-character carrier id, a
 * 2-digit hex flag field, and one hex digit each for the weight and thickness categories. Decoding
 * tolerates short payloads: text too short for the id and flags leaves every field unchanged, and
 * a 26-character payload sets only the id and the flags.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC0CatchExitCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

	public RceMessageC0CatchExitCommand() {
		super('C', '0');
	}

	// ---------------------------------------------------------------------

	protected String carrierId; // [24]
	protected int flags; // [2] Hex (1 = Reservation only)
	protected WeightCategory weightCategory = WeightCategory.UNKNOWN; // [1]
	protected ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN; // [1]

	public static final int FLAG_RESERVATION_ONLY = 1;

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [carrierId=").append(carrierId).append(", flags=");
		// Flags are shown in hex, as they travel on the wire.
		StringUtils.appendHex(flags, 2, cStringFields);
		cStringFields.append(", weightCategory=").append(weightCategory.getValue()).append(", thicknessCategory=")
				.append(thicknessCategory.getValue()).append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
		StringUtils.appendHex(flags, 2, encodedCString);
		StringUtils.appendHex(weightCategory.getValue(), 1, encodedCString);
		StringUtils.appendHex(thicknessCategory.getValue(), 1, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// 26 = 24 id characters + 2 flag digits; shorter text leaves all fields as they were.
		if (cstring.length() < 26)
			return;
		carrierId = cstring.substring(0, 24).trim();
		flags = extractIntAsHex(cstring, 24, 2);
		// The categories need two more digits, at positions 26 and 27; without them they keep
		// their current values, which are UNKNOWN on a fresh object.
		if (cstring.length() < 28)
			return;
		weightCategory = WeightCategory.valueOf(extractIntAsHex(cstring, 26, 1));
		thicknessCategory = ThicknessCategory.valueOf(extractIntAsHex(cstring, 27, 1));
	}

	@Override
	public RceMessageC0CatchExitCommand decode(String raw) {
		return (RceMessageC0CatchExitCommand) super.decode(raw);
	}

	// ---------------------------------------------------------------------

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public boolean isReservationOnly() {
		// Exact comparison, not a bit test: flags 3 yields false.
		return flags == FLAG_RESERVATION_ONLY;
	}

	/**
	 * Replaces the whole flag field, clearing any other bits.
	 */
	public void setReservationOnly() {
		this.flags = FLAG_RESERVATION_ONLY;
	}

	public WeightCategory getWeightCategory() {
		return weightCategory;
	}

	public void setWeightCategory(WeightCategory weightCategory) {
		this.weightCategory = weightCategory;
	}

	public ThicknessCategory getThicknessCategory() {
		return thicknessCategory;
	}

	public void setThicknessCategory(ThicknessCategory thicknessCategory) {
		this.thicknessCategory = thicknessCategory;
	}

	// ---------------------------------------------------------------------

}
