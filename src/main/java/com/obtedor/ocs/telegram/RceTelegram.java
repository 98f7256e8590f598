package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.io.Serializable;

/**
 * 
 * Abstract of a BV telegram.
 * 
 */
public abstract class RceTelegram implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Length of telegram header (incl. seq number) without checksum.
     */
    private static final int LENGTH_HEADER_WITHOUT_CHECKSUM = 14;

    /**
     * Length of telegram checksum.
     */
    private static final int LENGTH_CHECKSUM = 8;

    /**
     * Length of telegram header incl. checksum.
     */
    private static final int LENGTH_HEADER = LENGTH_HEADER_WITHOUT_CHECKSUM + LENGTH_CHECKSUM;

    /**
     * Destination. Reserved MFS address.
     */
    public static final int DEST_MFS = 240;

    /**
     * Telegram destination address.<br>
     * 2 bytes final destination address
     */
    protected int telDestination;

    /**
     * Telegram type.
     */
    private TelegramType telType;

    /**
     * Raw telegram type value.
     */
    protected int telTypeValue;

    protected int telSequence;

    /**
     * Connection name for server side messages.
     */
    protected String connectionName;

    /**
     * checksum exists in received telegrams.<br>
     * on send we use 0
     */
    protected long checksum = 0;

    /**
     * Creates new instance with given telType
     * 
     * @param telType
     *            the type of telegram
     */
    protected RceTelegram(TelegramType telType) {
        this.telType = telType;
    }

    @Override
    public String toString() {
        StringBuilder telegramFields = new StringBuilder();
        telegramFields.append(this.getClass().getSimpleName());
        telegramFields.append(" [");
        // Subclasses extend this output through addPayloadFieldsToString; for NORM it re-encodes
        // the payload, which also recomputes messageLength.
        addFieldsToString(telegramFields);
        telegramFields.append("]");
        return telegramFields.toString();
    }

    /**
     * Adds all telegram fields to telegram fields
     * 
     * @param telegramFields
     *            the telegram fields to add fields to
     */
    public void addFieldsToString(StringBuilder telegramFields) {
        telegramFields.append("telDest=");
        telegramFields.append(telDestination);
        telegramFields.append(",");
        telegramFields.append(" telType=");
        telegramFields.append(telType);
        telegramFields.append(",");
        telegramFields.append(" telSeq=");
        telegramFields.append(telSequence);
        telegramFields.append(",");
        addPayloadFieldsToString(telegramFields);
    }

    /**
     * add processed network telegram payload fields to string.<br>
     * address parameters and checksum are not decoded here.
     * 
     * @param telegramFields
     */
    protected void addPayloadFieldsToString(StringBuilder telegramFields) {
        telegramFields.append(" payload=");
        // Shows the payload in its encoded wire form, so building the string re-runs the subclass
        // encoder.
        addEncodedPayload(telegramFields);
    }

    /**
     * add encoded network telegram payload to telegramString
     * 
     * @param telegramString
     */
    public abstract void addEncodedPayload(StringBuilder telegramString);

    /**
     * add encoded network telegram header to telegramString; the checksum is sent as zero
     * 
     * @param telegramString
     */
    protected void addEncodedHeader(StringBuilder telegramString) {
        // header
        StringUtils.appendHex(telDestination, 4, telegramString);
        // Positions 4-7 are always written as zeros, and decodeHeader never reads them.
        telegramString.append("0000");
        StringUtils.appendHex(telType.getValue(), 2, telegramString);
        StringUtils.appendHex(telSequence, 4, telegramString);
        // Eight characters, so the encoded header is 22 long, the same LENGTH_HEADER that decode
        // skips.
        telegramString.append("00000000");
    }

    /**
     * Encode telegram into raw telegrammString<br>
     * 
     * @return raw telegrammString
     */
    public String encode() {
        StringBuilder encodedTelegram = new StringBuilder();
        // The header must be written first: NORM inserts its message header at the builder length
        // it saw when payload encoding started.
        addEncodedHeader(encodedTelegram);
        addEncodedPayload(encodedTelegram);
        return encodedTelegram.toString();
    }

    /**
     * decode the telegram type from a raw telegrammString
     */
    public static TelegramType decodeTelType(String rawString) {
        // Reads only positions 8-9, so it works on any raw string of at least 10 characters.
        return TelegramType.ofValue(extractIntAsHex(rawString, 8, 2));
    }

    protected void decodeHeader(String rawString) {
        // Offsets match addEncodedHeader: destination 0-3, type 8-9, sequence 10-13, checksum
        // 14-21; positions 4-7 are skipped.
        telDestination = extractIntAsHex(rawString, 0, 4);
        telTypeValue = extractIntAsHex(rawString, 8, 2);
        telType = TelegramType.ofValue(telTypeValue);
        telSequence = extractIntAsHex(rawString, 10, 4);
        // Parsed as long because eight hex digits reach 0xFFFFFFFF = 4294967295, beyond int range.
        checksum = extractLongAsHex(rawString, 14, 8);
    }

    /**
     * extracts the information of network telegram
     */
    protected abstract void decodePayload(String payloadString);

    /**
     * decode raw telegrammString into fields
     */
    public RceTelegram decode(String rawTelegram) {
        decodeHeader(rawTelegram);
        // Input shorter than 22 characters already fails in decodeHeader; exactly 22 characters
        // gives an empty payload.
        decodePayload(rawTelegram.substring(LENGTH_HEADER));
        return this;
    }

    /**
     * Extracts payload String from raw header
     * 
     * @param rawTelegramString the raw telegram String
     * @return the payload String of the telegram
     */
    public static String getPayloadString(String rawTelegramString) {
        // Unlike decode, short input returns an empty string instead of throwing.
        if (rawTelegramString.length() <= LENGTH_HEADER) {
            return "";
        }
        return rawTelegramString.substring(LENGTH_HEADER);
    }

    /**
     * @return the checksum
     */
    public long getChecksum() {
        return checksum;
    }

    /**
     * @return the telDestination
     */
    public int getTelDestination() {
        return telDestination;
    }

    /**
     * @param telDestination
     *            the telDestination to set
     */
    public void setTelDestination(int telDestination) {
        this.telDestination = telDestination;
    }

    /**
     * @return the telType
     */
    public TelegramType getTelType() {
        return telType;
    }

    /**
     * @return the telSequence
     */
    public int getTelSequence() {
        return telSequence;
    }

    /**
     * @param telSequence
     *            the telSequence to set
     */
    public void setTelSequence(int telSequence) {
        this.telSequence = telSequence;
    }

    /**
     * @return the connectionName
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * @param connectionName
     *            the connectionName to set
     */
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * Log message string formatting.
     * 
     * @param message
     *            the message text
     */
    protected static String formatLog(String message) {
        StringBuilder buf = new StringBuilder();
        String _time = "";
        for (int i = 0; i < 12 - _time.length(); i++) {
            buf.append(" ");
        }
        buf.append(_time);
        buf.append(" - ");
        buf.append(RceTelegram.class.getSimpleName());
        buf.append(": ");
        buf.append(message);
        return buf.toString();
    }

    /**
     * extract Integer as Hex
     * 
     * @param rawString
     * @param startHex
     * @param hexDigits
     * @return the Integer representation of the hex digits
     */
    protected static int extractIntAsHex(String rawString, int startHex, int hexDigits) {
        // Throws StringIndexOutOfBoundsException past the end of rawString and
        // NumberFormatException on non-hex characters.
        String number = rawString.substring(startHex, startHex + hexDigits);
        return Integer.parseInt(number, 16);
    }

    /**
     * extract Long as Hex
     * 
     * @param rawString
     * @param startHex
     * @param hexDigits
     * @return the Long representation of the hex digits
     */
    protected static long extractLongAsHex(String rawString, int startHex, int hexDigits) {
        String number = rawString.substring(startHex, startHex + hexDigits);
        return Long.parseLong(number, 16);
    }
}
