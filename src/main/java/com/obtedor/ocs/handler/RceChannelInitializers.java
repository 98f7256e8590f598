/*
 * Builds the Netty pipelines for server and client RCE channels. Both factories wrap Common, which
 * adds logging, telegram encoding and decoding, checksum checks, idle detection with keep-alives,
 * and a front handler that matches the channel to its connection. Server then adds connection
 * state, a CON on activation, telegram writing, rejection of a second channel from the same
 * client, and MDC tagging of reads and writes. Client adds reconnect handling, connection state, a
 * CON echo and telegram writing. The order of addFirst and addLast calls decides which handler
 * sees channelActive first.
 */
package com.obtedor.ocs.handler;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.obtedor.ocs.RceClientConnection;
import com.obtedor.ocs.RceServerConnectionId;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public final class RceChannelInitializers {
    private RceChannelInitializers() {
    }

    /**
     * keepAliveTriggerDelay becomes the writer-idle time and receiveTimeout the reader-idle time,
     * both in seconds.
     */
    public static ChannelHandler server(int keepAliveTriggerDelay, int receiveTimeout, DefaultChannelGroup allChannels,
                                        ImmutableSet<AbstractConnection> connectionSet) {
        return new Server(new Common(keepAliveTriggerDelay, receiveTimeout, connectionSet), allChannels);
    }

    public static ChannelHandler client(Set<RceClientConnection> allConnections, int keepAliveTriggerDelay,
                                        int receiveTimeout, ImmutableSet<AbstractConnection> connectionSet) {
        return new Client(new Common(keepAliveTriggerDelay, receiveTimeout, connectionSet), allConnections);
    }

    /**
     * Adds the handlers shared by client and server: logging, en-/decoding, checksum verification,
     * idle handling and the assignment of the connection to the channel.
     */
    static final class Common extends ChannelInitializer2 {
        private final int keepAliveTriggerDuration;
        private final int receiveTimeout;
        private final ImmutableSet<AbstractConnection> connectionSet;

        Common(int keepAliveTriggerDelay, int receiveTimeout, ImmutableSet<AbstractConnection> connectionSet) {
            this.receiveTimeout = receiveTimeout;
            // Negative delays are rejected; 0 passes, and IdleStateHandler treats 0 as disabled,
            // so no keep-alives are sent. receiveTimeout is not checked.
            Preconditions.checkArgument(keepAliveTriggerDelay >= 0);
            this.keepAliveTriggerDuration = keepAliveTriggerDelay;
            this.connectionSet = connectionSet;
        }

        @Override
        final void initChannel2(Channel ch) {
            // The final addFirst puts the connection lookup ahead of the logging handler. It only
            // passes channelActive on after attaching the connection, so every later handler can
            // read it.
            ch.pipeline()
                    .addLast(new LoggingHandler())
                    .addLast(RceEnDecoding.TelegramEncoder.create())
                    .addLast(new RceEnDecoding.FrameDecoder())
                    .addLast(RceEnDecoding.RceChecksumVerifyHandler.create())
                    .addLast(new RceEnDecoding.TelegramResolverHandler())
                    .addLast(new IdleStateHandler(receiveTimeout, keepAliveTriggerDuration, 0))
                    .addLast(new ChannelInactivityHandler())
                    .addFirst(new AssignConnectionToChannelHandler(connectionSet))
            ;
        }
    }

    static final class Server extends ChannelInitializer2 {
        private final ChannelInitializer2 commonInitializer;
        /**
         * A new provider per initializer; it is passed to each ConnectionStateHandler built for a
         * channel.
         */
        private Provider<Long> secondsTodayProvider = new SecondsTodayProvider();
        private final DefaultChannelGroup allChannels;

        Server(ChannelInitializer2 commonInitializer, DefaultChannelGroup allChannels) {
            this.commonInitializer = commonInitializer;
            this.allChannels = allChannels;
        }

        @Override
        void initChannel2(Channel ch) {
            // Common runs first. The server's later addFirst calls then push the duplicate-client
            // check ahead of the connection lookup, and the MDC reader ahead of that. The
            // resulting head order is: MDC reader, duplicate check, connection lookup, logging,
            // and so on.
            commonInitializer.initChannel2(ch);

            ch.pipeline()
                    .addLast(new ConnectionStateHandler(secondsTodayProvider))
                    .addLast(new SendConTelegramOnActiveHandler())
                    .addLast(new WriteTelegramsHandler())

                    .addFirst(new RejectMultiClientConnections(allChannels))
                    // put a channel identifier into the SSI_LOG_MDC for written and read messages
                    .addLast(new ChannelOutboundHandlerAdapter() {
                        // Each pipeline gets a new anonymous handler, so each cache serves a
                        // single channel.
                        private final CachedChannelToString channelToString = new CachedChannelToString();

                        @Override
                        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                            // MDC is thread-local, so the value stays set on the event-loop thread
                            // after this write returns.
                            MDC.put("SSI_LOG_MDC", channelToString.get(ctx.channel()));
                            ctx.write(msg, promise);
                        }
                    })
                    .addFirst(new ChannelInboundHandlerAdapter() {
                        private final CachedChannelToString channelToString = new CachedChannelToString();

                        @Override
                        public void channelRead(ChannelHandlerContext ctx, Object msg) {
                            // Set before the message travels on, so log lines from later handlers
                            // carry the channel id.
                            MDC.put("SSI_LOG_MDC", channelToString.get(ctx.channel()));
                            ctx.fireChannelRead(msg);
                        }
                    })
            ;
        }
    }

    public static final class ChannelToString {
        public static final ChannelToString INSTANCE = new ChannelToString();

        private ChannelToString() {
        }

        /**
         * Active channels render as "id: <short id>, -<address>" and inactive ones with '!' in
         * place of '-'. Without a remote address only the id is shown.
         */
        public String get(Channel channel) {
            SocketAddress remoteAddr = channel.remoteAddress();
            if (remoteAddr != null) {
                StringBuilder buf = new StringBuilder(96)
                        .append("id: ").append(channel.id().asShortText())
                        .append(", ")
                        .append(channel.isActive() ? '-' : '!')
                        .append(remoteAddr);
                return buf.toString();
            }
            else {
                StringBuilder buf = new StringBuilder(16).append("id: ").append(channel.id().asShortText());
                return buf.toString();
            }
        }
    }

    /**
     * Helper to cache the string of the channel for reuse.
     */
    public final static class CachedChannelToString {
        private final ChannelToString delegate = ChannelToString.INSTANCE;
        private boolean strValActive;
        private String strVal;

        public String get(Channel channel) {
            boolean active = channel.isActive();
            // The string is rebuilt on the first call and whenever the active flag differs from
            // the cached one; otherwise the cached string is returned.
            if (strValActive != active || strVal == null) {
                strVal = delegate.get(channel);
                strValActive = active;
                return strVal;
            }
            else {
                return strVal;
            }
        }
    }

    static final class Client extends ChannelInitializer2 {
        private final ChannelInitializer2 commonInitializer;
        private final Set<RceClientConnection> allConnections;
        private Provider<Long> secondsTodayProvider = new SecondsTodayProvider();

        Client(ChannelInitializer2 commonInitializer, Set<RceClientConnection> allConnections) {
            this.commonInitializer = commonInitializer;
            this.allConnections = allConnections;
        }

        @Override
        final void initChannel2(Channel ch) {
            // Common runs first. The client handlers are appended after it, with the reconnect
            // handler ahead of the connection state.
            commonInitializer.initChannel2(ch);

            ch.pipeline()
                    .addLast(new RceClientConnection.ReconnectHandler(allConnections))
                    .addLast(new ConnectionStateHandler(secondsTodayProvider))
                    .addLast(new EchoConTelegramHandler())
                    .addLast(new WriteTelegramsHandler());
        }
    }

    /**
     * Seconds since local midnight; at 01:02:03 it returns 3723.
     */
    static final class SecondsTodayProvider implements Provider<Long> {
        @Override
        public Long get() {
            LocalDateTime midnight = LocalDate.now().atStartOfDay();
            Duration duration = Duration.between(midnight, LocalDateTime.now());
            return duration.getSeconds();
        }
    }

    /**
     * Picks the one connection for a newly active channel and attaches it; the initializer creates
     * a new instance for each channel.
     */
    static class AssignConnectionToChannelHandler extends ChannelInboundHandlerAdapter {
        private static final Logger LOG = LoggerFactory.getLogger(AssignConnectionToChannelHandler.class);
        private final ImmutableSet<AbstractConnection> connectionSet;

        AssignConnectionToChannelHandler(ImmutableSet<AbstractConnection> connectionSet) {
            this.connectionSet = connectionSet;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // if all ports are non-negative and unique, match the connection by the local port of the channel.
            // otherwise ask each connection whether it belongs to the channel.
            Set<Integer> ports = connectionSet.stream().map(AbstractConnection::getPort).collect(Collectors.toSet());
            // Unique only if no two connections share a port: ports 5000 and 5001 for two
            // connections give a set of size 2, but 5000 twice gives size 1. An empty connection
            // set counts as unique.
            boolean isPortsUnique = ports.size() == connectionSet.size();
            // A single negative port switches every connection to the belongsToChannel check.
            boolean isServerChannelHandler = ports.stream().noneMatch(port -> port < 0);

            List<AbstractConnection> found = connectionSet.stream().filter(connection -> {
                if (isServerChannelHandler && isPortsUnique) {
                    // The channel's local address is cast to InetSocketAddress to read the port it
                    // was accepted on.
                    return connection.getPort() == ((InetSocketAddress) ctx.channel().localAddress()).getPort();
                }
                else {
                    return connection.belongsToChannel(ctx.channel());
                }
            }).collect(Collectors.toList());

            // With no match the channel is closed and channelActive goes no further, so later
            // handlers never see it active.
            if (found.isEmpty()) {
                LOG.error("No connection found for channel L:{}, R:{}. Client or server are wrongly " +
                                "configured.",
                        ctx.channel().localAddress(), ctx.channel().remoteAddress());
                ctx.close();
                return;
            }

            // Two or more matches also close the channel, so a channel is never bound to more than
            // one connection.
            if (found.size() > 1) {
                LOG.error("Found too many connections ({}) matching for channel L:{}, R:{}. Client or server " +
                                "are wrongly configured.",
                        found.size(), ctx.channel().localAddress(), ctx.channel().remoteAddress());
                ctx.close();
                return;
            }

            // Attached before channelActive is passed on, so later handlers can read it through
            // getConnection.
            ChannelUtil.attachConnection(ctx.channel(), found.get(0));

            ctx.fireChannelActive();
        }
    }

    @ChannelHandler.Sharable
    static class RejectMultiClientConnections extends ChannelInboundHandlerAdapter {
        private static final Logger LOG = LoggerFactory.getLogger(RejectMultiClientConnections.class);

        private final DefaultChannelGroup allChannels;

        RejectMultiClientConnections(DefaultChannelGroup allChannels) {
            this.allChannels = allChannels;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // If a channel from the same client is already in the group, the new channel is closed
            // and the existing one is kept. A DefaultChannelGroup drops closed channels by itself,
            // so a client can connect again after its previous channel is gone.
            // Check and add run under the group's lock, as channels arrive on several event loops.
            synchronized (allChannels) {
                // RceServerConnectionId.areChannelsFromSameClient decides whether two channels
                // come from the same client.
                if (allChannels.stream().anyMatch(c -> RceServerConnectionId.areChannelsFromSameClient(c, ctx.channel()))) {
                    LOG.warn("there is already an existing connection for client {}. reject", ctx.channel()
                            .remoteAddress());
                    ctx.close();
                    return;
                }
                // Only accepted channels join the group; a rejected one never enters it.
                allChannels.add(ctx.channel());
            }

            // channelActive is passed on only for accepted channels.
            ctx.fireChannelActive();
        }
    }

}
