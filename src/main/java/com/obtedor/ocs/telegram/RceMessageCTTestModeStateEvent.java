/*
 * Models the test mode state telegram ('c', 'T'), the lowercase counterpart of the activate event.
 * It has the same single eight-hex-character test mode field. Equality and hashing depend on the
 * runtime class and testMode alone.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.Objects;

/**
 * Test mode state event, message code 'c', subclass 'T'.
 * <pre>
 * CSTRING: test mode (8 hex chars)
 * </pre>
 */
public class RceMessageCTTestModeStateEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int testMode;
	
	
	public RceMessageCTTestModeStateEvent() {
		super('c', 'T');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [testMode=")
				.append(testMode)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(testMode, 8, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// A CSTRING shorter than eight characters keeps the previous testMode.
		if (cstring.length() < 8) return;

		// Reads offsets 0-7 as hex, for example "000000FF" gives 255.
		testMode = extractIntAsHex(cstring, 0,  8);
	}

	@Override
	public RceMessageCTTestModeStateEvent decode(String raw) {
		return (RceMessageCTTestModeStateEvent) super.decode(raw);
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	/**
	 * Inherited header fields are ignored, so equality here means same class and same testMode
	 * only.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RceMessageCTTestModeStateEvent that = (RceMessageCTTestModeStateEvent) o;
		return testMode == that.testMode;
	}

	/**
	 * Consistent with equals because both use testMode and nothing else.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(testMode);
	}
}
