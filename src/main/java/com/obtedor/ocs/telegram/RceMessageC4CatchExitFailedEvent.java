/*
 * Carries a catch or exit failure report for one transport unit as a fixed 34-character payload: a
 * 2-character type, a 24-character carrier ID and an 8-character error code. addEncodedCString
 * writes the fields in that order. decodeCstring reads them back at the same offsets.
 * cstringFieldsToString appends them after the base class's fields.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Reports an unsuccessful catch or exit of a loading unit
 */
public class RceMessageC4CatchExitFailedEvent extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Type of the transport unit (TU) */
    protected int tuType;

    /** Transport unit carrierId */
    protected String carrierId;

    /** error code */
    protected int errorCode;

    public RceMessageC4CatchExitFailedEvent() {
        super('c', '4');
    }

    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [tuType=");
        cStringFields.append(this.tuType);
        cStringFields.append(", carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", errorCode=");
        cStringFields.append(this.errorCode);
        cStringFields.append("]");
    }

    /**
     * The widths 2 + 24 + 8 add up to the 34 characters that decodeCstring requires, so changing a
     * width means changing the offsets and the length check there too.
     */
    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {
        // Type of the transport unit
        StringUtils.appendHex(this.tuType, 2, encodedCString);
        // Carrier number
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        // error code
        StringUtils.appendHex(this.errorCode, 8, encodedCString);
    }

    @Override
    protected void decodeCstring(String cstring) {
        // A payload shorter than 34 characters leaves all three fields at their previous values
        // (0, null and 0 on a new instance) instead of failing.
        if (cstring.length() < 34) {
            return;
        }
        this.tuType = (int) extractIntAsHex(cstring, 0, 2);
        // trim drops leading and trailing whitespace from the 24-character slot, so a decoded ID
        // can be shorter than 24 characters.
        this.carrierId = cstring.substring(2, 26).trim();
        this.errorCode = (int) extractIntAsHex(cstring, 26, 8);
    }

    @Override
    public RceMessageC4CatchExitFailedEvent decode(final String raw) {
        return (RceMessageC4CatchExitFailedEvent) super.decode(raw);
    }

    public int getTuType() {
        return this.tuType;
    }

    public void setTuType(int tuType) {
        this.tuType = tuType;
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
