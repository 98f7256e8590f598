/*
 * Command telegram 'S','w' carrying a single targetState digit, written with StringUtils.appendInt
 * at width 1 and read back with Integer.parseInt; the helper pairs treat 1 as on and 0 as off.
 */
package com.obtedor.ocs.telegram;

import com.obtedor.ocs.StringUtils;

public class RceMessageSwSetStationAutomaticCommand extends RceMessageLOOP {
	private static final long serialVersionUID = 1L;

	protected int targetState;

	public RceMessageSwSetStationAutomaticCommand() {
		super('S', 'w');
	}

	@Override
	protected void cstringFieldsToString(StringBuilder cStringFields) {
		super.cstringFieldsToString(cStringFields);

		cStringFields.append(" [targetState=");
		cStringFields.append(targetState);
		cStringFields.append("]");
	}

	@Override
	protected void addEncodedCString(StringBuilder encodedCString) {
		StringUtils.appendInt(targetState, 1, encodedCString);
	}

	@Override
	protected void decodeCstring(String cstring) {
		// An empty cstring leaves targetState at its previous value (0 on a fresh instance)
		// instead of reaching parseInt.
		if (cstring.length() < 1)
			return;
		targetState = Integer.parseInt(cstring);
	}

	@Override
	public RceMessageSwSetStationAutomaticCommand decode(String str) {
		return (RceMessageSwSetStationAutomaticCommand) super.decode(str);
	}

	public int getTargetState() {
		return targetState;
	}

	public void setTargetState(int targetState) {
		this.targetState = targetState;
	}

	/**
	 * Values other than 0 and 1 make both isTargetStateOn and isTargetStateOff return false.
	 */
	public boolean isTargetStateOn() {
		return targetState == 1;
	}

	public void setTargetStateOn() {
		targetState = 1;
	}

	public boolean isTargetStateOff() {
		return targetState == 0;
	}

	public void setTargetStateOff() {
		targetState = 0;
	}
}
