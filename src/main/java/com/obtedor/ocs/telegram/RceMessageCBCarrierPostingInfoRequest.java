/*
 * Requests the posting information of one carrier and names the RCE and unit the response should
 * go to. The 42-character payload holds a 2-character transport unit type, a 24-character carrier
 * ID and a 16-character field with the packed destination. decodeCstring reads the fields in that
 * order and stops at the first one the payload cannot fully hold.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Requests the posting info of a carrier.
 */
public class RceMessageCBCarrierPostingInfoRequest extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Type of the transport unit (TU) */
    protected int tuType;

    /** Transport unit carrierId */
    protected String carrierId;

    /** RCE of the response destination */
    protected int responseDestinationRceNr;

    /** RCE unit number of the response destination */
    protected int responseDestinationUnitNr;

    public RceMessageCBCarrierPostingInfoRequest() {
        super('c', 'B');
    }

    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [tuType=");
        cStringFields.append(this.tuType);
        cStringFields.append(", carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", responseDestinationRce=");
        cStringFields.append(this.responseDestinationRceNr);
        cStringFields.append(", responseDestinationUnit=");
        cStringFields.append(this.responseDestinationUnitNr);
        cStringFields.append("]");
    }

    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {
        // Each number is cut to 16 bits, and the RCE takes the upper half of one int; RCE 4 and
        // unit 1 pack to 0x00040001. Numbers above 0xFFFF lose their upper bits.
        final int rceShifted = (this.responseDestinationRceNr & 0xffff) << 16;
        final int unitMasked = this.responseDestinationUnitNr & 0xffff;
        // Type of the transport unit
        StringUtils.appendHex(this.tuType, 2, encodedCString);
        // Carrier number
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        // Posting info destination
        StringUtils.appendHex(rceShifted | unitMasked, 16, encodedCString);
    }

    @Override
    protected void decodeCstring(String cstring) {
        // A payload under 2 characters changes no field. One of 2 to 25 characters sets only
        // tuType.
        if (cstring.length() < 2) {
            return;
        }
        this.tuType = (int) extractIntAsHex(cstring, 0, 2);
        if (cstring.length() < 26) {
            return;
        }
        this.carrierId = cstring.substring(2, 26).trim();
        // The destination is read only from a full 42-character payload. The RCE comes from
        // characters 34 to 38 and the unit from 38 to 42, the last 8 characters of the
        // 16-character field starting at 26, matching the 8 hex digits the packed int needs.
        if (cstring.length() < 42) {
            return;
        }
        this.responseDestinationRceNr = (int) extractIntAsHex(cstring, 34, 4);
        this.responseDestinationUnitNr = (int) extractIntAsHex(cstring, 38, 4);
    }

    @Override
    public RceMessageCBCarrierPostingInfoRequest decode(final String raw) {
        return (RceMessageCBCarrierPostingInfoRequest) super.decode(raw);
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

    public int getResponseDestinationRceNr() {
        return this.responseDestinationRceNr;
    }

    public void setResponseDestinationRceNr(int responseDestinationRceNr) {
        this.responseDestinationRceNr = responseDestinationRceNr;
    }

    public int getResponseDestinationUnitNr() {
        return this.responseDestinationUnitNr;
    }

    public void setResponseDestinationUnitNr(int responseDestinationUnitNr) {
        this.responseDestinationUnitNr = responseDestinationUnitNr;
    }
}
