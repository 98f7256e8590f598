/*
 * Cancels a call created with the call-entry command by naming its carrier in a 24-character
 * payload. Encoding and decoding both use only that field, and the text form appends it after the
 * base fields.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Erases the transport task created with a 'C7' to be canceled.
 */
public class RceMessageC8DeleteCallCommand extends RceMessageLOOP {
    private static final long serialVersionUID = 1L;

    /** Carrier ID of the call to delete */
    protected String carrierId;

    public RceMessageC8DeleteCallCommand() {
        super('C', '8');
    }

    @Override
    protected void cstringFieldsToString(final StringBuilder cStringFields) {
        super.cstringFieldsToString(cStringFields);
        cStringFields.append(" [carrierId=");
        cStringFields.append(this.carrierId);
        cStringFields.append("]");
    }

    @Override
    protected void addEncodedCString(final StringBuilder encodedCString) {
        StringUtils.appendStringReverse(this.carrierId, 24, encodedCString);
    }

    @Override
    protected void decodeCstring(final String cstring) {
        // Payloads shorter than 24 characters leave carrierId unchanged (null on a new instance).
        // Longer ones are read only up to character 24 and then trimmed.
        if (cstring.length() < 24) {
            return;
        }
        this.carrierId = cstring.substring(0, 24).trim();
    }

    @Override
    public RceMessageC8DeleteCallCommand decode(final String raw) {
        return (RceMessageC8DeleteCallCommand) super.decode(raw);
    }

    public String getCarrierId() {
        return this.carrierId;
    }

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }
}
