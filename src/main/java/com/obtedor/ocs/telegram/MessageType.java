/*
 * Lists the telegram message kinds, each with a numeric code and a maximum length.
 */
package com.obtedor.ocs.telegram;

public enum MessageType {

	STRING (100, 120),
	LOOP (101,80),
	SYSMSG (102, 80),
	USERMSG (103,20);
	
	private int value;
	private int maxLength;
	
	private MessageType(int value, int maxLength) {
		this.value = value;
		this.maxLength = maxLength;
	}
	
	public int getValue() {
		return value;
	}

	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public String toString() {
		return name() + "("+value+")";
	}

	/**
	 * Linear search over the constants: ofValue(101) gives LOOP, and an unknown code gives null.
	 */
	public static MessageType ofValue(int v) {
		for (MessageType t : values()) {
			if (t.value == v) return t;
		}
		return null;
	}
}
