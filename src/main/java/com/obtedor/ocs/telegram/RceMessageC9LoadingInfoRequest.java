/*
 * Requests loading information for one carrier and names the RCE and unit the answer should go to.
 * The 42-character payload holds a 2-character transport unit type, a 24-character carrier ID and
 * a 16-character field with the packed destination. decodeCstring reads these in order and stops
 * at the first field the payload is too short to hold, so partial payloads still yield their
 * leading fields.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Request to get the loading info of the defined carrier
 */
public class RceMessageC9LoadingInfoRequest extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Type of the transport unit (TU) */
    protected int tuType;

    /** Transport unit carrierId */
    protected String carrierId;

    /** RCE of the response destination */
    protected int loadingUnitDestinationRce;

    /** RCE unit number of the response destination */
    protected int loadingUnitDestinationUnit;

    public RceMessageC9LoadingInfoRequest() {
        super('c', '9');
    }

    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [tuType=");
        cStringFields.append(this.tuType);
        cStringFields.append(", carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append(", loadingUnitDestinationRce=");
        cStringFields.append(this.loadingUnitDestinationRce);
        cStringFields.append(", loadingUnitDestinationUnit=");
        cStringFields.append(this.loadingUnitDestinationUnit);
        cStringFields.append("]");
    }

    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {
        // The RCE and unit are each cut to 16 bits and packed into one int with the RCE in the
        // upper half; RCE 2 and unit 7 give 0x00020007. Values above 0xFFFF lose their upper bits
        // and decode differently.
        final int rceShifted = (this.loadingUnitDestinationRce & 0xffff) << 16;
        final int unitMasked = this.loadingUnitDestinationUnit & 0xffff;
        // Type of the transport unit
        StringUtils.appendHex(this.tuType, 2, encodedCString);
        // Carrier number
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
        // Loading unit destination
        StringUtils.appendHex(rceShifted | unitMasked, 16, encodedCString);
    }

    @Override
    protected void decodeCstring(String cstring) {
        // An empty or one-character payload changes nothing.
        if (cstring.length() < 2) {
            return;
        }
        this.tuType = (int) extractIntAsHex(cstring, 0, 2);
        if (cstring.length() < 26) {
            return;
        }
        this.carrierId = cstring.substring(2, 26).trim();
        // The destination needs all 42 characters. The RCE is read from characters 34 to 38 and
        // the unit from 38 to 42, the last 8 characters of the 16-character field that starts at
        // 26, because the packed int fills only 8 hex digits.
        if (cstring.length() < 42) {
            return;
        }
        this.loadingUnitDestinationRce = (int) extractIntAsHex(cstring, 34, 4);
        this.loadingUnitDestinationUnit = (int) extractIntAsHex(cstring, 38, 4);
    }

    @Override
    public RceMessageC9LoadingInfoRequest decode(final String raw) {
        return (RceMessageC9LoadingInfoRequest) super.decode(raw);
    }

    public int getTuType() {
        return (int) tuType;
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

    public int getLoadingUnitDestinationRce() {
        return this.loadingUnitDestinationRce;
    }

    public void setLoadingUnitDestinationRce(int loadingUnitDestinationRce) {
        this.loadingUnitDestinationRce = loadingUnitDestinationRce;
    }

    public int getLoadingUnitDestinationUnit() {
        return this.loadingUnitDestinationUnit;
    }

    public void setLoadingUnitDestinationUnit(int loadingUnitDestinationUnit) {
        this.loadingUnitDestinationUnit = loadingUnitDestinationUnit;
    }

}
