/*
 * Immutable settings for one server-side RCE connection: the local address to listen on, the
 * expected client IP, the client's RCE id and optional per-connection listeners with executors.
 * The Builder collects values, and build checks only that both addresses are set. Listeners and
 * executors may stay null; RceServer replaces them with defaults when it creates the connection.
 * Identity, through equals, hashCode and getId, uses only the server and client addresses.
 */
package com.obtedor.ocs;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

public final class RceServerConfig {

    private final InetSocketAddress serverAddr;
    private final int clientRceId;
    private final InetAddress        clientAddr;
    private final RceTelegramListener   telegramListener;
    private final Executor              telegramListenerExecutor;
    private final RceConnectionStateListener stateListener;
    private final Executor              stateListenerExecutor;


    private RceServerConfig(Builder builder) {
        this.serverAddr              = builder.serverAddr;
        this.clientRceId             = builder.clientRceId;
        this.clientAddr              = builder.clientAddr;
        this.telegramListener        = builder.telegramListener;
        this.telegramListenerExecutor= builder.telegramListenerExecutor;
        this.stateListener           = builder.stateListener;
        this.stateListenerExecutor   = builder.stateListenerExecutor;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RceServerConfig that = (RceServerConfig) o;

        // Two configs that differ only in RCE id or listeners are equal, so a set of configs keeps
        // just one of them per address pair.
        if (!serverAddr.equals(that.serverAddr)) return false;
        return clientAddr.equals(that.clientAddr);
    }

    @Override
    public int hashCode() {
        int result = serverAddr.hashCode();
        result = 31 * result + clientAddr.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RceServerConfig{" +
                "serverAddr=" + serverAddr +
                ", clientRceId=" + clientRceId +
                ", clientAddr=" + clientAddr +
                ", telegramListener=" + telegramListener +
                ", telegramListenerExecutor=" + telegramListenerExecutor +
                ", stateListener=" + stateListener +
                ", stateListenerExecutor=" + stateListenerExecutor +
                '}';
    }

    public InetSocketAddress getServerAddress() {
        return serverAddr;
    }

    public int getClientRceId() {
        return clientRceId;
    }

    public InetAddress getClientAddress() {
        return clientAddr;
    }

    public RceTelegramListener getTelegramListener() {
        return telegramListener;
    }

    public Executor getTelegramListenerExecutor() {
        return telegramListenerExecutor;
    }

    public RceConnectionStateListener getStateListener() {
        return stateListener;
    }

    public Executor getStateListenerExecutor() {
        return stateListenerExecutor;
    }

    /**
     * Builds a new id on each call; ids compare by value, so repeated calls are interchangeable as
     * lookup keys.
     */
    public RceServerConnectionId getId() {
        return new RceServerConnectionId(serverAddr, clientAddr);
    }

    public static final class Builder {

        private InetSocketAddress serverAddr;
        /**
         * Stays 0 if never set, and RceServer rejects 0 when it creates the connection.
         */
        private int clientRceId;
        private InetAddress        clientAddr;
        private RceTelegramListener   telegramListener;
        private Executor              telegramListenerExecutor;
        private RceConnectionStateListener stateListener;
        private Executor              stateListenerExecutor;

        public Builder serverAddress(@Nonnull InetSocketAddress addr) {
            this.serverAddr = Objects.requireNonNull(addr);
            return this;
        }

        public Builder clientAddress(@Nonnull InetAddress addr) {
            this.clientAddr = Objects.requireNonNull(addr);
            return this;
        }

        public Builder clientRceId(int id) {
            clientRceId = id;
            return this;
        }

        public Builder telegramListener(@Nonnull RceTelegramListener listener, @Nonnull Executor executor) {
            this.telegramListener = Objects.requireNonNull(listener);
            this.telegramListenerExecutor = Objects.requireNonNull(executor);
            return this;
        }

        /**
         * Leaves any executor set earlier in place. With none, the listener later runs on the
         * thread that delivers the telegram.
         */
        public Builder telegramListener(@Nonnull RceTelegramListener listener) {
            this.telegramListener = Objects.requireNonNull(listener);
            return this;
        }

        public Builder stateListener(@Nonnull RceConnectionStateListener listener, @Nonnull Executor executor) {
            this.stateListener = Objects.requireNonNull(listener);
            this.stateListenerExecutor = Objects.requireNonNull(executor);
            return this;
        }

        /**
         * As with the telegram variant, a previously set executor is kept.
         */
        public Builder stateListener(@Nonnull RceConnectionStateListener listener) {
            this.stateListener = Objects.requireNonNull(listener);
            return this;
        }

        public RceServerConfig build() {
            // The client RCE id is not checked here; its range is enforced only when RceServer
            // builds connections.
            Objects.requireNonNull(this.serverAddr);
            Objects.requireNonNull(this.clientAddr);
            return new RceServerConfig(this);
        }

    }
}
