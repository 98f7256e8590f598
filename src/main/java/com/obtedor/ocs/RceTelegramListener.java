package com.obtedor.ocs;

import com.obtedor.ocs.telegram.RceTelegramNORM;

import javax.annotation.Nonnull;

/**
 * Per-connection callback, run on the config's telegram executor, or inline if none was given.
 */
public interface RceTelegramListener {
    /**
     * Implementations of this method will be called whenever a RCE connections
     * received a telegram.
     *
     * @param telegram the received telegram from another RCE peer.
     */
    void onRceTelegramReceived(@Nonnull RceTelegramNORM telegram);
}
