/*
 * Answers a loading info request with a carrier ID and its weight and thickness categories in a
 * 26-character payload: 24 characters of ID, then one character per category. Encoding writes each
 * category's getValue as one hex digit. Decoding maps the digit back through the category types'
 * valueOf. Both methods depend on the same field order.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Response with the loading info of a carrier
 */
public class RceMessageC9LoadingInfoResponse extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Carrier ID of the loading unit */
    protected String carrierId;

    /** weight category the loading unit belongs to (1 Digit HEX) */
    protected WeightCategory weightCategory = WeightCategory.UNKNOWN;

    /** thickness class a loading unit belongs to (1 Digit HEX) */
    protected ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

    public RceMessageC9LoadingInfoResponse() {
        super('C', '9');
    }

    /**
     * The text form shows the categories' numeric values, not their enum names.
     */
    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", weightCategory=");
        cStringFields.append(weightCategory.getValue());
        cStringFields.append(", thicknessCategory=");
        cStringFields.append(thicknessCategory.getValue());
        cStringFields.append("]");
    }

    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {
        // Carrier ID (reverse, 24 characters)
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        // weight category
        StringUtils.appendHex(weightCategory.getValue(), 1, encodedCString);
        // thickness category
        StringUtils.appendHex(thicknessCategory.getValue(), 1, encodedCString);
    }

    @Override
    protected void decodeCstring(String cstring) {
        // A payload of fewer than 26 characters leaves every field as it was, including the
        // UNKNOWN defaults. All three fields are read together or not at all.
        if (cstring.length() < 26) {
            return;
        }
        // Carrier ID (24 characters)
        this.carrierId = cstring.substring(0, 24).trim();
        // Character 24 holds the weight category and character 25 the thickness category, each
        // read as a single character after the trimmed ID.
        this.weightCategory = WeightCategory
                .valueOf((int) extractIntAsHex(cstring, 24, 1));
        this.thicknessCategory = ThicknessCategory
                .valueOf((int) extractIntAsHex(cstring, 25, 1));
    }

    @Override
    public RceMessageC9LoadingInfoResponse decode(final String raw) {
        return (RceMessageC9LoadingInfoResponse) super.decode(raw);
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public WeightCategory getWeightCategory() {
        return this.weightCategory;
    }

    public void setWeightCategory(WeightCategory weightCategory) {
        this.weightCategory = weightCategory;
    }

    public ThicknessCategory getThicknessCategory() {
        return this.thicknessCategory;
    }

    public void setThicknessCategory(ThicknessCategory thicknessCategory) {
        this.thicknessCategory = thicknessCategory;
    }
}
