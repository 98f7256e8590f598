package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * NORMal telegram
 * 
 */
public abstract class RceTelegramNORM extends RceTelegram {

    private static final long serialVersionUID = 1L;

    /**
     * Size of a normal message header.
     */
    public static final int MESSAGE_HEADER_LENGTH = 27;

    /**
     * Default format identifier, written as 3 decimal digits rather than hex.
     */
    public static final int NET_ASCII_1024 = 12;

    public static final int Q_UNIX_CONTROL = 2;

    /**
     * Format identifier
     */
    protected int formatIdentifier;

    /**
     * Destination node.
     */
    protected int destinationNode;

    /**
     * Destination queue.
     */
    protected int destinationQueue;

    /**
     * Source node.
     */
    protected int sourceNode;

    /**
     * Source queue.
     */
    protected int sourceQueue;

    /**
     * Message type (see [=MessageType]);<br>
     * does not reflect an enum value if messageType property is <code>null</code>
     */
    protected int messageTypeValue;

    /**
     * The type of the message <code>null</code> if unknown
     */
    private MessageType messageType;

    /**
     * Length including message header.
     */
    protected int messageLength;

    /**
     * Not part of the encoded telegram or of toString; set only through setTimestamp.
     */
    private long timestamp;

    protected RceTelegramNORM(MessageType messageType) {
        super(TelegramType.NORM);
        setMessageType(messageType);
        // Decoding replaces this default with the received 3-digit value.
        this.formatIdentifier = NET_ASCII_1024;
    }

    /**
     * add address fields and message body to telegram fields
     * 
     * @param telegramFields
     *            the telegram fields to add fields to
     */
    @Override
    protected void addPayloadFieldsToString(StringBuilder telegramFields) {
        telegramFields.append(" destNode=");
        telegramFields.append(destinationNode);
        telegramFields.append(",");
        telegramFields.append(" destQueue=");
        telegramFields.append(destinationQueue);
        telegramFields.append(",");
        telegramFields.append(" srcNode=");
        telegramFields.append(sourceNode);
        telegramFields.append(",");
        telegramFields.append(" srcQueue=");
        telegramFields.append(sourceQueue);
        telegramFields.append(",");
        telegramFields.append(" msgType=");
        if (messageType == null) {
            telegramFields.append("???(");
            telegramFields.append(messageTypeValue);
            telegramFields.append(")");
        } else {
            telegramFields.append(messageType);
        }
        telegramFields.append(",");
        addMessageBodyFieldsToString(telegramFields);
    }

    protected void addMessageBodyFieldsToString(StringBuilder telegramFields) {
        telegramFields.append(" messageBody=");
        // Encoding here updates messageLength and messageTypeValue as a side effect.
        int lengthBeforeAddingEncodedPayload = telegramFields.length();
        addEncodedPayload(telegramFields);
        addMessageBodyString(telegramFields, lengthBeforeAddingEncodedPayload);
    }

    protected abstract void addEncodedMessageBody(StringBuilder telegramString);

    /**
     * decode the Message body
     * 
     * @param messageBodyString
     *            containing the message body
     */
    protected abstract void decodeMessageBody(String messageBodyString);

    @Override
    public void addEncodedPayload(StringBuilder telegramString) {
        // The body is encoded first so its length is known; the header is then inserted in front
        // of it.
        int lengthBeforeAddingMessageBody = telegramString.length();
        addEncodedMessageBody(telegramString);
        // calculate message length
        messageLength = MESSAGE_HEADER_LENGTH + (telegramString.length() - lengthBeforeAddingMessageBody);

        // an unknown message type keeps its raw value
        if (messageType != null) {
            messageTypeValue = messageType.getValue();
        }

        // build the message header
        StringBuilder messageHeader = new StringBuilder();
        // Header layout, 27 characters: format 0-2 in decimal, then in hex destNode 3-6, destQueue
        // 7-10, srcNode 11-14, srcQueue 15-18, msgType 19-22, msgLength 23-26. Example: a
        // 10-character body gives messageLength 27 + 10 = 37, hex 25.
        StringUtils.appendInt(formatIdentifier, 3, messageHeader);
        StringUtils.appendHex(destinationNode, 4, messageHeader);
        StringUtils.appendHex(destinationQueue, 4, messageHeader);
        StringUtils.appendHex(sourceNode, 4, messageHeader);
        StringUtils.appendHex(sourceQueue, 4, messageHeader);
        StringUtils.appendHex(messageTypeValue, 4, messageHeader);
        StringUtils.appendHex(messageLength, 4, messageHeader);
        // Inserting at the body's start keeps anything the builder already held, such as the
        // telegram header, in front.
        telegramString.insert(lengthBeforeAddingMessageBody, messageHeader);
    }

    public static int decodeMessageTypeValue(String rawTelegram) {
        // Offset 19 is relative to the payload after the 22-character telegram header, which is
        // how decodePayload passes it.
        return (extractIntAsHex(rawTelegram, 19, 4));
    }

    public static MessageType decodeMessageType(String rawTelegram) {
        return MessageType.ofValue(decodeMessageTypeValue(rawTelegram));
    }

    @Override
    protected void decodePayload(String payloadString) {
        // The format identifier is decimal; all other header fields are hex.
        formatIdentifier = Integer.parseUnsignedInt(payloadString.substring(0, 3), 10);
        destinationNode = extractIntAsHex(payloadString, 3, 4);
        destinationQueue = extractIntAsHex(payloadString, 7, 4);
        sourceNode = extractIntAsHex(payloadString, 11, 4);
        sourceQueue = extractIntAsHex(payloadString, 15, 4);
        messageTypeValue = decodeMessageTypeValue(payloadString);
        messageType = MessageType.ofValue(messageTypeValue);
        // The decoded length is stored as received and is not checked against the actual body
        // length.
        messageLength = extractIntAsHex(payloadString, 23, 4);
        StringBuilder msgBody = new StringBuilder();
        msgBody.append(payloadString);
        // Strips the 27-character header so decodeMessageBody sees only the body; a header-only
        // payload gives an empty body.
        addMessageBodyString(msgBody, 0);
        decodeMessageBody(msgBody.toString());
    }

    @Override
    public RceTelegramNORM decode(String rawTelegram) {
        return (RceTelegramNORM) super.decode(rawTelegram);
    }

    /**
     * Removes the message header from the string, starting at the given position.
     * 
     * @param msgHeaderAndBody
     *            raw messageheader and body String
     */
    public static void addMessageBodyString(StringBuilder msgHeaderAndBody, int lengthBeforeAddingMessageBody) {
        // If only the header or less follows the position, everything after it is deleted; the
        // second delete then clamps its end and removes nothing.
        if ((msgHeaderAndBody.length() - lengthBeforeAddingMessageBody) <= MESSAGE_HEADER_LENGTH) {
            msgHeaderAndBody.delete(lengthBeforeAddingMessageBody, msgHeaderAndBody.length());
        }
        msgHeaderAndBody.delete(lengthBeforeAddingMessageBody, lengthBeforeAddingMessageBody + MESSAGE_HEADER_LENGTH);
    }

    /**
     * add message body to telegramString
     * 
     * @param msgHeaderAndBody
     *            the telegram String to add to the message body to
     */
    public void addMessageBody(StringBuilder msgHeaderAndBody) {
        int lengthBeforeAddingMessageBodyString = msgHeaderAndBody.length();
        addEncodedPayload(msgHeaderAndBody);
        // Leaves only the encoded body appended, because the header inserted by addEncodedPayload
        // is removed again.
        addMessageBodyString(msgHeaderAndBody, lengthBeforeAddingMessageBodyString);
    }

    /**
     * @return the destinationNode
     */
    public int getDestinationNode() {
        return destinationNode;
    }

    /**
     * @param destinationNode
     *            the destinationNode to set
     */
    public void setDestinationNode(int destinationNode) {
        this.destinationNode = destinationNode;
    }

    /**
     * @return the destinationQueue
     */
    public int getDestinationQueue() {
        return destinationQueue;
    }

    /**
     * @param destinationQueue
     *            the destinationQueue to set
     */
    public void setDestinationQueue(int destinationQueue) {
        this.destinationQueue = destinationQueue;
    }

    /**
     * @return the sourceNode
     */
    public int getSourceNode() {
        return sourceNode;
    }

    /**
     * @param sourceNode
     *            the sourceNode to set
     */
    public void setSourceNode(int sourceNode) {
        this.sourceNode = sourceNode;
    }

    /**
     * @return the sourceQueue
     */
    public int getSourceQueue() {
        return sourceQueue;
    }

    /**
     * @param sourceQueue
     *            the sourceQueue to set
     */
    public void setSourceQueue(int sourceQueue) {
        this.sourceQueue = sourceQueue;
    }

    /**
     * Get the type of this message
     * 
     * @return the messageType (can be <code>null</code> if this message cannot be decoded)
     */
    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * Get the raw value of this message's type
     * 
     * @return the raw message type value
     */
    public int getMessageTypeValue() {
        return messageTypeValue;
    }

    /**
     * @param messageType
     *            the messageType to set
     */
    private void setMessageType(MessageType messageType) {
        this.messageType = messageType;
        // A null type is recorded as raw value 0.
        this.messageTypeValue = (messageType == null) ? 0 : messageType.getValue();
    }

    /**
     * @return the messageLength
     */
    public int getMessageLength() {
        return messageLength;
    }

    /**
     * Get the time stamp of this message
     * 
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
