package com.obtedor.ocs.telegram;

/**
 * KeepALive
 * 
 */
public class RceTelegramKEEPALIVE extends RceTelegram {

    private static final long serialVersionUID = 1L;

    public RceTelegramKEEPALIVE() {
        super(TelegramType.KEEPALIVE);

        // sequence shall be 0
        this.telSequence = 0;
    }

    /** {@inheritDoc} */
    @Override
    public void addEncodedPayload(StringBuilder telegramString) {
        // nothing to do
    }

    /** {@inheritDoc} */
    @Override
    protected void decodePayload(String payloadString) {
        // there is nothing in a KEEPALIVE-telegram to decode
    }

    /** {@inheritDoc} */
    @Override
    public RceTelegramKEEPALIVE decode(String rawTelegram) {
        // Decoding takes the sequence from the received header, so the zero set by the constructor
        // can be overwritten.
        return (RceTelegramKEEPALIVE) super.decode(rawTelegram);
    }

}
