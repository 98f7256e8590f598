/*
 * Wraps one listening address as a Guava service: starting binds the address through the shared
 * Netty bootstrap, and stopping closes the bound server channel. The Netty future listeners turn
 * the bind and close results into the service's started, stopped or failed states, so the owning
 * ServiceManager learns the outcome for each socket.
 */
package com.obtedor.ocs;

import com.google.common.util.concurrent.AbstractService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.net.InetSocketAddress;

final class RceServerSocket extends AbstractService {

    private final InetSocketAddress bindAddress;
    private final ServerBootstrap bootstrap;

    private final GenericFutureListener<Future<? super Void>> bindListener = future -> {
        if (!future.isSuccess()) {
            notifyFailed(future.cause());
        } else {
            notifyStarted();
        }
    };

    private final GenericFutureListener<Future<? super Void>> closeBindingListener = future -> {
        if (!future.isSuccess()) {
            notifyFailed(future.cause());
        } else {
            notifyStopped();
        }
    };

    private ChannelFuture bindFuture;

    public RceServerSocket(InetSocketAddress bindAddress, ServerBootstrap bootstrap) {
        this.bindAddress = bindAddress;
        this.bootstrap = bootstrap;
    }

    @Override
    protected void doStart() {
        // bindFuture is kept so that doStop can reach the bound channel; a failed bind, such as a
        // port already in use, moves the service to FAILED.
        bindFuture = bootstrap.bind(bindAddress).addListener(bindListener);
    }

    @Override
    protected void doStop() {
        bindFuture.channel().close().addListener(closeBindingListener);
    }

    public InetSocketAddress getBindAddress() {
        return bindAddress;
    }
}
