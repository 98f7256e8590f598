package com.obtedor.ocs.telegram;

/**
 * Telegram type, sent as 2 hex digits at header positions 8-9.
 */
public enum TelegramType {

	NORM (1),
	ACK (2),
	NOACK (3),
	CON (4),
	KEEPALIVE (5);

	private int value;

	private TelegramType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null for an unknown value, so callers must check for null.
	 */
	public static TelegramType ofValue(int v) {
		for (TelegramType t : values()) {
			if (t.value == v) return t;
		}
		return null;
	}
}
