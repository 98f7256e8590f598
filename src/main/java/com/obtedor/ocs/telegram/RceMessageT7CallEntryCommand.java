/*
 * Call-entry command 'T','7' laid out as three blank-separated 8-character hex fields: carrierId
 * at offset 0, a middle field at 9 and last at 18, for 26 characters in total.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageT7CallEntryCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected long carrierId;
	protected long last;

	public RceMessageT7CallEntryCommand() {
		super('T', '7');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [carrierId=");
		cStringFields.append(carrierId);
		cStringFields.append(", last=");
		cStringFields.append(last);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(carrierId, 8, encodedCString);
		encodedCString.append(" ");
		StringUtils.appendHex(0, 8, encodedCString); /* middle field is always sent as zero */
		encodedCString.append(" ");
		StringUtils.appendHex(last, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// 26 = 3 × 8 hex characters + 2 blanks; shorter input leaves both fields unchanged.
		if (cstring.length() < 26)
			return;

		carrierId = extractLongAsHex(cstring, 0, 8);
		// The middle field at offset 9 is skipped, so whatever a received telegram holds there is
		// not kept.
		last = extractLongAsHex(cstring, 18, 8);
	}

	@Override
	public RceMessageT7CallEntryCommand decode(String str) {
		return (RceMessageT7CallEntryCommand) super.decode(str);
	}

	public long getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(long carrierId) {
		this.carrierId = carrierId;
	}

	public long getLast() {
		return last;
	}

	public void setLast(long last) {
		this.last = last;
	}
}
