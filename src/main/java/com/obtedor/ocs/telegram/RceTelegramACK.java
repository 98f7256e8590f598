/*
 * Acknowledgement telegram whose payload optionally holds a time as two 8-hex-digit fields,
 * seconds then microseconds. Encoding writes them only when both are set. Decoding fills them only
 * when the payload has at least 16 characters, so a shorter payload leaves them null and hasTime
 * false. setTime is the only way to give an outgoing ACK a time.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Acknowledgement
 * 
 */
public class RceTelegramACK extends RceTelegram {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so that null can mark an absent time. Both fields must be non-null for the time to be
     * encoded or printed.
     */
    protected Long seconds;
    protected Long microseconds;

    public RceTelegramACK() {
        super(TelegramType.ACK);
    }

    /** {@inheritDoc} */
    @Override
    protected void addPayloadFieldsToString(StringBuilder telegramFields) {
        // Time fields come before the inherited " payload=" text, which shows the same values
        // again in hex.
        if (hasTime()) {
            telegramFields.append(" seconds=");
            telegramFields.append(seconds);
            telegramFields.append(",");
            telegramFields.append(" microseconds=");
            telegramFields.append(microseconds);
        }
        super.addPayloadFieldsToString(telegramFields);
    }

    /** {@inheritDoc} */
    @Override
    public void addEncodedPayload(StringBuilder telegramString) {
        // Without a time, the payload is empty and the telegram is only the header.
        if (hasTime()) {
            StringUtils.appendHex(seconds, 8, telegramString);
            StringUtils.appendHex(microseconds, 8, telegramString);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void decodePayload(String payloadString) {
        // Example: payload "0000003C000001F4" gives seconds 60 and microseconds 500. Extra
        // characters after the first 16 are ignored.
        if (payloadString.length() >= 16) {
            seconds = RceTelegram.extractLongAsHex(payloadString, 0, 8);
            microseconds = RceTelegram.extractLongAsHex(payloadString, 8, 8);
        }
    }

    /** {@inheritDoc} */
    @Override
    public RceTelegramACK decode(String rawTelegram) {
        return (RceTelegramACK) super.decode(rawTelegram);
    }

    /**
     * Tells if this ACKnowledgement telegram contains time values.
     * 
     * @return True if it contains time values.
     */
    public boolean hasTime() {
        return (seconds != null && microseconds != null);
    }

    /**
     * @return the seconds of the time
     */
    public Long getSeconds() {
        return seconds;
    }

    /**
     * @return the microseconds of the time
     */
    public Long getMicroseconds() {
        return microseconds;
    }

    /**
     * Autoboxing turns both values into non-null Longs, which makes hasTime true.
     */
    public void setTime(long seconds, long microseconds) {
        this.seconds = seconds;
        this.microseconds = microseconds;
    }

}
