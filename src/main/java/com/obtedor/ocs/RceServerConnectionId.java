/*
 * Value key that names one client connection by the local socket address the server listens on and
 * the client's IP address, without the client port. It can be built from configuration or derived
 * from a live channel. Two ids are equal when both parts are equal, which is how channels are
 * matched to configured connections.
 */
package com.obtedor.ocs;

import com.google.common.base.MoreObjects;

import io.netty.channel.Channel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Objects;

import javax.annotation.Nonnull;

public final class RceServerConnectionId {

    private final InetSocketAddress   bindAddress;
    private final InetAddress         rceAddress;

    public RceServerConnectionId(@Nonnull InetSocketAddress bindAddress, @Nonnull InetAddress rceAddress) {
        this.bindAddress = Objects.requireNonNull(bindAddress);
        this.rceAddress = Objects.requireNonNull(rceAddress);
    }

    private static RceServerConnectionId fromChannel(Channel channel) {
        // The client's source port is dropped, so two channels from the same host to the same
        // local address and port give equal ids.
        return new RceServerConnectionId(localAddress(channel), clientAddress(channel));
    }

    public static boolean areChannelsFromSameClient(Channel first, Channel second) {
        return fromChannel(first).equals(fromChannel(second));
    }

    private static InetSocketAddress localAddress(Channel first) {
        // The cast holds only for channels with IP socket addresses; any other channel type throws
        // ClassCastException here.
        return (InetSocketAddress) first.localAddress();
    }

    private static InetAddress clientAddress(Channel c) {
        return ((InetSocketAddress) c.remoteAddress()).getAddress();
    }

    public InetSocketAddress getBindAddress() {
        return bindAddress;
    }

    public InetAddress getRceAddress() {
        return rceAddress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RceServerConnectionId that = (RceServerConnectionId) o;
        if (!bindAddress.equals(that.bindAddress)) return false;
        return rceAddress.equals(that.rceAddress);
    }

    @Override
    public int hashCode() {
        int result = bindAddress.hashCode();
        result = 31 * result + rceAddress.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("bindAddress", bindAddress)
                .add("rceAddress", rceAddress)
                .toString();
    }

    boolean belongsToChannel(Channel channel) {
        return this.equals(fromChannel(channel));
    }

}
