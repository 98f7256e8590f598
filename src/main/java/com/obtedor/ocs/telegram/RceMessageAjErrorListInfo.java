/*
 * Carries one chunk of an error list: a 4-digit header followed by 17-character ErrorListEntry
 * records. The header packs the entry count together with listStart and listEnd as the bits 64 and
 * 128. Encoding ORs these parts together, and decoding splits them apart before reading entries
 * from index 4.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RceMessageAjErrorListInfo extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	protected boolean listStart;
	protected boolean listEnd;
	protected int totalEntries;
	/**
	 * Decoded entries are appended to this list without clearing it first.
	 */
	protected List<ErrorListEntry> entries = new ArrayList<>(3);

	// ---------------------------------------------------------------------

	public RceMessageAjErrorListInfo() {
		super('A', 'j');
	}

	// ---------------------------------------------------------------------

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [total=").append(totalEntries).append(listStart ? " listStart" : "")
				.append(listEnd ? " listEnd" : "").append(" entries=").append(entries).append("]");
	}

	// ---------------------------------------------------------------------

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		// The count shares the header with the flag bits, so totalEntries must stay below 64. With
		// both flags set and 3 entries, the header value is 64 + 128 + 3 = 195.
		StringUtils.appendInt((listStart ? 64 : 0) | (listEnd ? 128 : 0) | totalEntries, 4, encodedCString);
		entries.forEach(entry -> entry.addEncoded(encodedCString));
	}

	// ---------------------------------------------------------------------

	@Override
	protected void decodeCstring(String cstring) {
		// Parsed as decimal; fewer than 4 characters or non-digits throw here.
		int cnt = Integer.valueOf(cstring.substring(0, 4));
		listStart = (cnt & 64) == 64;
		listEnd = (cnt & 128) == 128;
		// Reverses the packing: 195 sets both flags and leaves totalEntries at 195 - 64 - 128 = 3.
		totalEntries = cnt - (listStart ? 64 : 0) - (listEnd ? 128 : 0);
		int startIndex = 4;
		// Reads whole entries only, stopping when less than one 17-character record remains or
		// when an entry decodes to null.
		while (cstring.length() >= startIndex + ErrorListEntry.STRING_LENGTH) {
			ErrorListEntry entry = new ErrorListEntry().decode(cstring, startIndex);
			if (entry == null) {
				break;
			}
			entries.add(entry);
			startIndex += 17;
		}
	}

	// ---------------------------------------------------------------------

	@Override
	public RceMessageAjErrorListInfo decode(String raw) {
		return (RceMessageAjErrorListInfo) super.decode(raw);
	}

	// ---------------------------------------------------------------------

	public boolean isListStart() {
		return listStart;
	}

	public void setListStart(boolean listStart) {
		this.listStart = listStart;
	}

	public boolean isListEnd() {
		return listEnd;
	}

	public void setListEnd(boolean listEnd) {
		this.listEnd = listEnd;
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public List<ErrorListEntry> getEntries() {
		return entries;
	}

	public void addEntry(int rceId, int unitId, int errorCode, int param, int plsId) {
		entries.add(new ErrorListEntry(rceId, unitId, errorCode, param, plsId));
	}

}
