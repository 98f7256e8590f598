package com.obtedor.ocs.telegram;

/**
 * Restart recovery finished, message code 'C', subclass 'R'. Carries no CSTRING fields.
 */
public class RceMessageCRRestartRecoveryFinished extends RceMessageLOOP {

	/**
	 * Differs from RceMessageCRRestartRecoveryRequest only by the upper-case 'C' code.
	 */
	private static final long serialVersionUID = 1L;

	public RceMessageCRRestartRecoveryFinished() {
		super('C', 'R');
	}

	/**
	 * There are no CSTRING fields, so nothing is appended.
	 */
	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
	}

	/**
	 * Any cstring content is ignored.
	 */
	@Override
	protected void decodeCstring(String cstring) {
	}

	@Override
	public RceMessageCRRestartRecoveryFinished decode(String raw) {
		return (RceMessageCRRestartRecoveryFinished) super.decode(raw);
	}
}
