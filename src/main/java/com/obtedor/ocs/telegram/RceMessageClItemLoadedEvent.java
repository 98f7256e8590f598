/*
 * Models the item loaded telegram ('c', 'l'): a TU type, a carrier ID that may be unread and a
 * load state. The encoding of the carrier ID, with NOREAD for a missing ID, and its decoding, by
 * trimming, sit in separate protected methods that subclasses can override. The load state is a
 * two-hex-character number, with 0 and 1 also exposed as empty and full helpers.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Item loaded event, message code 'c', subclass 'l'.
 * <pre>
 * CSTRING: TU type (2 hex chars) | carrier ID (24 chars, "NOREAD" if unread) | load state (2 hex chars)
 * </pre>
 */
public class RceMessageClItemLoadedEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int tuType;
	protected String carrierId;
	protected int loadState;


	public RceMessageClItemLoadedEvent() {
		super('c', 'l');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields
				.append(" [tuType=")
				.append(tuType)
				.append(", carrierId=")
				.append(isNoread() ? "NOREAD" : carrierId)
				.append(", loadState=")
				.append(loadState)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(tuType, 2, encodedCString);
		// Goes through encodeCarrierId so that a null or empty ID goes out as NOREAD.
		StringUtils.appendStringReverse(encodeCarrierId(), 24, encodedCString);
		StringUtils.appendHex(loadState, 2, encodedCString);
	}

	/**
	 * Returns NOREAD for null, empty or NOREAD IDs, otherwise the held ID.
	 */
	protected String encodeCarrierId() {
		return isNoread() ? "NOREAD" : carrierId;
	}

	/**
	 * Only trims the padding, so a received NOREAD stays as that string and isNoread still reports
	 * true.
	 */
	protected String decodeCarrierId(String carrierIdString) {
		return carrierIdString.trim();
	}

	@Override
	protected void decodeCstring(String cstring) {
		// All 28 characters are needed: type at 0-1, carrier ID at 2-25 and load state at 26-27.
		// Shorter input leaves the fields unchanged.
		if (cstring.length() < 28) return;

		tuType = extractIntAsHex(cstring, 0, 2);
		carrierId = decodeCarrierId(cstring.substring(2, 26));
		loadState = extractIntAsHex(cstring, 26, 2);
	}

	@Override
	public RceMessageClItemLoadedEvent decode(String raw) {
		return (RceMessageClItemLoadedEvent) super.decode(raw);
	}


	public int getTuType() {
		return tuType;
	}

	public void setTuType(int tuType) {
		this.tuType = tuType;
	}

	public String getCarrierId() {
		return carrierId;
	}

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	/**
	 * Null, empty and the literal NOREAD all count as unread.
	 */
	public boolean isNoread() {
		return (carrierId == null || carrierId.isEmpty() || "NOREAD".equals(carrierId));
	}

	/**
	 * The int field is widened to long on return, while the setter takes an int.
	 */
	public long getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	/**
	 * Only load state 0 counts as empty and only 1 as full. Any other value, such as 2, is
	 * neither.
	 */
	public boolean isEmpty() {
		return loadState == 0;
	}

	public void setEmpty() {
		loadState = 0;
	}

	public boolean isFull() {
		return loadState == 1;
	}

	public void setFull() {
		loadState = 1;
	}
}
