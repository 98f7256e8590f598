/*
 * Answers a posting info request with the carrier's posting RCE and unit and its weight and
 * thickness categories. The 42-character payload holds the carrier ID (24 characters), the packed
 * posting location (16), the weight category (1) and the thickness category (1). Encoding and
 * decoding use these fixed offsets, and decoding needs the whole payload before it changes any
 * field.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Response with the posting location and the categories of a carrier.
 */
public class RceMessageCBCarrierPostingInfoResponse extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Carrier ID of the loading unit */
    protected String carrierId;

    /** Posting Location of the loading unit */
    protected int loadingUnitPostingRceNr;

    /** Unit number of the loading unit posting location */
    protected int loadingUnitPostingUnitNr;

    /** weight category a loading unit belongs to (1 Digit HEX) */
    protected WeightCategory weightCategory = WeightCategory.UNKNOWN;

    /** thickness class a loading unit belongs to (1 Digit HEX) */
    protected ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

    public RceMessageCBCarrierPostingInfoResponse() {
        super('C', 'B');
    }

    /**
     * Unlike the categories in the call-entry and loading info messages, the categories here are
     * appended as enum objects, so the text shows their names rather than getValue numbers.
     */
    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", loadingUnitPostingRceNr=");
        cStringFields.append(this.loadingUnitPostingRceNr);
        cStringFields.append(", loadingUnitPostingUnitNr=");
        cStringFields.append(this.loadingUnitPostingUnitNr);
        cStringFields.append(", weightCategory=");
        cStringFields.append(this.weightCategory);
        cStringFields.append(", thicknessCategory=");
        cStringFields.append(this.thicknessCategory);
        cStringFields.append("]");
    }

    /**
     * Field widths 24 + 16 + 1 + 1 give the 42 characters that decodeCstring checks for, and the
     * offsets there follow the same order.
     */
    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {
        // Calculate the loading unit posting location
        final int rceShifted = (this.loadingUnitPostingRceNr & 0xffff) << 16;
        // The RCE goes to the upper 16 bits and the unit to the lower 16, so RCE 6 and unit 2 pack
        // to 0x00060002; each is masked first, so values above 0xFFFF lose bits.
        final int unitMasked = this.loadingUnitPostingUnitNr & 0xffff;
        // Carrier ID (reverse, 24 characters)
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        // loading unit posting
        StringUtils.appendHex(rceShifted | unitMasked, 16, encodedCString);
        // weight category
        StringUtils.appendHex(this.weightCategory.getValue(), 1,
                encodedCString);
        // thickness category
        StringUtils.appendHex(this.thicknessCategory.getValue(), 1,
                encodedCString);
    }

    @Override
    protected void decodeCstring(String cstring) {
        // Fewer than 42 characters leaves every field unchanged, including the UNKNOWN category
        // defaults.
        if (cstring.length() < 42) {
            return;
        }
        // Carrier ID (24 characters)
        this.carrierId = cstring.substring(0, 24).trim();
        // loading unit posting location
        this.loadingUnitPostingRceNr = (int) extractIntAsHex(cstring, 32, 4);
        // The unit is read from characters 36 to 40 and the RCE from 32 to 36, the last 8
        // characters of the 16-character location field at 24 to 40. The categories follow at 40
        // and 41.
        this.loadingUnitPostingUnitNr = (int) extractIntAsHex(cstring, 36, 4);
        // weight category
        this.weightCategory = WeightCategory
                .valueOf((int) extractIntAsHex(cstring, 40, 1));
        // thickness category
        this.thicknessCategory = ThicknessCategory
                .valueOf((int) extractIntAsHex(cstring, 41, 1));
    }

    @Override
    public RceMessageCBCarrierPostingInfoResponse decode(final String raw) {
        return (RceMessageCBCarrierPostingInfoResponse) super.decode(raw);
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public int getLoadingUnitPostingRceNr() {
        return this.loadingUnitPostingRceNr;
    }

    public void setLoadingUnitPostingRceNr(int loadingUnitPostingRceNr) {
        this.loadingUnitPostingRceNr = loadingUnitPostingRceNr;
    }

    public int getLoadingUnitPostingUnitNr() {
        return this.loadingUnitPostingUnitNr;
    }

    public void setLoadingUnitPostingUnitNr(int loadingUnitPostingUnitNr) {
        this.loadingUnitPostingUnitNr = loadingUnitPostingUnitNr;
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
