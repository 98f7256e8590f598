/*
 * Models the decision point command ('C', 'd'), which sends a carrier to a destination with
 * optional weight and thickness categories. Encoding always writes all four fields, 28 characters
 * in total. Decoding needs the first 26 characters and reads the two category characters only when
 * present. Categories start as UNKNOWN and keep that value when a short CSTRING omits them.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Decision point command, message code 'C', subclass 'd'.
 * <pre>
 * CSTRING: carrier ID (24 chars) | destination (2 digits) | weight category (1 hex char) | thickness category (1 hex char)
 * </pre>
 * The two category fields are optional when decoding.
 */
public class RceMessageCdDecisionPointCommand extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	public static final int FLAG_RESERVATION_ONLY = 1 << 0;

	protected String carrierId;
	protected int carrierDest;
	/**
	 * UNKNOWN defaults keep cstringFieldsToString and addEncodedCString from dereferencing null
	 * when no category was set or decoded.
	 */
	protected WeightCategory weightCategory = WeightCategory.UNKNOWN;
	protected ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

	public RceMessageCdDecisionPointCommand() {
		super('C', 'd');
	}


	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [carrierId=")
				.append(carrierId)
				.append(", carrierDest=")
				.append(carrierDest)
				.append(", weightCategory=")
				.append(weightCategory.getValue())
				.append(", thicknessCategory=")
				.append(thicknessCategory.getValue())
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		// Layout written: carrier ID at 0-23, destination at 24-25, weight category at 26 and
		// thickness category at 27, one hex character each.
		StringUtils.appendStringReverse(carrierId, 24, encodedCString);
		StringUtils.appendInt(carrierDest, 2, encodedCString);
		StringUtils.appendHex(weightCategory.getValue(), 1, encodedCString);
		StringUtils.appendHex(thicknessCategory.getValue(), 1, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Less than carrier ID plus destination leaves every field unchanged.
		if (cstring.length() < 26) return;

		carrierId = cstring.substring(0, 24).trim();
		// Two decimal digits, for example "07" gives 7. Non-digits make Integer.parseInt throw
		// NumberFormatException.
		carrierDest = Integer.parseInt(cstring.substring(24, 26));

		// A 26- or 27-character CSTRING stops here, so both categories keep their current values
		// (UNKNOWN on a fresh instance). Both categories are read only when both characters are
		// present.
		if (cstring.length() < 28) return;
		// Each category is a single hex character mapped through the enum's valueOf(int).
		weightCategory = WeightCategory.valueOf(extractIntAsHex(cstring, 26, 1));
		thicknessCategory = ThicknessCategory.valueOf(extractIntAsHex(cstring, 27, 1));
	}

	@Override
	public RceMessageCdDecisionPointCommand decode(String raw) {
		return (RceMessageCdDecisionPointCommand) super.decode(raw);
	}


	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public int getCarrierDest() {
		return carrierDest;
	}

	public void setCarrierDest(int carrierDest) {
		this.carrierDest = carrierDest;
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
}
