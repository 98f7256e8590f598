/*
 * Models the carrier in position telegram ('h', 's'): two boolean flags and three integer
 * positions. Encoding writes each flag as a digit 1 or 0, then each position as decimal text in a
 * 24-character field. Decoding matches the CSTRING against a regex and, on a match, parses each
 * group. Without a match, every field stays as it was.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Carrier in position event, message code 'h', subclass 's'.
 * <pre>
 * CSTRING: in separator (1 digit) | in first position (1 digit) | reading position (24 chars)
 *          | loading position (24 chars) | out position (24 chars)
 * </pre>
 */
public class RceMessageHsCarrierInPositionEvent extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;
	/**
	 * Two single digits, then three groups of 1 to 24 arbitrary characters. The groups are greedy,
	 * so a full 74-character CSTRING splits exactly 24/24/24. A shorter one gives the first groups
	 * as many characters as possible and leaves at least one each for the rest.
	 */
	private static final Pattern hs_format = Pattern.compile("(\\d)(\\d)(.{1,24})(.{1,24})(.{1,24})");

	protected boolean inSeparator;
	protected boolean inFirstPosition;
	protected int inReadingPosition;
	protected int inLoadingPosition;
	protected int inOutPosition;


	public RceMessageHsCarrierInPositionEvent() {
		super('h', 's');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields
				.append(" [inSeparator=")
				.append(inSeparator ? 1 : 0)
				.append(", inFirstPosition=")
				.append(inFirstPosition ? 1 : 0)
				.append(", inReadingPosition=")
				.append(inReadingPosition)
				.append(", inLoadingPosition=")
				.append(inLoadingPosition)
				.append(", inOutPosition=")
				.append(inOutPosition)
				.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		// true is written as 1 and false as 0, matching the "> 0" test used when decoding.
		StringUtils.appendInt(inSeparator ? 1 : 0, 1, encodedCString);
		StringUtils.appendInt(inFirstPosition ? 1 : 0, 1, encodedCString);
		// Each position is turned into decimal text first, for example 7 becomes "7", and then
		// written into its 24-character field.
		StringUtils.appendStringReverse(Integer.toString(inReadingPosition), 24, encodedCString);
		StringUtils.appendStringReverse(Integer.toString(inLoadingPosition), 24, encodedCString);
		StringUtils.appendStringReverse(Integer.toString(inOutPosition), 24, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Inputs of two to four characters pass this check but cannot match the regex, which needs
		// at least five, so they also change nothing.
		if (cstring.length() < 2) return;

		Matcher matcher = hs_format.matcher(cstring);
		// find() may match starting after offset 0, so leading characters that are not digits are
		// skipped rather than rejected.
		if (matcher.find()) {
			// Any digit above 0 means true, so "0" gives false and "1" through "9" give true.
			inSeparator = Integer.parseInt(matcher.group(1)) > 0;
			inFirstPosition = Integer.parseInt(matcher.group(2)) > 0;
			// Trimming removes the field padding before parsing. A group with non-numeric content,
			// or one that is all spaces, makes Integer.parseInt throw NumberFormatException.
			inReadingPosition = Integer.parseInt(matcher.group(3).trim());
			inLoadingPosition = Integer.parseInt(matcher.group(4).trim());
			inOutPosition = Integer.parseInt(matcher.group(5).trim());
		}
	}

	@Override
	public RceMessageHsCarrierInPositionEvent decode(String raw) {
		return (RceMessageHsCarrierInPositionEvent) super.decode(raw);
	}


	public boolean isInSeparator() {
		return inSeparator;
	}

	public void setInSeparator(boolean inSeparator) {
		this.inSeparator = inSeparator;
	}

	public boolean isInFirstPosition() {
		return inFirstPosition;
	}

	public void setInFirstPosition(boolean inFirstPosition) {
		this.inFirstPosition = inFirstPosition;
	}

	public int getInReadingPosition() {
		return inReadingPosition;
	}

	public void setInReadingPosition(int inReadingPosition) {
		this.inReadingPosition = inReadingPosition;
	}

	public int getInLoadingPosition() {
		return inLoadingPosition;
	}

	public void setInLoadingPosition(int inLoadingPosition) {
		this.inLoadingPosition = inLoadingPosition;
	}

	public int getInOutPosition() {
		return inOutPosition;
	}

	public void setInOutPosition(int inOutPosition) {
		this.inOutPosition = inOutPosition;
	}
}
