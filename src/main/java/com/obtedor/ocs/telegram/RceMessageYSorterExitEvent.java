/*
 * Shared base for sorter-exit events with message class 'y'; each subclass supplies the second
 * code character, and isExecuted compares that character with '0'. The cstring holds wemo as 2
 * decimal digits, ordnum as 3 and mfsKey as 8 hex characters, separated by single blanks.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public abstract class RceMessageYSorterExitEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected int wemo;
	protected int ordnum;
	protected long mfsKey;

	protected RceMessageYSorterExitEvent(char cparam) {
		super('y', cparam);
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [wemo=");
		cStringFields.append(wemo);

		cStringFields.append(", ordnum=");
		cStringFields.append(ordnum);

		cStringFields.append(", mfsKey=");
		cStringFields.append(mfsKey);

		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendInt(wemo, 2, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendInt(ordnum, 3, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendHex(mfsKey, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// 15 = 2+1+3+1+8; shorter input leaves the fields unchanged. E.g. "07 123 ..." gives wemo
		// 7 and ordnum 123, with mfsKey read from offset 7.
		if (cstring.length() < 15)
			return;

		wemo = Integer.parseInt(cstring.substring(0, 2));
		ordnum = Integer.parseInt(cstring.substring(3, 6));
		mfsKey = extractLongAsHex(cstring, 7, 8);
	}

	public int getWemo() {
		return wemo;
	}

	public void setWemo(int wemo) {
		this.wemo = wemo;
	}

	public int getOrdnum() {
		return ordnum;
	}

	public void setOrdnum(int ordnum) {
		this.ordnum = ordnum;
	}

	public long getMfsKey() {
		return mfsKey;
	}

	public void setMfsKey(long mfsKey) {
		this.mfsKey = mfsKey;
	}

	public boolean isExecuted() {
		return '0' == getCparam();
	}

	/**
	 * Any code character other than '0' counts as failed.
	 */
	public boolean isFailed() {
		return !isExecuted();
	}
}
