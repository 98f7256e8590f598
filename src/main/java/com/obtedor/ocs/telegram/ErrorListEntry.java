/*
 * Holds one error-list record of five integers and converts it to and from a fixed 17-character
 * text field. addEncoded appends the record to a telegram under construction. decode fills this
 * object from a given offset in received text and returns it, or returns null when the text is too
 * short.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class ErrorListEntry {

	/**
	 * Sum of the four field widths written by addEncoded: 6 + 3 + 4 + 4.
	 */
	protected static final int STRING_LENGTH = 17;
	
	protected int rceId;
	protected int unitId;
	protected int errorCode;
	protected int param;
	protected int plsId;
	
	protected ErrorListEntry() {
		
	}
	public ErrorListEntry(int rceId, int unitId, int errorCode, int param, int plsId) {
		this();
		this.rceId = rceId;
		this.unitId = unitId;
		this.errorCode = errorCode;
		this.param = param;
		this.plsId = plsId;
	}
	
	public void addEncoded(StringBuilder encodedTelegram) {
		// rceId and unitId share one 6-digit field, with rceId placed above bit 16: rceId 2 and
		// unitId 5 give 2 * 65536 + 5 = 131077, so unitId must stay below 65536 to come back
		// unchanged.
		StringUtils.appendHex(((long)rceId << 16) + unitId, 6, encodedTelegram);
		StringUtils.appendHex(errorCode, 3, encodedTelegram);
		StringUtils.appendHex(param, 4, encodedTelegram);
		StringUtils.appendHex(plsId, 4, encodedTelegram);
	}
	
	public ErrorListEntry decode(String string, int startIndex) {
		// Null or short text returns null without touching the fields; callers such as list
		// decoders treat null as the end of the entries.
		if (string == null || string.length() < startIndex + STRING_LENGTH ) {
			return null;
		}
		long unit = RceTelegram.extractLongAsHex(string, startIndex, 6);
		rceId = (int) (unit >> 16);
		// Keeps the low 16 bits of the shared field: 131077 minus (2 << 16) leaves unitId 5.
		unitId = (int) (unit - ((unit >> 16) << 16));
		errorCode = RceTelegram.extractIntAsHex(string, startIndex+6, 3);
		param = RceTelegram.extractIntAsHex (string, startIndex+9,4);
		plsId = RceTelegram.extractIntAsHex (string, startIndex+13,4);
		return this;
	}

	public int getRceId() {
		return rceId;
	}

	public int getUnitId() {
		return unitId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getParam() {
		return param;
	}

	public int getPlsId() {
		return plsId;
	}

	@Override
	public String toString() {
		return "[rceId=" + rceId + ", unitId=" + unitId + ", errorCode=" + errorCode + ", param=" + param + ", plsId="
				+ plsId + "]";
	}
	
	
}
