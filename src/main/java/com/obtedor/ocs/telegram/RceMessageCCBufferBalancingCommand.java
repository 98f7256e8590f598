package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Buffer balancing command for a number of carriers.
 */
public class RceMessageCCBufferBalancingCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected int numberOfCarriers;

	public RceMessageCCBufferBalancingCommand() {
		super('C', 'C');
	}

    @Override
	protected void cstringFieldsToString(final StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [numberOfCarriers=");
		cStringFields.append(this.numberOfCarriers);
		cStringFields.append("]");
	}

	/**
	 * Encoded as a decimal integer four characters wide, not hex.
	 */
	@Override
	protected void addEncodedCString(final StringBuilder encodedCString) {
		// Number of carriers (4 digits)
        StringUtils.appendInt(this.numberOfCarriers, 4, encodedCString);
	}

	@Override
	protected void decodeCstring(final String cstring) {
		if (cstring.length() < 4) {
			return;
		}
		// The whole cstring is parsed as decimal, not just its first four characters; any
		// non-digit character makes it throw NumberFormatException.
		this.numberOfCarriers = Integer.valueOf(cstring);
	}

    @Override
    public RceMessageCCBufferBalancingCommand decode(final String raw) {
        return (RceMessageCCBufferBalancingCommand) super.decode(raw);
    }

    /**
     * @return number of carriers to process
     */
	public int getNumberOfCarriers() {
		return this.numberOfCarriers;
	}

	/**
	 * Sets the number of carriers to balance.
	 * 
	 * @param numberOfCarriers
	 *            number of carriers to process
	 */
	public void setNumberOfCarriers(int numberOfCarriers) {
		this.numberOfCarriers = numberOfCarriers;
	}
}
