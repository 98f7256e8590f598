/*
 * Immutable settings for one client connection, built through the nested Builder. The server
 * address is the only required value, and build() checks it. The RCE id defaults to 0, and the
 * listeners and executors stay null unless set. Equality and hash use only the server address, so
 * two configs for the same server count as one element in a set even when their ids or listeners
 * differ.
 */
package com.obtedor.ocs;

import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.Executor;

import javax.annotation.Nonnull;

public final class RceClientConfig {

    private final InetSocketAddress serverAddr;
    private final int myRceId;
    private final RceTelegramListener telegramListener;
    private final Executor telegramListenerExecutor;
    private final RceConnectionStateListener stateListener;
    private final Executor stateListenerExecutor;

    private RceClientConfig(Builder b) {
        serverAddr = b.serverAddr;
        myRceId = b.myRceId;
        telegramListener = b.telegramListener;
        telegramListenerExecutor = b.telegramListenerExecutor;
        stateListener = b.stateListener;
        stateListenerExecutor = b.stateListenerExecutor;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Compares the server address only, matching hashCode; the id, listeners and executors are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RceClientConfig that = (RceClientConfig) o;

        return serverAddr.equals(that.serverAddr);
    }

    @Override
    public int hashCode() {
        return serverAddr.hashCode();
    }

    @Override
    public String toString() {
        return "RceClientConfig{" +
                "serverAddr=" + serverAddr +
                ", myRceId=" + myRceId +
                ", telegramListener=" + telegramListener +
                ", telegramListenerExecutor=" + telegramListenerExecutor +
                ", stateListener=" + stateListener +
                ", stateListenerExecutor=" + stateListenerExecutor +
                '}';
    }

    public InetSocketAddress getServerAddress() {
        return serverAddr;
    }

    public int getMyRceId() {
        return myRceId;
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

    public static final class Builder {

        private InetSocketAddress serverAddr;
        /**
         * Stays 0 when myRceId is never called.
         */
        private int myRceId;
        private RceTelegramListener telegramListener;
        private Executor telegramListenerExecutor;
        private RceConnectionStateListener stateListener;
        private Executor stateListenerExecutor;

        public Builder serverAddress(@Nonnull InetSocketAddress addr) {
            this.serverAddr = Objects.requireNonNull(addr);
            return this;
        }

        public Builder myRceId(int id) {
            myRceId = id;
            return this;
        }

        /**
         * Sets the listener and its executor together; both must be non-null or a
         * NullPointerException is thrown.
         */
        public Builder telegramListener(@Nonnull RceTelegramListener listener, @Nonnull Executor executor) {
            this.telegramListener = Objects.requireNonNull(listener);
            this.telegramListenerExecutor = Objects.requireNonNull(executor);
            return this;
        }

        /**
         * Leaves the executor as it was, which is null unless set earlier;
         * RceClients.Connection.from then falls back to a direct executor.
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

        public Builder stateListener(@Nonnull RceConnectionStateListener listener) {
            this.stateListener = Objects.requireNonNull(listener);
            return this;
        }

        /**
         * Throws NullPointerException when serverAddress was never called; every other field may
         * be left unset.
         */
        public RceClientConfig build() {
            Objects.requireNonNull(serverAddr);
            return new RceClientConfig(this);
        }


    }

}
