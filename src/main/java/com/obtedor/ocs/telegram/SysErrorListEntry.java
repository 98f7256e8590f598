package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.Objects;

/**
 * Entry in a system error list.
 */
public class SysErrorListEntry {

    // static constants for encoding/decoding telegrams
    protected static final int STRING_LENGTH = 8;

    // variables & constants for internal use
    protected int error;
    protected int param;

    /**
     * error and param stay 0 until decode fills them.
     */
    protected SysErrorListEntry() {
        super();
    }
    
    public SysErrorListEntry(int error, int param) {
        this();
        this.error = error;
        this.param = param;
    }

//======================== Encoding/decoding =====================================================

    /**
     * Encodes all params as STRING_LENGTH hex characters.
     */
    public String encode() {
        // Each field is written as 4 hex characters, so the 8 characters together match
        // STRING_LENGTH and the offsets used in decode.
        StringBuilder encodedErrorListEntry = new StringBuilder();
        StringUtils.appendHex(error, 4, encodedErrorListEntry);
        StringUtils.appendHex(param, 4, encodedErrorListEntry);
        return encodedErrorListEntry.toString();
    }

    /**
     * Decode params of errorListEntry from string.
     * @param   string  String the entry is decoded from.
     * @param   startIndex  String index in payload where to start decoding.
     * @return  The decoded errorListEntry, or <code>null</code> if the string is too short.
     */
    public SysErrorListEntry decode(String string, int startIndex) {
        // At least 8 characters are needed from startIndex. For example, startIndex 10 needs a
        // length of 18 or more. On failure the fields are left unchanged.
        if (string == null || string.length() < startIndex + STRING_LENGTH) {
            return null;
        }

        // This overwrites and returns this instance, so a reused entry loses its previous values.
        this.error = RceTelegram.extractIntAsHex(string, startIndex,  4);
        this.param = RceTelegram.extractIntAsHex(string, startIndex+4,  4);

        return this;
    }

    public int getParam() {
        return param;
    }

    public int getError() {
        return error;
    }

//============================ Debug support =====================================================

    @Override
    public String toString() {
        return "SysErrorListEntry{" + "error=" + error + ", param=" + param + '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality requires the exact same class and compares only error and param. hashCode uses
        // the same two fields.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SysErrorListEntry that = (SysErrorListEntry) o;
        return error == that.error &&
                param == that.param;
    }

    @Override
    public int hashCode() {
        return Objects.hash(error, param);
    }
}
