/*
 * Creates and runs one client connection per distinct server address in the configs. All of them
 * share one Netty bootstrap, one event loop group and one single-thread reconnect scheduler.
 * fromConfigs turns each config into a Connection, which holds listeners and the send buffer for
 * the channel handlers, and an RceClientConnection, the service that connects and sends. The
 * services are handed to a Guava ServiceManager. Start, health and stop calls delegate to the
 * manager. stopAsync also shuts down the event loop group and the scheduler, and the timed
 * awaitStopped waits for all three. Global listeners set here reach every Connection and run after
 * the per-config listeners.
 */
package com.obtedor.ocs;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.obtedor.ocs.handler.AbstractConnection;
import com.obtedor.ocs.handler.RceChannelInitializers;
import com.obtedor.ocs.handler.TelegramSendBuffer;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.Future;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

public final class RceClients {
    /**
     * Passed as the first id to every Connection and as the destination id stamped on every
     * telegram a client sends.
     */
    static final int MFS_RCE_ID = 240;

    private final ImmutableSet<RceClientConnection> connections;
    private final NioEventLoopGroup workerGroup;
    private final ServiceManager manager;
    private final ScheduledExecutorService reconnectExecService;
    /**
     * The per-server Connection objects, used both by the channel initializer and by the global
     * listener setters.
     */
    private final ImmutableSet<Connection> connectionsSet;

    /* set on stop, needed to wait until the worker group has shut down */
    private Future<?> workerGroupShutdownFuture;

    RceClients(ImmutableSet<RceClientConnection> connections,
               NioEventLoopGroup workerGroup,
               ServiceManager manager,
               ScheduledExecutorService reconnectExecService,
               ImmutableSet<Connection> connectionsSet) {

        this.connections = connections;
        this.workerGroup = workerGroup;
        this.manager = manager;
        this.reconnectExecService = reconnectExecService;
        this.connectionsSet = connectionsSet;
    }

    public static RceClients fromConfigs(ImmutableSet<RceClientConfig> configs) {
        // Creates a fresh event loop group, which stopAsync shuts down with the connections.
        return RceClients.fromConfigs(configs, new NioEventLoopGroup());
    }

    public static RceClients fromConfigs(ImmutableSet<RceClientConfig> configs, NioEventLoopGroup group) {
        // Configs and Connections both compare by server address, so each server yields exactly
        // one Connection.
        ImmutableSet<Connection> connectionsSet = configs.stream()
                .map(Connection::from)
                .collect(ImmutableSet.toImmutableSet());
        // Handed to the channel initializer while still empty; the loop below fills it before any
        // connect can run, so the handlers find their owning connection.
        HashSet<RceClientConnection> connectionSet = new HashSet<>();
        ChannelHandler channelInitializer =
                RceChannelInitializers.client(
                        connectionSet,
                        4,
                        5,
                        ImmutableSet.copyOf(connectionsSet));

        // One bootstrap serves every server; each RceClientConnection passes its own address to
        // connect.
        Bootstrap b = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(channelInitializer);

        // A single thread runs every delayed reconnect across all connections.
        ScheduledExecutorService reconnectExecService = Executors.newSingleThreadScheduledExecutor();

        // Each service shares the send buffer of its Connection and retries after 5 seconds.
        for (Connection connection : connectionsSet) {
            connectionSet.add(new RceClientConnection(
                    connection.server,
                    b,
                    reconnectExecService,
                    5,
                    connection.getSendBuffer(),
                    connection.myRceId));
        }

        // Frozen copy for the manager and lookups; the mutable set stays referenced by the channel
        // initializer.
        ImmutableSet<RceClientConnection> connectionsCopy = ImmutableSet.copyOf(connectionSet);
        ServiceManager manager = new ServiceManager(connectionsCopy);

        return new RceClients(connectionsCopy,
                group,
                manager,
                reconnectExecService,
                connectionsSet);
    }

    public void addListener(ServiceManager.Listener listener, Executor executor) {
        manager.addListener(listener, executor);
    }

    public void addListener(ServiceManager.Listener listener) {
        manager.addListener(listener);
    }

    @CanIgnoreReturnValue
    public ServiceManager startAsync() {
        return manager.startAsync();
    }

    public void awaitHealthy() {
        manager.awaitHealthy();
    }

    public void awaitHealthy(long timeout, TimeUnit unit) throws TimeoutException {
        manager.awaitHealthy(timeout, unit);
    }

    /**
     * Services are stopped first so channels close before the worker group shuts down. Each
     * stopping connection cancels its pending reconnect and schedules no new one, so the reconnect
     * thread ends on shutdown().
     */
    @CanIgnoreReturnValue
    public ServiceManager stopAsync() {
        manager.stopAsync();
        // Kept so the timed awaitStopped can wait on it; a group passed to fromConfigs is shut
        // down here too.
        workerGroupShutdownFuture = workerGroup.shutdownGracefully();
        reconnectExecService.shutdown();
        return manager;
    }

    /**
     * Waits for the services only, not for the event loop group or the reconnect scheduler.
     */
    public void awaitStopped() {
        manager.awaitStopped();
    }

    /**
     * Needs stopAsync first to set workerGroupShutdownFuture. Each of the three waits gets the
     * full timeout, so the total can reach three times the timeout. An interrupt is reported as
     * TimeoutException with the interrupt status kept.
     */
    public void awaitStopped(long timeout, TimeUnit unit) throws TimeoutException {
        manager.awaitStopped(timeout, unit);
        try {
            if (!workerGroupShutdownFuture.await(timeout, unit)
                    || !reconnectExecService.awaitTermination(timeout, unit)) {
                throw new TimeoutException();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw (TimeoutException) new TimeoutException().initCause(e);
        }
    }

    public boolean isHealthy() {
        return manager.isHealthy();
    }

    public ImmutableMultimap<Service.State, Service> servicesByState() {
        return manager.servicesByState();
    }

    public ImmutableMap<Service, Long> startupTimes() {
        return manager.startupTimes();
    }

    /**
     * Linear search by address; throws IllegalArgumentException when no connection was configured
     * for it.
     */
    public RceConnection getConnection(@Nonnull SocketAddress address) {
        Objects.requireNonNull(address);

        Optional<RceClientConnection> foundConn = connections.stream()
                .filter(conn -> address.equals(conn.getAddress()))
                .findFirst();

        if (!foundConn.isPresent()) {
            throw new IllegalArgumentException(
                    "No client connection for address " + address + " found. " +
                            "Check the calling logic together with the connections config!");
        }
        return foundConn.get();
    }

    /**
     * @return a set of all connections associated with this {@link RceClients} instance.
     * The set is guaranteed to be immutable.
     */
    public ImmutableSet<RceConnection> getConnections() {
        // The map widens each element to the interface type so the result can be typed as a set of
        // RceConnection.
        return connections.stream()
                .map(c -> (RceConnection) c)
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Replaces the global telegram listener on every connection and keeps each connection's
     * current executor, which starts as a direct one.
     */
    public void setGlobalTelegramListener(@Nonnull TelegramListener listener) {
        Objects.requireNonNull(listener);
        connectionsSet.stream()
                .forEach(c -> {
                    c.globalTelegramListener = listener;
                });
    }

    public void setGlobalTelegramListener(@Nonnull TelegramListener listener, @Nonnull Executor executor) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        connectionsSet.stream()
                .forEach(c -> {
                    c.globalTelegramListener = listener;
                    c.globalTelegramListenerExecutor = executor;
                });
    }

    /**
     * Still throws NullPointerException on null even though the parameter is not annotated.
     */
    public void setGlobalStateListener(StateListener listener) {
        Objects.requireNonNull(listener);
        connectionsSet.stream()
                .forEach(c -> {
                    c.globalStateListener = listener;
                });
    }

    public void setGlobalStateListener(StateListener listener, @Nonnull Executor executor) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        connectionsSet.stream()
                .forEach(c -> {
                    c.globalStateListener = listener;
                    c.globalStateListenerExecutor = executor;
                });
    }

    /**
     * Unlike RceConnectionStateListener, each call carries the server address, so one listener can
     * serve all connections.
     */
    public interface StateListener {

        void onConnected(@Nonnull InetSocketAddress serverAddress);

        void onDisconnected(@Nonnull InetSocketAddress serverAddress);
    }

    public interface TelegramListener {

        void onRceTelegramReceived(@Nonnull InetSocketAddress serverAddress, @Nonnull RceTelegramNORM telegram);

    }

    /**
     * Per-server state for the channel handlers, extended with global listeners that fire after
     * the per-config ones; equality is by server address.
     */
    final static class Connection extends AbstractConnection {

        private final InetSocketAddress server;
        private final int myRceId;
        /**
         * A direct executor runs the listener on whichever thread calls the notify method.
         */
        private volatile Executor globalStateListenerExecutor = MoreExecutors.directExecutor();
        private volatile Executor globalTelegramListenerExecutor = MoreExecutors.directExecutor();
        /**
         * No-op defaults let the notify methods call the listeners without null checks.
         */
        private volatile StateListener globalStateListener = new StateListener() {
            @Override
            public void onConnected(@Nonnull InetSocketAddress serverAddress) {
            }

            @Override
            public void onDisconnected(@Nonnull InetSocketAddress serverAddress) {
            }
        };
        private volatile TelegramListener globalTelegramListener = (serverAddress, telegram) -> {

        };

        Connection(InetSocketAddress server,
                   int myRceId,
                   TelegramSendBuffer sendBuffer,
                   RceTelegramListener telegramListener,
                   RceConnectionStateListener stateListener,
                   Executor telegramListenerExecutor,
                   Executor stateListenerExecutor) {

            super(RceClients.MFS_RCE_ID, myRceId, sendBuffer, telegramListener, stateListener,
                    telegramListenerExecutor, stateListenerExecutor);
            this.server = server;
            this.myRceId = myRceId;
        }

        /**
         * Gives each server its own new send buffer and fills unset config values with defaults: a
         * no-op telegram listener, RceServer.NOOP_STATE_LISTENER and direct executors.
         */
        public static Connection from(RceClientConfig config) {
            TelegramSendBuffer sendBuffer = new TelegramSendBuffer();
            return new Connection(config.getServerAddress(),
                    config.getMyRceId(),
                    sendBuffer,
                    config.getTelegramListener() != null ? config.getTelegramListener() : (t) -> {
                    },
                    config.getStateListener() != null ? config.getStateListener() : RceServer.NOOP_STATE_LISTENER,
                    config.getTelegramListenerExecutor() != null ? config.getTelegramListenerExecutor() : MoreExecutors.directExecutor(),
                    config.getStateListenerExecutor() != null ? config.getStateListenerExecutor() : MoreExecutors.directExecutor());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Connection that = (Connection) o;

            return server.equals(that.server);
        }

        @Override
        public int hashCode() {
            return server.hashCode();
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("server", server)
                    .add("myRceId", myRceId)
                    .add("sendBuffer", getSendBuffer())
                    .toString();
        }

        /**
         * The per-config listener is notified through super first, then the global one through its
         * executor.
         */
        @Override
        public void notifyTelegramReceived(RceTelegramNORM tel) {
            super.notifyTelegramReceived(tel);
            globalTelegramListenerExecutor.execute(() -> globalTelegramListener.onRceTelegramReceived(server, tel));
        }

        @Override
        public void notifyConnected(Channel channel) {
            super.notifyConnected(channel);
            globalStateListenerExecutor.execute(() -> globalStateListener.onConnected(server));
        }

        @Override
        public void notifyDisconnected() {
            super.notifyDisconnected();
            globalStateListenerExecutor.execute(() -> globalStateListener.onDisconnected(server));
        }

        @Override
        public int getPort() {
            return -1;
        }

        /**
         * Matches when the channel's remote address equals the server address; a channel with no
         * remote address never matches.
         */
        @Override
        public boolean belongsToChannel(Channel channel) {
            return server.equals(channel.remoteAddress());
        }
    }
}
