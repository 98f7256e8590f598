/*
 * Runs a TCP server for RCE telegram connections on Netty, with one listening socket per distinct
 * server address and one Connection per configured client. fromConfigs turns each config into a
 * Connection that shares one channel group, wraps each distinct bind address in an RceServerSocket
 * service, and hands all sockets to a Guava ServiceManager. The start, wait and health methods
 * delegate to that manager. The shared bootstrap's child initializer receives the connection set
 * and a group of all accepted channels. stopAsync stops the sockets and then the Netty groups and
 * the channel group executor, and awaitStopped waits on all of them.
 */
package com.obtedor.ocs;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.obtedor.ocs.handler.AbstractConnection;
import com.obtedor.ocs.handler.ChannelUtil;
import com.obtedor.ocs.handler.RceChannelInitializers;
import com.obtedor.ocs.handler.TelegramSendBuffer;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.DefaultEventExecutor;
import io.netty.util.concurrent.EventExecutor;
import io.netty.util.concurrent.Future;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

import org.slf4j.MDC;

public final class RceServer {

    /**
     * Accepts incoming connections for every server socket; stopAsync shuts it down whether it was
     * created here or passed in by the caller.
     */
    private final EventLoopGroup acceptorGroup;
    /**
     * Runs I/O for the accepted client channels of all server sockets.
     */
    private final EventLoopGroup clientGroup;
    /**
     * Single executor behind both channel groups built in fromConfigs; stopAsync shuts it down
     * together with the event loop groups.
     */
    private final EventExecutor channelGroupExecutor;
    private final ServiceManager manager;
    /**
     * One Connection per config, fixed at construction; getConnection and the global listener
     * setters scan this set.
     */
    private final ImmutableSet<Connection> connections;

    /**
     * Termination futures stay null until stopAsync assigns them; the timed awaitStopped reads
     * them.
     */
    private Future<?> bossGroupShutdown;
    private Future<?> workerGroupShutdown;
    private Future<?> channelGroupExecutorShutdown;

    private RceServer(ServiceManager manager,
                      EventLoopGroup acceptorGroup,
                      EventLoopGroup clientGroup,
                      EventExecutor channelGroupExecutor,
                      ImmutableSet<Connection> connections) {
        this.manager = manager;
        this.acceptorGroup = acceptorGroup;
        this.clientGroup = clientGroup;
        this.channelGroupExecutor = channelGroupExecutor;
        this.connections = connections;
    }

    /**
     * Create the server using default Netty event loops.
     * @see #fromConfigs(ImmutableSet, EventLoopGroup, EventLoopGroup)
     */
    public static RceServer fromConfigs(ImmutableSet<RceServerConfig> configs) {
        // Both groups are created here and owned by the server, so stopAsync shuts them down.
        return fromConfigs(configs, new NioEventLoopGroup(), new NioEventLoopGroup());
    }

    /**
     * Creates an RCE server supporting one or multiple socket connections, one server socket per distinct
     * server address.
     *
     * @param configs RCE server configurations
     * @param acceptorGroup event loop group listening and accepting new client connections
     * @param clientGroup event loop group processing data from accepted client connections
     */
    public static RceServer fromConfigs(ImmutableSet<RceServerConfig> configs,
                                        EventLoopGroup acceptorGroup, EventLoopGroup clientGroup) {

        // One bootstrap is shared by every server socket, so all sockets get the same groups,
        // child handler and options configured below.
        ServerBootstrap bootstrap = new ServerBootstrap();

        // The event executor to handle channel group operations such as add/remove/close
        DefaultEventExecutor channelGroupExecutor = new DefaultEventExecutor();

        // DefaultChannelGroup automatically remove closed channels from itself
        // OTHERWISE even if a channel is closed we still remember it ... and we have memory-leak
        DefaultChannelGroup connectedChannels = new DefaultChannelGroup(channelGroupExecutor);

        // Group of all accepted channels
        DefaultChannelGroup allChannels       = new DefaultChannelGroup(channelGroupExecutor);

        // Connections instances, from configuration instances
        ImmutableSet.Builder<Connection> connectionsBuilder = ImmutableSet.builder();

        // The server sockets handling the binding & closing of binding the port.
        HashSet<RceServerSocket> serverSockets = new HashSet<>();

        // Example: configs (A:5000, c1), (A:5000, c2) and (A:5001, c1) give three connections but
        // only two server sockets, because sockets are deduplicated by bind address and
        // connections are not.
        for (RceServerConfig config : configs) {
            // Creating the connection validates the client RCE id, so a config left with the
            // builder default of 0 makes fromConfigs throw IllegalArgumentException.
            connectionsBuilder.add(Connection.from(config, connectedChannels));
            // Deduplication uses InetSocketAddress equality. The HashSet alone would not merge
            // sockets, because RceServerSocket does not override equals.
            if (!serverSockets.stream().anyMatch(e -> e.getBindAddress().equals(config.getServerAddress()))) {
                RceServerSocket serverSocket = new RceServerSocket(config.getServerAddress(), bootstrap);
                serverSockets.add(serverSocket);
            }
        }

        // The same Connection instances are stored in the server and handed to the child
        // initializer below.
        ImmutableSet<Connection> connectionSet = connectionsBuilder.build();

        // SO_BACKLOG bounds the queue of pending accepts on each listening socket, and
        // SO_KEEPALIVE applies to each accepted client socket. No socket binds before startAsync,
        // so this configuration is complete by then.
        bootstrap.group(acceptorGroup, clientGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(RceChannelInitializers.server(2,5, allChannels, ImmutableSet.copyOf(connectionSet)))
                .option(ChannelOption.SO_BACKLOG, 128)
                .childOption(ChannelOption.SO_KEEPALIVE, true);

        // Each socket is a Guava service, so the bind success or failure of every address is
        // reported through this manager.
        ServiceManager manager = new ServiceManager(ImmutableSet.copyOf(serverSockets));

        return new RceServer(manager, acceptorGroup, clientGroup, channelGroupExecutor, connectionSet);
    }

    /**
     * Service events such as healthy, stopped or failure run on the given executor.
     */
    public void addListener(ServiceManager.Listener listener, Executor executor) {
        manager.addListener(listener, executor);
    }

    /**
     * Without an executor, Guava runs the listener directly on the thread that changes the state.
     */
    public void addListener(ServiceManager.Listener listener) {
        manager.addListener(listener);
    }

    @CanIgnoreReturnValue
    public RceServer startAsync() {
        // Triggers doStart on every RceServerSocket, and each one binds its address asynchronously
        // through the shared bootstrap.
        manager.startAsync();
        return this;
    }

    public void awaitHealthy() {
        // Blocks until every socket is bound; if any bind fails, Guava throws
        // IllegalStateException instead.
        manager.awaitHealthy();
    }

    public void awaitHealthy(long timeout, TimeUnit unit) throws TimeoutException {
        manager.awaitHealthy(timeout, unit);
    }

    @CanIgnoreReturnValue
    public RceServer stopAsync() {
        // Stopping the services closes each bound server channel. The event loops and the channel
        // group executor are then shut down, including groups the caller supplied to fromConfigs.
        manager.stopAsync();

        // Netty Event loop groups stopping
        workerGroupShutdown           = clientGroup.shutdownGracefully();
        bossGroupShutdown             = acceptorGroup.shutdownGracefully();
        channelGroupExecutorShutdown  = channelGroupExecutor.shutdownGracefully();

        return this;
    }

    public void awaitStopped() {
        // Waits only for the socket services, so the Netty groups may still be terminating when
        // this returns.
        manager.awaitStopped();
    }

    /**
     * Must follow stopAsync, because the shutdown futures are assigned only there. Each of the
     * four waits gets the full timeout, so a 2 s timeout can block for up to 8 s. An interrupt is
     * reported as TimeoutException with the interrupt status kept.
     */
    public void awaitStopped(long timeout, TimeUnit unit) throws TimeoutException {
        manager.awaitStopped(timeout, unit);

        try {
            // await returns false when the timeout expires before termination, and that is turned
            // into a TimeoutException naming the group.
            if (!workerGroupShutdown.await(timeout, unit)) {
                throw new TimeoutException("worker group not terminated");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw (TimeoutException) new TimeoutException("is interrupted").initCause(e);
        }

        try {
            if (!bossGroupShutdown.await(timeout, unit)) {
                throw new TimeoutException("boss group not terminated");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw (TimeoutException) new TimeoutException("is interrupted").initCause(e);
        }

        try {
            if (!channelGroupExecutorShutdown.await(timeout, unit)) {
                throw new TimeoutException("channel group executor not terminated");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw (TimeoutException) new TimeoutException("is interrupted").initCause(e);
        }
    }

    /**
     * True only while every socket service is RUNNING.
     */
    public boolean isHealthy() {
        return manager.isHealthy();
    }

    public ImmutableMultimap<Service.State, Service> servicesByState() {
        return manager.servicesByState();
    }

    /**
     * Per Guava, this maps each socket service to the milliseconds it took to start, which here
     * means to bind.
     */
    public ImmutableMap<Service, Long> startupTimes() {
        return manager.startupTimes();
    }

    /**
     *
     * @param id id of the connection to return.
     *
     * @return A connection instance for the given connection id. Never returns null.
     * @throws IllegalArgumentException if a connection for the given ID does not exist in the configured connections
     */
    public @Nonnull RceConnection getConnection(@Nonnull RceServerConnectionId id) {
        // Linear scan; ids compare by bind address and client IP value, so a freshly built id
        // equal to a config's id finds its connection.
        Optional<Connection> foundConn = connections.stream().filter(conn -> conn.id.equals(id)).findFirst();
        if (!foundConn.isPresent()) {
            throw new IllegalArgumentException("No connection for ID " + id + " found.  Check the calling logic together with the connections config!");
        }
        return foundConn.get();
    }

    /**
     * Replaces the listener on every connection but keeps each connection's current executor,
     * which is direct by default.
     */
    public void setGlobalTelegramListener(@Nonnull TelegramListener listener) {
        Objects.requireNonNull(listener);
        connections.stream().forEach(c -> c.globalTelegramListener = listener);
    }

    public void setGlobalTelegramListener(@Nonnull TelegramListener listener,
                                          @Nonnull Executor executor) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        connections.stream().forEach(c -> {
            c.globalTelegramListener = listener;
            c.globalTelegramListenerExecutor = executor;
        });
    }

    /**
     * As with the telegram setter, the executor already in place on each connection is kept.
     */
    public void setGlobalStateListener(StateListener listener) {
        Objects.requireNonNull(listener);
        connections.stream().forEach(c -> c.globalStateListener = listener);
    }

    public void setGlobalStateListener(StateListener listener, @Nonnull Executor executor) {
        Objects.requireNonNull(listener);
        Objects.requireNonNull(executor);
        connections.stream().forEach(c -> {
            c.globalStateListener = listener;
            c.globalStateListenerExecutor = executor;
        });
    }

    /**
     * Per-client connection that queues outgoing telegrams in its own send buffer. It hands
     * received telegrams and state changes to the superclass first, then to the server-wide global
     * listeners along with its id.
     */
    public static final class Connection extends AbstractConnection implements RceConnection {

        private final RceServerConnectionId id;
        /**
         * Channels of all currently connected clients, shared by all connections of the server.
         */
        private final ChannelGroup               connectedChannels;
        /**
         * The global listeners are volatile, so a setter call on any thread is seen by later
         * notifications. The defaults do nothing and run on the calling thread.
         */
        private volatile TelegramListener globalTelegramListener               = (s,t) -> {};
        private volatile Executor         globalTelegramListenerExecutor       = MoreExecutors.directExecutor();
        private volatile StateListener    globalStateListener                  = new StateListener() {
            @Override
            public void onConnected(@Nonnull RceServerConnectionId connectionId) {}
            @Override
            public void onDisconnected(@Nonnull RceServerConnectionId connectionId) {}
        };
        private volatile Executor         globalStateListenerExecutor          = MoreExecutors.directExecutor();


        private Connection(RceServerConnectionId id,
                           TelegramSendBuffer sendBuffer,
                           ChannelGroup connectedChannels,
                           int partnerRceId,
                           int myRceId,
                           RceTelegramListener telegramListener,
                           RceConnectionStateListener stateListener,
                           Executor telegramListenerExecutor,
                           Executor stateListenerExecutor) {
            // Java requires the super call first, so the partner id is validated only after the
            // superclass has it; an invalid id still aborts construction.
            super(partnerRceId, myRceId, sendBuffer, telegramListener, stateListener, telegramListenerExecutor, stateListenerExecutor);
            validateRceId(partnerRceId);
            this.id = id;
            this.connectedChannels = connectedChannels;
        }

        static Connection from(RceServerConfig c, ChannelGroup channels) {
            TelegramSendBuffer sendBuffer = new TelegramSendBuffer();
            // Each connection gets its own send buffer but shares the server's channel group. The
            // server's own RCE id is fixed at 240, just above the 1 to 239 range allowed for the
            // partner. Missing listeners become no-ops, and missing executors run tasks on the
            // notifying thread.
            return new Connection(c.getId(), sendBuffer, channels, c.getClientRceId(), 240,
                    c.getTelegramListener() != null ? c.getTelegramListener() : t -> {},
                    c.getStateListener() != null ? c.getStateListener() : NOOP_STATE_LISTENER,
                    c.getTelegramListenerExecutor() != null ? c.getTelegramListenerExecutor() : Runnable::run,
                    c.getStateListenerExecutor() != null ? c.getStateListenerExecutor() : Runnable::run);
        }

        static void validateRceId(int rceId) {
            Preconditions.checkArgument(rceId > 0 && rceId < 240, "rceId must be between 1 and 239 inclusive");
        }

        @Override
        public int getPort() {
            // Port of the server socket this connection listens on, not the client's port.
            return id.getBindAddress().getPort();
        }

        @Override
        public boolean isConnected() {
            // Scans the group shared by all connections, so the cost grows with the number of
            // connected clients.
            Channel channel = findChannelForThisConnection();
            return channel != null;
        }

        /**
         * Returns the connected channel that AssignConnectionToChannelHandler attached to this
         * connection, or null when there is none.
         */
        private Channel findChannelForThisConnection() {
            // Identity comparison: the channel must carry this exact Connection instance.
            return connectedChannels.stream()
                    .filter(c -> ChannelUtil.getConnection(c) == this)
                    .findAny().orElse(null);
        }

        @Override
        public ListenableFuture<Void> sendTelegramAsync(@Nonnull RceTelegramNORM telegram) {
            // The channel may not exist yet when sending before the client has connected
            setConnParams(telegram);
            Channel channel = findChannelForThisConnection();
            // Without a channel, the log tag falls back to the configured client IP.
            String str = id.getRceAddress().getHostAddress();
            if (channel != null) {
                str = RceChannelInitializers.ChannelToString.INSTANCE.get(channel);
            }
            // The tag is set only around addTelegram so that log output from the buffer carries
            // it, and it is removed afterwards so it does not stay on this thread.
            MDC.put("SSI_LOG_MDC", str);
            ListenableFuture<Void> sendFuture = addTelegram(telegram);
            MDC.remove("SSI_LOG_MDC");
            // Without a channel the telegram is only queued, and no write is triggered here.
            if (channel != null) {
                ChannelUtil.triggerWriteUnsentTelegrams(channel);
            }
            return sendFuture;
        }

        private final ListenableFuture<Void> addTelegram(RceTelegramNORM telegram) {
            return getSendBuffer().addTelegram(telegram);
        }

        private void setConnParams(RceTelegramNORM tel) {
            int partnerRceId = this.getPartnerRceId();
            int myRceId      = this.getMyRceId();

            // This end is the source and the partner is the destination; for example, a partner id
            // of 17 gives source 240 and destination 17.
            setSourceAndDest(tel, myRceId, partnerRceId);
        }

        @Override
        public void notifyTelegramReceived(RceTelegramNORM tel) {
            super.notifyTelegramReceived(tel);
            // Runs after the superclass notification. With the default direct executor, the global
            // listener runs on the thread that delivered the telegram.
            globalTelegramListenerExecutor.execute(() -> globalTelegramListener.onRceTelegramReceived(id, tel));
        }

        @Override
        public void notifyConnected(Channel channel) {
            // The channel joins the shared group before any listener is notified, so it is already
            // in the group when listeners run.
            connectedChannels.add(channel);
            super.notifyConnected(channel);
            globalStateListenerExecutor.execute(() -> globalStateListener.onConnected(id));
        }

        @Override
        public void notifyDisconnected() {
            super.notifyDisconnected();
            globalStateListenerExecutor.execute(() -> globalStateListener.onDisconnected(id));
        }

        @Override
        public boolean belongsToChannel(Channel channel) {
            // Matches by the channel's local address and remote IP, not by any connection attached
            // to the channel.
            return id.belongsToChannel(channel);
        }

    }

    /**
     * Server-wide counterpart of RceConnectionStateListener that also receives the connection id,
     * so one listener can serve all connections.
     */
    public interface StateListener {
        /**
         * This is called whenever the state of the connection identified with
         * the given id is CONNECTED.
         *
         * @param connectionId the id of the connection.
         */
        void onConnected(@Nonnull RceServerConnectionId connectionId);

        /**
         * This is called whenever the state of the connection identified with
         * the given id is DISCONNECTED.
         *
         * @param connectionId the id of the connection.
         */
        void onDisconnected(@Nonnull RceServerConnectionId connectionId);
    }

    /**
     * Server-wide telegram listener that also receives the id of the connection the telegram
     * arrived on.
     */
    public interface TelegramListener {
        void onRceTelegramReceived(@Nonnull RceServerConnectionId connectionId,
                                   @Nonnull RceTelegramNORM telegram);
    }

    /**
     * Default per-connection state listener, used by Connection.from when a config has none.
     */
    public static final RceConnectionStateListener NOOP_STATE_LISTENER = new RceConnectionStateListener() {
        @Override
        public void onConnected() { }

        @Override
        public void onDisconnected() { }
    };
}
