/*
 * Builds and parses the call-entry command, which names a carrier and the RCE and unit to bring it
 * to. The payload holds up to 60 characters: carrier ID (24), packet ID (16), flags (2), packed
 * destination (16), weight category (1) and thickness category (1). Encoding writes every field.
 * Decoding reads in three stages, so shorter payloads still yield their leading fields. The flag
 * helpers treat flags as one value rather than a set of bits.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Call the specified carrierId
 */
public class RceMessageC7CallEntryCommand extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /**
     * Flag indicating, that this is the last entry call.
     */
    public static final int FLAG_LAST = 1;

    /** Flag to force treatment on full line */
    public static final int FLAG_FULLLINE = 2;

    /** Carrier ID to be pulled */
    protected String carrierId;

    /** Packet ID of this call */
    protected long packetId;

    /** RCE to bring the carrier to */
    protected int loadingUnitDestinationRce;

    /** Unit number */
    protected int loadingUnitDestinationUnit;

    /** Flags: FLAG_LAST or FLAG_FULLLINE */
    protected int flags;

    /**
     * Starts at UNKNOWN so that encoding and toString, which both call getValue, work when no
     * category was set or the payload was too short to carry one.
     */
    protected WeightCategory weightCategory = WeightCategory.UNKNOWN;

    protected ThicknessCategory thicknessCategory = ThicknessCategory.UNKNOWN;

    public RceMessageC7CallEntryCommand() {
        super('C', '7');
    }

    @Override
    protected void cstringFieldsToString(final StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", packetId=");
        cStringFields.append(this.packetId);
        cStringFields.append(", flags=");
        cStringFields.append(this.flags);
        cStringFields.append(", loadingUnitDestinationRce=");
        cStringFields.append(this.loadingUnitDestinationRce);
        cStringFields.append(", loadingUnitDestinationUnit=");
        cStringFields.append(this.loadingUnitDestinationUnit);
        cStringFields.append(", weightCategory=");
        cStringFields.append(weightCategory.getValue());
        cStringFields.append(", thicknessCategory=");
        cStringFields.append(thicknessCategory.getValue());
        cStringFields.append("]");
    }

    @Override
    protected void addEncodedCString(final StringBuilder encodedCString) {
        // The destination RCE and unit share one int: each is cut to 16 bits, and the RCE moves to
        // the upper half. For RCE 3 and unit 5 the packed value is 0x00030005; an RCE of 0x12345
        // would be cut to 0x2345.
        final int rceShifted = (this.loadingUnitDestinationRce & 0xffff) << 16;
        final int unitMasked = this.loadingUnitDestinationUnit & 0xffff;
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        StringUtils.appendHex(this.packetId, 16, encodedCString);
        StringUtils.appendHex(this.flags, 2, encodedCString);
        // The packed int needs only 8 hex digits but goes into a 16-character field, which is why
        // decodeCstring reads the RCE and unit from that field's last 8 characters (offsets 50 to
        // 58).
        StringUtils.appendHex(rceShifted | unitMasked, 16, encodedCString);
        StringUtils.appendHex(weightCategory.getValue(), 1, encodedCString);
        StringUtils.appendHex(thicknessCategory.getValue(), 1, encodedCString);
    }

    @Override
    protected void decodeCstring(final String cstring) {
        // Below 42 characters the carrier, packet and flags fields are not all complete, so
        // nothing is changed.
        if (cstring.length() < 42) {
            return;
        }
        this.carrierId = cstring.substring(0, 24).trim();
        this.packetId = extractLongAsHex(cstring, 24, 16);
        this.flags = (int) extractIntAsHex(cstring, 40, 2);
        // Payloads of 42 to 57 characters stop after flags, and the destination and categories
        // keep their previous values.
        if (cstring.length() < 58) {
            return;
        }
        this.loadingUnitDestinationRce = (int) extractIntAsHex(cstring, 50, 4);
        this.loadingUnitDestinationUnit = (int) extractIntAsHex(cstring, 54,
                4);
        // Only a payload of at least 60 characters carries the two one-character categories at
        // offsets 58 and 59; otherwise they stay as before (UNKNOWN on a new instance).
        if (cstring.length() < 60) {
            return;
        }
        this.weightCategory = WeightCategory
                .valueOf(extractIntAsHex(cstring, 58, 1));
        this.thicknessCategory = ThicknessCategory
                .valueOf(extractIntAsHex(cstring, 59, 1));
    }

    @Override
    public RceMessageC7CallEntryCommand decode(final String raw) {
        return (RceMessageC7CallEntryCommand) super.decode(raw);
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setLoadingUnitDestinationRce(int rce) {
        this.loadingUnitDestinationRce = rce;
    }

    public void setLoadingUnitDestinationUnit(int unit) {
        this.loadingUnitDestinationUnit = unit;
    }

    public int getLoadingUnitDestinationRce() {
        return this.loadingUnitDestinationRce;
    }

    public int getLoadingUnitDestinationUnit() {
        return this.loadingUnitDestinationUnit;
    }

    public long getPacketId() {
        return this.packetId;
    }

    public void setPacketId(long packetId) {
        this.packetId = packetId;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Compares the whole flags value, so isLast and isFullLine are both false when flags holds 0
     * or 3.
     */
    public boolean isLast() {
        return flags == FLAG_LAST;
    }

    /**
     * Overwrites flags instead of adding a bit, so calling setLast after setFullLine drops the
     * full-line flag.
     */
    public void setLast() {
        this.flags = FLAG_LAST;
    }

    public boolean isFullLine() {
        return flags == FLAG_FULLLINE;
    }

    public void setFullLine() {
        this.flags = FLAG_FULLLINE;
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
