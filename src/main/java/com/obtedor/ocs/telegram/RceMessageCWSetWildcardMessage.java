/*
 * Models the set-wildcard telegram, which serves as both request ('C') and response ('c') under
 * subclass 'W'. Its one CSTRING field is a flags value of six hex characters.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

/**
 * Set wildcard message, message code 'C' (request) or 'c' (response), subclass 'W'.
 * <pre>
 * CSTRING: flags (6 hex chars)
 * </pre>
 */
public class RceMessageCWSetWildcardMessage extends RceMessageLOOP {

	private static final long serialVersionUID = 1L;

	private int flags;

	/**
	 * The command character becomes the message code. RceMessageCWSetWildcardFactory supplies the
	 * two values it uses.
	 */
	public RceMessageCWSetWildcardMessage(char command) {
		super(command, 'W');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);
		cStringFields.append(" [flags=");
		// Flags are shown in the same six-digit hex form as on the wire, not in decimal.
		StringUtils.appendHex(flags, 6, cStringFields);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendHex(flags, 6, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// Fewer than six characters leaves flags unchanged.
		if (cstring.length() < 6) return;

		// Six hex characters allow at most 0xFFFFFF, which is 16777215 and fits in an int.
		flags = extractIntAsHex(cstring, 0, 6);
	}

	@Override
	public RceMessageCWSetWildcardMessage decode(String raw) {
		return (RceMessageCWSetWildcardMessage) super.decode(raw);
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
}
