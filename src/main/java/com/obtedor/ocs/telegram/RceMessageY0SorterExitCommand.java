/*
 * Sorter-exit command 'Y','0' whose cstring holds five blank-separated fixed-width fields:
 * internalId as 4 decimal digits, wemo as 2, ordnum as 3, then dist and mfsKey as 8 hex characters
 * each. addEncodedCString and decodeCstring share these offsets, so changing a width means
 * updating both methods and the length check.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * See {@link RceMessageYSorterExitEvent Y0}
 */
public class RceMessageY0SorterExitCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected int internalId;
	protected int wemo;
	protected int ordnum;
	protected long dist;
	protected long mfsKey;

	public RceMessageY0SorterExitCommand() {
		super('Y', '0');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [internalId=");
		cStringFields.append(internalId);

		cStringFields.append(", wemo=");
		cStringFields.append(wemo);

		cStringFields.append(", ordnum=");
		cStringFields.append(ordnum);

		cStringFields.append(", dist=");
		cStringFields.append(dist);

		cStringFields.append(", mfsKey=");
		cStringFields.append(mfsKey);

		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendInt(internalId, 4, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendInt(wemo, 2, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendInt(ordnum, 3, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendHex(dist, 8, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendHex(mfsKey, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// 29 = 4+1+2+1+3+1+8+1+8; anything shorter is ignored and the fields keep their values.
		if (cstring.length() < 29)
			return;

		// Offsets follow the encoded layout: internalId 0–3, wemo 5–6, ordnum 8–10, dist 12–19,
		// mfsKey 21–28; e.g. "0042 07 123 ..." yields internalId 42, wemo 7 and ordnum 123.
		internalId = Integer.parseInt(cstring.substring(0, 4));
		// Decimal fields go through Integer.parseInt, so a blank or letter inside them throws
		// NumberFormatException.
		wemo = Integer.parseInt(cstring.substring(5, 7));
		ordnum = Integer.parseInt(cstring.substring(8, 11));
		dist = extractLongAsHex(cstring, 12, 8);
		mfsKey = extractLongAsHex(cstring, 21, 8);
	}

	@Override
	public RceMessageY0SorterExitCommand decode(String str) {
		return (RceMessageY0SorterExitCommand) super.decode(str);
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int internalId) {
		this.internalId = internalId;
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

	public long getDist() {
		return dist;
	}

	public void setDist(long dist) {
		this.dist = dist;
	}

	public long getMfsKey() {
		return mfsKey;
	}

	public void setMfsKey(long mfsKey) {
		this.mfsKey = mfsKey;
	}
}
