/*
 * User-message NORM telegram with a fixed 116-character body: a 16-character header of four
 * 4-digit hex numbers (adr, subAdr, errNum, dest) followed by five 20-character text arguments.
 * Encoding writes the header with StringUtils.appendHex and appends the stored arguments verbatim,
 * so the setters are what keep each argument at 20 characters. Decoding accepts only a body of
 * exactly that length and slices it at fixed offsets. equals and hashCode cover these nine fields.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.Objects;

public class RceMessageUsrMsg extends RceTelegramNORM {
	private static final int LEN_HEADER = 16;
	private static final int LEN_USERARG = 20;
	/**
	 * 5 × 20 = 100 characters of arguments; with the 16-character header, LEN_TOTAL is 116.
	 */
	private static final int LEN_USERARG_TOTAL = 5 * LEN_USERARG;
	private static final int LEN_TOTAL = LEN_HEADER + LEN_USERARG_TOTAL;

	private short adr = 0;
	private short subAdr = 0;
	private int errNum = 0;
	private int dest = 0;

	/**
	 * Each argument starts as 20 blanks, so an untouched message still encodes to the full 116
	 * characters.
	 */
	private String arg1 = " ".repeat(LEN_USERARG);
	private String arg2 = " ".repeat(LEN_USERARG);
	private String arg3 = " ".repeat(LEN_USERARG);
	private String arg4 = " ".repeat(LEN_USERARG);
	private String arg5 = " ".repeat(LEN_USERARG);

	public RceMessageUsrMsg() {
		super(MessageType.USERMSG);
	}

	@Override
	protected void addEncodedMessageBody(StringBuilder body) {
		StringUtils.appendHex(adr, 4, body);
		StringUtils.appendHex(subAdr, 4, body);
		StringUtils.appendHex(errNum, 4, body);
		StringUtils.appendHex(dest, 4, body);

		// Arguments are appended as stored: 20 blanks until set, then padded or cut by the setter.
		body.append(arg1);
		body.append(arg2);
		body.append(arg3);
		body.append(arg4);
		body.append(arg5);
	}

	@Override
	protected void decodeMessageBody(String body) {
		// A null body or any length other than 116 returns early and leaves every field as it was,
		// so a short or long telegram is not decoded at all.
		if (body == null || body.length() != LEN_TOTAL)
			return;

		// The header hex fields are narrowed to short; offsets 0, 4, 8 and 12 follow the order in
		// which appendHex writes them.
		adr = (short) extractIntAsHex(body, 0, 4);
		subAdr = (short) extractIntAsHex(body, 4, 4);
		errNum = extractIntAsHex(body, 8, 4);
		dest = extractIntAsHex(body, 12, 4);

		// Argument n occupies characters 16 + (n-1)×20 up to 16 + n×20, e.g. arg2 spans 36 to 56;
		// arg5 runs from 96 to the end, which the length check fixes at 116.
		arg1 = body.substring(LEN_HEADER + 0 * LEN_USERARG, LEN_HEADER + 1 * LEN_USERARG);
		arg2 = body.substring(LEN_HEADER + 1 * LEN_USERARG, LEN_HEADER + 2 * LEN_USERARG);
		arg3 = body.substring(LEN_HEADER + 2 * LEN_USERARG, LEN_HEADER + 3 * LEN_USERARG);
		arg4 = body.substring(LEN_HEADER + 3 * LEN_USERARG, LEN_HEADER + 4 * LEN_USERARG);
		arg5 = body.substring(LEN_HEADER + 4 * LEN_USERARG);
	}

	@Override
	public RceMessageUsrMsg decode(String message) {
		return (RceMessageUsrMsg) super.decode(message);
	}

	public short getAdr() {
		return adr;
	}

	public void setAdr(short adr) {
		this.adr = adr;
	}

	public short getSubAdr() {
		return subAdr;
	}

	public void setSubAdr(short subAdr) {
		this.subAdr = subAdr;
	}

	public int getErrNum() {
		return errNum;
	}

	public void setErrNum(int errNum) {
		this.errNum = errNum;
	}

	public int getDest() {
		return dest;
	}

	public void setDest(int dest) {
		this.dest = dest;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String arg1) {
		// Longer text keeps its first 20 characters; text of 20 or fewer goes through
		// StringUtils.appendStringReverse with width 20. A null argument throws
		// NullPointerException on length(). setArg2 to setArg5 follow the same rule.
		if (arg1.length() > LEN_USERARG)
			this.arg1 = arg1.substring(0, LEN_USERARG);
		else {
			StringBuilder builder = new StringBuilder();
			StringUtils.appendStringReverse(arg1, LEN_USERARG, builder);
			this.arg1 = builder.toString();
		}
	}

	public String getArg2() {
		return arg2;
	}

	public void setArg2(String arg2) {
		if (arg2.length() > LEN_USERARG)
			this.arg2 = arg2.substring(0, LEN_USERARG);
		else {
			StringBuilder builder = new StringBuilder();
			StringUtils.appendStringReverse(arg2, LEN_USERARG, builder);
			this.arg2 = builder.toString();
		}
	}

	public String getArg3() {
		return arg3;
	}

	public void setArg3(String arg3) {
		if (arg3.length() > LEN_USERARG)
			this.arg3 = arg3.substring(0, LEN_USERARG);
		else {
			StringBuilder builder = new StringBuilder();
			StringUtils.appendStringReverse(arg3, LEN_USERARG, builder);
			this.arg3 = builder.toString();
		}
	}

	public String getArg4() {
		return arg4;
	}

	public void setArg4(String arg4) {
		if (arg4.length() > LEN_USERARG)
			this.arg4 = arg4.substring(0, LEN_USERARG);
		else {
			StringBuilder builder = new StringBuilder();
			StringUtils.appendStringReverse(arg4, LEN_USERARG, builder);
			this.arg4 = builder.toString();
		}
	}

	public String getArg5() {
		return arg5;
	}

	public void setArg5(String arg5) {
		if (arg5.length() > LEN_USERARG)
			this.arg5 = arg5.substring(0, LEN_USERARG);
		else {
			StringBuilder builder = new StringBuilder();
			StringUtils.appendStringReverse(arg5, LEN_USERARG, builder);
			this.arg5 = builder.toString();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		RceMessageUsrMsg that = (RceMessageUsrMsg) o;
		// Only the nine fields declared here are compared, and the getClass() check means an
		// instance of a subclass never equals one of this class.
		return adr == that.adr && subAdr == that.subAdr && errNum == that.errNum && dest == that.dest && Objects.equals(arg1, that.arg1) && Objects.equals(arg2, that.arg2) && Objects.equals(arg3, that.arg3) && Objects.equals(arg4, that.arg4) && Objects.equals(arg5, that.arg5);
	}

	@Override
	public int hashCode() {
		return Objects.hash(adr, subAdr, errNum, dest, arg1, arg2, arg3, arg4, arg5);
	}
}
