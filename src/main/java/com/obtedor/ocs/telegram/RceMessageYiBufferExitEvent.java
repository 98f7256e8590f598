/*
 * Sorter exit event for the Y frame with code 'i'. Encoding and decoding are inherited, and decode
 * only narrows the returned type.
 */
package com.obtedor.ocs.telegram;

/**
 * Y frame: Frame exit for buffer.
 */
public class RceMessageYiBufferExitEvent extends RceMessageYSorterExitEvent {

    private static final long serialVersionUID = 1L;

    public RceMessageYiBufferExitEvent() {
        super('i');
    }

    @Override
    public RceMessageYiBufferExitEvent decode(String rawString) {
        return (RceMessageYiBufferExitEvent) super.decode(rawString);
    }

}
