/*
 * Models the test mode activate telegram ('C', 'T'), whose only CSTRING field is a test mode
 * written and read as eight hex characters. Equality and hashing depend on the runtime class and
 * testMode alone.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.Objects;

/**
 * Test mode activate event, message code 'C', subclass 'T'.
 * <pre>
 * CSTRING: test mode (8 hex chars)
 * </pre>
 */
public class RceMessageCTTestModeActivateEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected int testMode;
	
	
	public RceMessageCTTestModeActivateEvent() {
		super('C', 'T');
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
		// Fewer than eight characters leaves testMode unchanged.
		if (cstring.length() < 8) return;

		// Eight hex characters cover a full 32-bit value, for example "0000000A" gives 10.
		testMode = extractIntAsHex(cstring, 0,  8);
	}

	@Override
	public RceMessageCTTestModeActivateEvent decode(String raw) {
		return (RceMessageCTTestModeActivateEvent) super.decode(raw);
	}

	public int getTestMode() {
		return testMode;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	/**
	 * Equal only for the same runtime class and testMode. Fields inherited from RceMessageLOOP are
	 * not compared, so two messages with different header data can still be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RceMessageCTTestModeActivateEvent that = (RceMessageCTTestModeActivateEvent) o;
		return testMode == that.testMode;
	}

	/**
	 * Hashes only testMode, matching the fields equals compares.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(testMode);
	}
}
