/*
 * Carries one auto-ingoing flag in a c-frame response built with type characters 'c' and 'A'. The
 * flag travels in the C string as a two-character decimal field, 0 for NOTSET and 1 for SET.
 * decodeCstring parses it into the enum, and addEncodedCString writes its value back. A test
 * setter lets encoding run without decoding first.
 */
package com.obtedor.ocs.telegram;

import com.google.common.annotations.VisibleForTesting;
import com.obtedor.ocs.StringUtils;

/**
 * c Frame Response: GetAutoIngoing
 * 
 */
public class RceMessagecAAutoIngoingMessageResponse extends RceMessageLOOP {

    private static final long serialVersionUID = 1L;

    public enum AutoIngoing {
        SET(1), NOTSET(0);

        private final int value;

        AutoIngoing(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AutoIngoing fromValue(int autoIngoingFlag) {
            for (AutoIngoing autoIngoing : values()) {
                if (autoIngoing.value == autoIngoingFlag) {
                    return autoIngoing;
                }
            }
            // Unmatched values fall back to NOTSET rather than null, though decodeCstring only
            // ever passes 0 or 1.
            return NOTSET;
        }
    }

    private AutoIngoing autoIngoing;

    public RceMessagecAAutoIngoingMessageResponse() {
        super('c', 'A');
    }

    @Override
    protected void cstringFieldsToString(StringBuilder cStringFields) {
        if (autoIngoing != null) {
            super.cstringFieldsToString(cStringFields);
        }
        cStringFields.append(" [autoIngoing=");
        cStringFields.append(autoIngoing);
        cStringFields.append("]");
    }

    /**
     * encode message
     */
    @Override
    protected void addEncodedCString(StringBuilder encodedCString) {

        // autoIngoing must be set first, because getValue on a null field throws
        // NullPointerException. The width of 2 matches the only length decodeCstring accepts.
        StringUtils.appendInt(autoIngoing.getValue(), 2, encodedCString);
    }

    /**
     * decode message
     */
    @Override
    protected void decodeCstring(String cString) {

        // Any other length leaves autoIngoing unchanged, so a fresh instance keeps null.
        if (cString.length() != 2) {
            return;
        }
        // Non-digit input such as "x1" throws NumberFormatException. "-1" passes the length check
        // and parses, then fails the range test.
        int autoIngoingFlag = Integer.parseInt(cString);
        // Example: "01" gives SET, "00" gives NOTSET, and "07" is ignored, leaving the field as it
        // was.
        if (0 <= autoIngoingFlag && autoIngoingFlag <= 1) {
            autoIngoing = AutoIngoing.fromValue(autoIngoingFlag);
        }
    }

    @Override
    public RceMessagecAAutoIngoingMessageResponse decode(String rawString) {
        return (RceMessagecAAutoIngoingMessageResponse) super.decode(rawString);
    }

    /**
     * @return the autoIngoingMode
     */
    public AutoIngoing getIngoingMode() {
        return autoIngoing;
    }

    /**
     * just for testing reasons
     */
    @VisibleForTesting
    public void setIngoingMode(AutoIngoing autoIngoingMode) {
        this.autoIngoing = autoIngoingMode;
    }
}
