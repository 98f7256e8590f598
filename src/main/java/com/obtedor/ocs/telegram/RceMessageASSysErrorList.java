/*
 * Carries a system error list made of a two-digit count followed by fixed 8-character
 * SysErrorListEntry records. Encoding writes the count and then the encoding of each entry.
 * Decoding parses the count and reads entries from index 2 until the text runs out. The stored
 * count is kept apart from the list, so the two may differ.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RceMessageASSysErrorList extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;
	
	protected int totalEntries;
	/**
	 * decodeCstring appends to this list without clearing it, so decoding into an object that was
	 * already used keeps its old entries.
	 */
	protected List<SysErrorListEntry> entries = new ArrayList<>(0);

	// ---------------------------------------------------------------------

	public RceMessageASSysErrorList() {
		super('A', 'S');
	}

	// ---------------------------------------------------------------------

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [total=").append(totalEntries).append(" , entries=").append(entries)
				.append("]");
	}

	// ---------------------------------------------------------------------

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		// Writes totalEntries as given, not entries.size(); callers must set it themselves.
		StringUtils.appendInt(totalEntries, 2, encodedCString);
		entries.forEach( entry -> encodedCString.append(entry.encode()) );
	}

	// ---------------------------------------------------------------------

	@Override
	protected void decodeCstring(String cstring) {
		// Parsed as decimal; a cstring shorter than 2 characters, or one with non-digits in those
		// positions, throws here.
		totalEntries = Integer.valueOf(cstring.substring(0, 2));
		int startIndex = 2;
		// Stops when fewer than 8 characters remain: with 20 characters after the count, two
		// entries are read and the last 4 are ignored.
		while (cstring.length() >= startIndex + 8) {
			SysErrorListEntry entry = new SysErrorListEntry().decode(cstring, startIndex);
			if (entry == null) {
				break;
			}
			entries.add(entry);
			startIndex += 8;
		}
	}

	// ---------------------------------------------------------------------

	@Override
	public RceMessageASSysErrorList decode(String raw) {
		return (RceMessageASSysErrorList) super.decode(raw);
	}

	// ---------------------------------------------------------------------

	public int getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public List<SysErrorListEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Adds to the list only; totalEntries is not updated.
	 */
	public void addEntry(int error, int param) {
		entries.add(new SysErrorListEntry(error, param));
	}
	
	// ---------------------------------------------------------------------

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RceMessageASSysErrorList that = (RceMessageASSysErrorList) o;
		// Compares only the count and the entries, not the fields held by the superclass.
		return totalEntries == that.totalEntries && Objects.equals(entries, that.entries);
	}

	// ---------------------------------------------------------------------

	@Override
	public int hashCode() {
		return Objects.hash(totalEntries, entries);
	}
}
