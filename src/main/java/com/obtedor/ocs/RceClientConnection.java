/*
 * A Guava service that keeps one Netty client channel to one server address alive. Starting issues
 * an immediate connect. A failed connect, an IO error or channel unregistration all go through
 * connectDelayedAsync, which collapses them into one delayed retry on the shared scheduler.
 * Sending stamps the telegram's ids and queues it in the send buffer, and triggers a write only
 * while the current channel is connected; otherwise it stays buffered. Stopping cancels any
 * pending retry and closes the channel, and the close result decides whether the service ends
 * stopped or failed.
 */
package com.obtedor.ocs;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.AbstractService;
import com.google.common.util.concurrent.ListenableFuture;
import com.obtedor.ocs.handler.AbstractConnection;
import com.obtedor.ocs.handler.ChannelUtil;
import com.obtedor.ocs.handler.TelegramSendBuffer;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public final class RceClientConnection extends AbstractService implements RceConnection {

    private final SocketAddress address;

    private final Bootstrap bootstrap;
    /**
     * Delay in seconds, used with TimeUnit.SECONDS when scheduling a retry.
     */
    private final ScheduledExecutorService reconnectExecutorService;
    private final int reconnectDelay;

    /**
     * Finishes the stop begun in doStop: a failed close moves the service to FAILED, a successful
     * one to TERMINATED.
     */
    private final GenericFutureListener<Future<? super Void>> closeListener = closeFuture -> {
        if (!closeFuture.isSuccess()) {
            notifyFailed(closeFuture.cause());
        } else {
            notifyStopped();
        }
    };

    private final TelegramSendBuffer sendBuffer;
    private final int myRceId;

    /**
     * Read without the lock by sendTelegramAsync and isConnected, so it is volatile; each connect
     * attempt replaces it, and it is null only before the first start.
     */
    private volatile ChannelFuture connectFuture;

    /**
     * Guarded by this object's lock; non-null means a retry is already scheduled and further
     * requests are dropped.
     */
    private ScheduledFuture<?> reconnectFuture;

    RceClientConnection(SocketAddress address,
                        Bootstrap bootstrap,
                        ScheduledExecutorService reconnectExecutorService,
                        int reconnectDelaySec,
                        TelegramSendBuffer sendBuffer,
                        int myRceId) {

        this.address = address;
        this.bootstrap = bootstrap;
        this.reconnectExecutorService = reconnectExecutorService;
        this.reconnectDelay = reconnectDelaySec;
        this.sendBuffer = sendBuffer;
        this.myRceId = myRceId;
    }

    /**
     * Reports started right after issuing the connect, so the service is RUNNING even while the
     * channel is still down or retrying.
     */
    @Override
    protected void doStart() {
        connectNowAsync();
        notifyStarted();
    }

    /**
     * At most one reconnect is pending. Connect failures, IO errors and unregistration all land
     * here and collapse into one attempt after reconnectDelay seconds. Once the service is
     * stopping, nothing is scheduled.
     */
    public synchronized void connectDelayedAsync() {
        if (reconnectFuture != null || state().compareTo(State.RUNNING) > 0) {
            return;
        }
        // The cast selects the Runnable overload of schedule.
        reconnectFuture = reconnectExecutorService.schedule((Runnable) this::connectNowAsync, reconnectDelay, TimeUnit.SECONDS);
    }

    /**
     * Synchronized with connectDelayedAsync, so a retry request from the connect listener waits
     * until reconnectFuture has been cleared below and can then schedule again.
     */
    private synchronized void connectNowAsync() {
        connectFuture =
                bootstrap.connect(address)
                        .addListener(future -> {
                            if (!future.isSuccess()) {
                                connectDelayedAsync();
                            }
                        });
        // Marks the pending retry as used, so the next failure can schedule another one.
        reconnectFuture = null;
    }

    @Override
    public ListenableFuture<Void> sendTelegramAsync(@Nonnull RceTelegramNORM telegram) {
        // Throws IllegalStateException in any state but RUNNING, which also means connectFuture is
        // already set.
        Preconditions.checkState(isRunning(), "start the connection before sending telegrams");

        AbstractConnection.setSourceAndDest(telegram, myRceId, RceClients.MFS_RCE_ID);
        ListenableFuture<Void> sendFuture = sendBuffer.addTelegram(telegram);
        // While disconnected the telegram only waits in the buffer, and the returned future stays
        // pending until it is written on a later connection.
        if (ChannelUtil.isConnected(connectFuture.channel())) {
            ChannelUtil.triggerWriteUnsentTelegrams(connectFuture.channel());
        }
        return sendFuture;
    }

    @Override
    public boolean isConnected() {
        // Null only before doStart has run.
        if (connectFuture == null) {
            return false;
        }
        return ChannelUtil.isConnected(connectFuture.channel());
    }

    @Override
    protected synchronized void doStop() {
        // Cancels without interrupting, so a connect already running is not cut short.
        if (reconnectFuture != null) {
            reconnectFuture.cancel(false);
        }
        connectFuture.channel().close().addListener(closeListener);
    }

    public SocketAddress getAddress() {
        return address;
    }

    public boolean hasAddress(SocketAddress address) {
        return this.address.equals(address);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RceClientConnection that = (RceClientConnection) o;

        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    /**
     * Channel handler that ties a pipeline to its RceClientConnection and turns IO errors and
     * unregistration into delayed reconnects.
     */
    public static final class ReconnectHandler extends ChannelDuplexHandler {

        private final Set<RceClientConnection> allConnections;
        private RceClientConnection connection;

        public ReconnectHandler(Set<RceClientConnection> allConnections) {
            this.allConnections = allConnections;
        }

        @Override
        public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
            // Finds the owner by remote address in the shared set; get() throws
            // NoSuchElementException if no connection has that address.
            this.connection = allConnections.stream()
                    .filter(e -> e.hasAddress(remoteAddress))
                    .findFirst()
                    .get();
            super.connect(ctx, remoteAddress, localAddress, promise);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Only IO errors lead to a reconnect; other exceptions are passed further.
            if (cause instanceof IOException) {
                connection.connectDelayedAsync();
            } else {
                ctx.fireExceptionCaught(cause);
            }
        }

        @Override
        public void channelUnregistered(ChannelHandlerContext ctx) {
            // Runs whenever the channel leaves its event loop, including after a failed connect,
            // so every channel lost while the service runs schedules a reconnect.
            connection.connectDelayedAsync();
        }
    }
}
