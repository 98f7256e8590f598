/*
 * Sorter exit event for the Y frame with code 'f'. Encoding and decoding are inherited, and decode
 * only narrows the returned type.
 */
package com.obtedor.ocs.telegram;

/**
 * Y frame: Frame exit failed.
 */
public class RceMessageYfExitFailedEvent extends RceMessageYSorterExitEvent {

    private static final long serialVersionUID = 1L;

    public RceMessageYfExitFailedEvent() {
        super('f');
    }

    @Override
    public RceMessageYfExitFailedEvent decode(String rawString) {
        return (RceMessageYfExitFailedEvent) super.decode(rawString);
    }

}
