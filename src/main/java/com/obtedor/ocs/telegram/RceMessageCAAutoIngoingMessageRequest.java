/*
 * Asks to clear, set or query the auto-ingoing mode, carried as a two-digit decimal number. The
 * nested AutoIngoing type maps each mode to its number. Encoding writes the chosen mode, and
 * decoding turns a two-character payload back into one.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Telegram to clean, set or request the auto-ingoing mode.
 */
public class RceMessageCAAutoIngoingMessageRequest extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	private AutoIngoing autoIngoing; 
	
	public enum AutoIngoing {
		CLEAN(0),
		SET(1),
		REQUEST(2),
		USE_DEFAULT(3);
		
		private final int value;
		
		AutoIngoing(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Searches the modes one by one; a number with no mode falls back to REQUEST instead of
		 * null.
		 */
		public static AutoIngoing fromValue(int value) {
			for(AutoIngoing autoIngoing: AutoIngoing.values()) {
				if(autoIngoing.value == value)
					return autoIngoing;
			}
			return AutoIngoing.REQUEST;
		}
	}

	public RceMessageCAAutoIngoingMessageRequest() {
		super('C', 'A');
	}
	
    @Override
	protected void cstringFieldsToString(final StringBuilder cStringFields) {
		// Base fields are added only when a mode is set, so a message without a mode prints just "
		// [autoIngoing=null]".
		if (this.autoIngoing != null) {
			super.cstringFieldsToString(cStringFields);
		}
		cStringFields.append(" [autoIngoing=");
		cStringFields.append(this.autoIngoing);
		cStringFields.append("]");
	}
	
	@Override
	protected void addEncodedCString(final StringBuilder encodedCString) {
		// A mode must be set before encoding, because getValue on a null field throws
		// NullPointerException.
		StringUtils.appendInt(this.autoIngoing.getValue(), 2, encodedCString);
	}

	@Override
	protected void decodeCstring(final String cstring) {
		// Only a payload of exactly two characters is read; anything else keeps the current mode.
		if (cstring.length() != 2) {
			return;
		}
		// parseInt throws NumberFormatException on non-digits. Values outside 0 to 2 are ignored,
		// so decoding never yields USE_DEFAULT and a new instance keeps a null mode.
		int ingoingValue = Integer.parseInt(cstring);
		if(ingoingValue >= 0 && ingoingValue <= 2) {
			this.autoIngoing = AutoIngoing.fromValue(ingoingValue);
		}
	}

    @Override
    public RceMessageCAAutoIngoingMessageRequest decode(final String raw) {
        return (RceMessageCAAutoIngoingMessageRequest) super.decode(raw);
    }

    /**
     * Change the current ingoing mode.
     * 
     * @param autoIngoingMode
     *            the new ingoing mode
     */
	public void setIngoingMode(AutoIngoing autoIngoingMode) {
		autoIngoing = autoIngoingMode;
	}
	
	public AutoIngoing getAutoIngoingMode() {
		return autoIngoing;
	}
}
