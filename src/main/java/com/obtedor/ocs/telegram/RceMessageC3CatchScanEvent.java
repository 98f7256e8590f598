/*
 * Catch-scan event with the type characters 'c','3'. Its payload is a 2-digit hex TU type plus a
 * 24-character carrier id, or the bare word NOREAD when no id was read. A null, empty or NOREAD
 * carrier id all count as no-read. Such a carrier id is encoded as the bare word alone, and that
 * word decodes back to tuType 0 with carrierId NOREAD.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageC3CatchScanEvent extends RceMessageLOOP
{
    private static final long serialVersionUID = 1L;

	// ---------------------------------------------------------------------

    public RceMessageC3CatchScanEvent()
    {
        super('c','3');
    }
    
	// ---------------------------------------------------------------------
    
	protected int tuType; // [2] Hex
	protected String carrierId; // [24]

    @Override
	protected void cstringFieldsToString(StringBuilder cStringFields)
	{
		super.cstringFieldsToString(cStringFields);
		// A null or empty carrier id is shown as NOREAD, the same as on the wire.
		cStringFields.append(" [tuType=")
			.append(tuType)
			.append(", carrierId=")
			.append(isNoread() ? "NOREAD" : carrierId)
			.append("]");
	}
    
	// ---------------------------------------------------------------------
    
    @Override
    protected void addEncodedCString(StringBuilder encodedCString)
    {
        // In the no-read case the TU type is not written, so the payload is 6 characters instead
        // of 26.
        if (isNoread()) {
        	encodedCString.append("NOREAD");
        } else {
	        StringUtils.appendHex(tuType, 2, encodedCString);
	        StringUtils.appendStringReverse(encodeCarrierId(), 24, encodedCString);
        }
    }
    
    /**
     * Overridable hook for the outgoing id form; in the else branch above isNoread is already
     * false, so it returns carrierId there.
     */
    protected String encodeCarrierId() {
    	return isNoread() ? "NOREAD" : carrierId;
    }
    
    /**
     * Overridable hook for the incoming id form; the default only trims.
     */
    protected String decodeCarrierId(String carrierIdString) {
    	return carrierIdString.trim();
    }

	// ---------------------------------------------------------------------

    @Override
    protected void decodeCstring(String cstring)
    {
        // Under 2 characters nothing is decoded, and both fields keep their values.
        if (cstring.length() < 2) return;
        // Only an exact match counts: NOREAD with trailing spaces falls to the else branch and is
        // parsed as a TU type and carrier id.
        if (cstring.equals("NOREAD")) {
        	tuType = 0;
        	carrierId = "NOREAD";
        } else {
	        tuType = extractIntAsHex(cstring, 0, 2);
	        carrierId = decodeCarrierId(cstring.substring(2));
        }
    }

	// ---------------------------------------------------------------------

	@Override
	public RceMessageC3CatchScanEvent decode(String raw)
	{
		return (RceMessageC3CatchScanEvent) super.decode(raw);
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

	/**
	 * A null or empty id counts as no-read as well, so a freshly built event encodes as NOREAD
	 * until a carrier id is set.
	 */
	public boolean isNoread() {
		return carrierId == null || carrierId.isEmpty() || "NOREAD".equals(carrierId);
	}
    
	// ---------------------------------------------------------------------
	

}
