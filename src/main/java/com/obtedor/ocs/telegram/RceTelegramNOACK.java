/*
 * Negative acknowledgement telegram with an empty payload: it encodes as the header alone and
 * decodes only header fields. A raw string shorter than the 22-character header makes the
 * inherited decode throw StringIndexOutOfBoundsException.
 */
package com.obtedor.ocs.telegram;

/**
 * No Acknowledgement
 * 
 */
public class RceTelegramNOACK extends RceTelegram {

    private static final long serialVersionUID = 1L;

    public RceTelegramNOACK() {
        super(TelegramType.NOACK);
    }

    /** {@inheritDoc} */
    @Override
    public void addEncodedPayload(StringBuilder telegramString) {
        // nothing to do

    }

    /** {@inheritDoc} */
    @Override
    protected void decodePayload(String payloadString) {
        // nothing to do

    }

    /** {@inheritDoc} */
    @Override
    public RceTelegramNOACK decode(String rawTelegram) {
        return (RceTelegramNOACK) super.decode(rawTelegram);
    }

}
