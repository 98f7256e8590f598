/*
 * Catch-exit command 'T','0' whose cstring is an 8-character hex carrierId, one blank, then
 * m4state in decimal with no fixed width.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageT0CatchExitCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected long carrierId;
	protected int m4state;

	public RceMessageT0CatchExitCommand() {
		super('T', '0');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [carrierId=");
		cStringFields.append(carrierId);
		cStringFields.append(", m4state=");
		cStringFields.append(m4state);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(carrierId, 8, encodedCString);
		encodedCString.append(" ");
		// m4state is appended without padding, so its width varies; the decoder matches this by
		// reading from index 9 to the end.
		encodedCString.append(m4state);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Needs 8 hex characters, the blank and at least one digit; shorter input keeps the
		// current field values.
		if (cstring.length() < 10)
			return;
		carrierId = extractLongAsHex(cstring, 0, 8);
		// Everything after the blank is parsed as decimal, e.g. "0000001A 12" gives m4state 12;
		// trailing blanks or letters make parseInt throw NumberFormatException.
		m4state = Integer.parseInt(cstring.substring(9));
	}

	@Override
	public RceMessageT0CatchExitCommand decode(String str) {
		return (RceMessageT0CatchExitCommand) super.decode(str);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	public int getM4state() {
		return m4state;
	}

	public void setM4state(int m4state) {
		this.m4state = m4state;
	}
}
