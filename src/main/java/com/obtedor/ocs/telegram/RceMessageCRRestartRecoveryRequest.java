package com.obtedor.ocs.telegram;

/**
 * Restart recovery request, message code 'c', subclass 'R'. Carries no CSTRING fields.
 */
public class RceMessageCRRestartRecoveryRequest extends RceMessageLOOP {

	/**
	 * Differs from RceMessageCRRestartRecoveryFinished only by the lower-case 'c' code.
	 */
	private static final long serialVersionUID = 1L;

	public RceMessageCRRestartRecoveryRequest() {
		super('c', 'R');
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
	public RceMessageCRRestartRecoveryRequest decode(String raw) {
		return (RceMessageCRRestartRecoveryRequest) super.decode(raw);
	}
}
