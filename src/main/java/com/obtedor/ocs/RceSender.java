/*
 * Sends one telegram asynchronously and returns a future that completes with the send.
 */
package com.obtedor.ocs;

import com.google.common.util.concurrent.ListenableFuture;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import javax.annotation.Nonnull;

public interface RceSender {

    ListenableFuture<Void> sendTelegramAsync(@Nonnull RceTelegramNORM telegram);

}
