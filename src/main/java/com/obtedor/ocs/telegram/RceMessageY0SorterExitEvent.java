/*
 * Passes '0' as the second code character, which is the value
 * RceMessageYSorterExitEvent.isExecuted compares against.
 */
package com.obtedor.ocs.telegram;

public class RceMessageY0SorterExitEvent extends RceMessageYSorterExitEvent {
	private static final long serialVersionUID = 1L;

	public RceMessageY0SorterExitEvent() {
		super('0');
	}

	@Override
	public RceMessageY0SorterExitEvent decode(String str) {
		return (RceMessageY0SorterExitEvent) super.decode(str);
	}
}
