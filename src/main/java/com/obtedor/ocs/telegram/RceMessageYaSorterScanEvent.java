/*
 * Sorter scan event 'y','a' whose cstring is internalId as 4 decimal digits, then status and
 * quality as 4 hex characters each, then the carrierId as free text from offset 15. An absent
 * carrierId is written as the literal NOREAD. isNoread treats null, empty and NOREAD alike, both
 * when encoding and in the text form.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageYaSorterScanEvent extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected int internalId;
	/**
	 * Starts at 6 rather than 0, so a message encoded without calling setStatus carries 6.
	 */
	protected int status = 6;
	protected int quality;
	protected String carrierId;

	public RceMessageYaSorterScanEvent() {
		super('y', 'a');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [internalId=");
		cStringFields.append(internalId);
		cStringFields.append(", carrierId=");
		cStringFields.append(isNoread() ? "NOREAD" : carrierId);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendInt(internalId, 4, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendHex(status, 4, encodedCString);
		encodedCString.append(" ");

		StringUtils.appendHex(quality, 4, encodedCString);
		encodedCString.append(" ");

		encodedCString.append(isNoread() ? "NOREAD" : carrierId);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// A cstring of exactly 15 characters passes this check and yields an empty carrierId,
		// which isNoread reports as a no-read.
		if (cstring.length() < 15)
			return;

		internalId = Integer.parseInt(cstring.substring(0, 4));
		status = extractIntAsHex(cstring, 5, 4);
		quality = extractIntAsHex(cstring, 10, 4);
		// trim() strips padding around the carrier text; a decoded NOREAD stays the string NOREAD,
		// not null.
		carrierId = cstring.substring(15).trim();
	}

	@Override
	public RceMessageYaSorterScanEvent decode(String str) {
		return (RceMessageYaSorterScanEvent) super.decode(str);
	}

	public int getInternalId() {
		return internalId;
	}

	public void setInternalId(int id) {
		this.internalId = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public boolean isNoread() {
		return (carrierId == null) || (carrierId.isEmpty()) || ("NOREAD".equals(carrierId));
	}
}
