package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Connection
 * 
 */
public class RceTelegramCON extends RceTelegram {

    private static final long serialVersionUID = 1L;

    /**
     * Receive sequence number.
     */
    protected int conSequenceRecv;

    /**
     * Send sequence number.
     */
    protected int conSequenceSend;

    /**
     * Like both sequence numbers, decoded from 4 hex digits, so received values lie in 0..65535.
     */
    protected int conFifoCount;

    public RceTelegramCON() {
        super(TelegramType.CON);
    }

    /**
     * Encode CON message into telegram string
     */
    @Override
    public void addEncodedPayload(StringBuilder telegramString) {
        // The payload is 12 hex characters: receive sequence, send sequence, FIFO count, four
        // each, in the order decodePayload reads them back.
        StringUtils.appendHex(conSequenceRecv, 4, telegramString);
        StringUtils.appendHex(conSequenceSend, 4, telegramString);
        StringUtils.appendHex(conFifoCount, 4, telegramString);
    }

    /**
     * Decode CON message
     */
    @Override
    protected void decodePayload(String payloadString) {
        // extract values
        conSequenceRecv = extractIntAsHex(payloadString, 0, 4);
        // A payload shorter than 12 characters throws StringIndexOutOfBoundsException partway
        // through, with the earlier fields already set.
        conSequenceSend = extractIntAsHex(payloadString, 4, 4);
        conFifoCount = extractIntAsHex(payloadString, 8, 4);
    }

    @Override
    public RceTelegramCON decode(String rawTelegram) {
        return (RceTelegramCON) super.decode(rawTelegram);
    }

    /**
     * @return the conSequenceRecv
     */
    public int getConSequenceRecv() {
        return conSequenceRecv;
    }

    /**
     * @param conSequenceRecv
     *            the conSequenceRecv to set
     */
    public void setConSequenceRecv(int conSequenceRecv) {
        this.conSequenceRecv = conSequenceRecv;
    }

    /**
     * @return the conSequenceSend
     */
    public int getConSequenceSend() {
        return conSequenceSend;
    }

    /**
     * @param conSequenceSend
     *            the conSequenceSend to set
     */
    public void setConSequenceSend(int conSequenceSend) {
        this.conSequenceSend = conSequenceSend;
    }

    /**
     * @return the conFifoCount
     */
    public int getConFifoCount() {
        return conFifoCount;
    }

    /**
     * @param conFifoCount
     *            the conFifoCount to set
     */
    public void setConFifoCount(int conFifoCount) {
        this.conFifoCount = conFifoCount;
    }

}
