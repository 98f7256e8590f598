/*
 * Exercises RceServer, which listens for RCEs, using real RceClients or a RawPeer that connects
 * from a chosen loopback address and speaks the framing by hand. config builds a server config
 * whose per-config listeners, run on a given executor, append to events and received; startServer
 * adds global listeners that record the bound port, then starts the server and waits until it is
 * healthy. The static LOOPBACK, stop, text, norm and recording helpers are shared with
 * RceClientsTest, and stop in @After shuts down whichever of clients and server a test left set.
 */
package com.obtedor.ocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.google.common.util.concurrent.ServiceManager;
import com.obtedor.ocs.telegram.RceMessageString;
import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramACK;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;
import com.obtedor.ocs.telegram.RceTelegramNOACK;
import com.obtedor.ocs.telegram.RceTelegramNORM;
import com.obtedor.ocs.test.Util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Test;

public class RceServerTest {
    /**
     * Used as bind address for servers and as client address in RceClientsTest.
     */
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private RceServer server;
    private RceClients clients;
    /**
     * Package-private CopyOnWriteArrayLists, so RawPeer.await can poll them from the test thread
     * while listeners append.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final List<RceTelegramNORM> received = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        stop(clients, server);
    }

    /**
     * Clients stop before the server; null skips a side that a test never created or stopped
     * itself.
     */
    static void stop(RceClients clients, RceServer server) throws Exception {
        if (clients != null) {
            clients.stopAsync();
            clients.awaitStopped(10, TimeUnit.SECONDS);
        }
        if (server != null) {
            server.stopAsync();
            server.awaitStopped(10, TimeUnit.SECONDS);
        }
    }

    /**
     * Only the text is set; the sending side fills source, destinations and sequence, as the
     * stamping tests check.
     */
    static RceMessageString text(String text) {
        RceMessageString message = new RceMessageString();
        message.setText(text);
        return message;
    }

    /** A config whose listeners record into events and received, on the given executor. */
    RceServerConfig config(int port, String clientIp, int rceId, Executor executor) throws Exception {
        // clientIp is the address the RCE must connect from; both listeners run on executor, which
        // lets one test count dispatches.
        return RceServerConfig.builder()
                .serverAddress(new InetSocketAddress(LOOPBACK, port))
                .clientAddress(InetAddress.getByName(clientIp))
                .clientRceId(rceId)
                .telegramListener(received::add, executor)
                .stateListener(new RceConnectionStateListener() {
                    @Override
                    public void onConnected() {
                        events.add("connected " + rceId);
                    }

                    @Override
                    public void onDisconnected() {
                        events.add("disconnected " + rceId);
                    }
                }, executor)
                .build();
    }

    RceServer startServer(RceServerConfig... configs) {
        server = RceServer.fromConfigs(ImmutableSet.copyOf(configs));
        // Global listeners are set before startAsync, so they also see the first connect; each
        // records the bind port, which all configs on one port share.
        server.setGlobalStateListener(new RceServer.StateListener() {
            @Override
            public void onConnected(@Nonnull RceServerConnectionId id) {
                events.add("global connected " + id.getBindAddress().getPort());
            }

            @Override
            public void onDisconnected(@Nonnull RceServerConnectionId id) {
                events.add("global disconnected " + id.getBindAddress().getPort());
            }
        });
        server.setGlobalTelegramListener((id, t) -> events.add("global received " + id.getBindAddress().getPort()));
        // A bind failure shows up here as IllegalStateException, as serverLifecycle checks.
        server.startAsync().awaitHealthy();
        return server;
    }

    @Test
    public void serverAcceptsRceAndReportsItsState() throws Exception {
        int port = RawPeer.freePort();
        // Runnable::run runs listeners on the thread that dispatches them.
        RceServerConfig config = config(port, "127.0.0.1", 1, Runnable::run);
        startServer(config);
        RceConnection connection = server.getConnection(config.getId());
        // The connection exists as soon as the server is created from its config and stays
        // unconnected until an RCE completes the CON exchange.
        assertFalse(connection.isConnected());

        // One client config: RCE id 1 connecting to this port, matching the server config.
        clients = RceClients.fromConfigs(Util.createClientConfigs(1, LOOPBACK, port));
        clients.startAsync();
        assertTrue(RawPeer.await(connection::isConnected, 5000));
        assertTrue(RawPeer.await(() -> events.contains("global connected " + port), 1000));
        assertTrue(events.contains("connected 1"));

        // Stopping the clients closes the link, which the server must report through both
        // listeners.
        clients.stopAsync().awaitStopped(5, TimeUnit.SECONDS);
        assertTrue(RawPeer.await(() -> events.contains("global disconnected " + port), 5000));
        assertTrue(events.contains("disconnected 1"));
        assertFalse(connection.isConnected());
    }

    @Test
    public void configsOnOnePortAreToldApartByClientIp() throws Exception {
        int port = RawPeer.freePort();
        // Both configs share one port and differ only in client IP and RCE id.
        RceServerConfig first = config(port, "127.0.0.1", 8, Runnable::run);
        RceServerConfig second = config(port, "127.0.0.2", 9, Runnable::run);
        startServer(first, second);

        try (RawPeer peer = RawPeer.connect("127.0.0.2", port)) {
            // The server sends CON first, addressed to the RCE id of the config whose client IP
            // matches the peer, here 9.
            RceTelegramCON con = (RceTelegramCON) peer.read();
            assertEquals(9, con.getTelDestination());
            try (RawPeer again = RawPeer.connect("127.0.0.2", port);
                 RawPeer stranger = RawPeer.connect("127.0.0.3", port)) {
                // A second channel from an IP that already has one, and a channel from an IP with
                // no config, are closed: read sees end of stream and returns null.
                assertNull("second channel of one client is closed", again.read());
                assertNull("channel of no config is closed", stranger.read());
            }
            // Only after the peer's own CON does the server count the connection as up.
            peer.send(new RceTelegramCON());
            assertTrue(RawPeer.await(() -> server.getConnection(second.getId()).isConnected(), 5000));
            assertFalse(server.getConnection(first.getId()).isConnected());
            // Exactly two events, per-config before global, and none for the closed channels or
            // for config 8.
            assertTrue(RawPeer.await(() -> events.toString().equals("[connected 9, global connected " + port + "]"), 1000));
        }
    }

    @Test
    public void serverSendsStampedTelegramsOnceTheRceConnects() throws Exception {
        int port = RawPeer.freePort();
        RceServerConfig config = config(port, "127.0.0.1", 7, Runnable::run);
        startServer(config);
        // Sent before any RCE connects; the telegram waits and the future stays pending.
        ListenableFuture<Void> future = server.getConnection(config.getId()).sendTelegramAsync(text("queued"));

        try (RawPeer peer = RawPeer.connect("127.0.0.1", port)) {
            // answerCon reads the server's CON and answers with sequence 1.
            peer.answerCon();
            // Keep-alives may arrive before the queued telegram, so they are skipped.
            RceMessageString telegram = (RceMessageString) peer.readSkippingKeepAlive();
            assertEquals("queued", telegram.getText());
            // The server stamps 240 as source and the config's RCE id 7 as both destinations, and
            // this first telegram gets sequence 1.
            assertEquals(240, telegram.getSourceNode());
            assertEquals(7, telegram.getDestinationNode());
            assertEquals(7, telegram.getTelDestination());
            assertEquals(1, telegram.getTelSequence());
            // The future completes only after an ACK carrying the telegram's sequence.
            assertFalse(future.isDone());
            RceTelegramACK ack = new RceTelegramACK();
            ack.setTelSequence(telegram.getTelSequence());
            peer.send(ack);
            future.get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void serverAcksTelegramsForItselfOnlyAfterCon() throws Exception {
        int port = RawPeer.freePort();
        AtomicInteger executed = new AtomicInteger();
        // Counts each listener dispatch that goes through this executor, then runs it inline.
        Executor executor = command -> {
            executed.incrementAndGet();
            command.run();
        };
        RceServerConfig config = config(port, "127.0.0.1", 3, executor);
        startServer(config);
        // Replaces the global telegram listener from startServer with one on the counting
        // executor; the global state listener stays without it.
        server.setGlobalTelegramListener((id, t) -> events.add("global received " + id), executor);

        try (RawPeer peer = RawPeer.connect("127.0.0.1", port)) {
            // Sent before the CON exchange: no reply to it arrives before the NOACK below, and it
            // is not delivered, since received ends with one entry.
            peer.send(norm(240, 4));
            peer.answerCon();
            // Destination 5 is not the server's node 240, so the server answers NOACK with the
            // same sequence.
            peer.send(norm(5, 5));
            RceTelegram noAck = peer.readSkippingKeepAlive();
            assertTrue(noAck instanceof RceTelegramNOACK);
            assertEquals(5, noAck.getTelSequence());
            // Addressed to 240, the server itself: answered by an ACK with the same sequence and
            // destination RCE 3, then delivered to the listeners.
            peer.send(norm(240, 6));
            RceTelegram ack = peer.readSkippingKeepAlive();
            assertTrue(ack instanceof RceTelegramACK);
            assertEquals(6, ack.getTelSequence());
            assertEquals(3, ack.getTelDestination());
            assertTrue(RawPeer.await(() -> events.contains("global received " + config.getId()), 1000));
            assertEquals(1, received.size());
            assertEquals(6, received.get(0).getTelSequence());
            // One connected event, one telegram and one global telegram give three dispatches.
            assertEquals("state listener, telegram listener, global telegram listener", 3, executed.get());
        }
    }

    /**
     * Source node 3 matches the RCE id of the config in the test that uses it; the destination
     * goes into both destination fields.
     */
    static RceMessageString norm(int destination, int sequence) {
        RceMessageString telegram = text("to " + destination);
        telegram.setTelDestination(destination);
        telegram.setDestinationNode(destination);
        telegram.setSourceNode(3);
        telegram.setTelSequence(sequence);
        return telegram;
    }

    @Test
    public void serverSendsKeepAliveAndClosesASilentChannel() throws Exception {
        int port = RawPeer.freePort();
        startServer(config(port, "127.0.0.1", 1, Runnable::run));
        try (RawPeer peer = RawPeer.connect("127.0.0.1", port)) {
            peer.answerCon();
            long start = System.nanoTime();
            // The server's first keep-alive comes 1.5 to 3.5 s after the CON exchange, earlier
            // than the client's 3 to 5 s window.
            assertTrue(peer.read() instanceof RceTelegramKEEPALIVE);
            long keepAlive = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertTrue("keep-alive after " + keepAlive, keepAlive > 1500 && keepAlive < 3500);
            // The peer never answers, so a second keep-alive follows, then the server closes the
            // socket 4.5 to 7 s after the CON.
            assertTrue(peer.read() instanceof RceTelegramKEEPALIVE);
            assertNull(peer.read());
            long closed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
            assertTrue("closed after " + closed, closed > 4500 && closed < 7000);
        }
    }

    /** A ServiceManager listener that records healthy and stopped. */
    static ServiceManager.Listener recording(List<String> states) {
        return new ServiceManager.Listener() {
            @Override
            public void healthy() {
                states.add("healthy");
            }

            @Override
            public void stopped() {
                states.add("stopped");
            }
        };
    }

    @Test
    public void serverLifecycle() throws Exception {
        int port = RawPeer.freePort();
        server = RceServer.fromConfigs(ImmutableSet.of(config(port, "127.0.0.1", 1, Runnable::run)));
        List<String> states = new CopyOnWriteArrayList<>();
        server.addListener(recording(states));
        // The timed form throws TimeoutException after 5 s.
        server.startAsync().awaitHealthy(5, TimeUnit.SECONDS);
        assertTrue(server.isHealthy());
        assertEquals(1, server.servicesByState().get(Service.State.RUNNING).size());
        assertEquals(1, server.startupTimes().size());

        // Same port, another client IP, but a separate RceServer: it cannot bind the port the
        // first one holds, so its single service fails.
        RceServer busy = RceServer.fromConfigs(ImmutableSet.of(config(port, "127.0.0.2", 2, Runnable::run)));
        busy.startAsync();
        // awaitHealthy throws IllegalStateException once a service has failed.
        assertThrows(IllegalStateException.class, busy::awaitHealthy);
        assertEquals(1, busy.servicesByState().get(Service.State.FAILED).size());
        // A failed instance must still stop within the timeout.
        busy.stopAsync().awaitStopped(5, TimeUnit.SECONDS);

        server.stopAsync().awaitStopped();
        server.awaitStopped(5, TimeUnit.SECONDS);
        assertFalse(server.isHealthy());
        assertTrue(RawPeer.await(() -> states.toString().equals("[healthy, stopped]"), 1000));
        // Binding the port again shows that the stopped server closed its listening socket.
        try (ServerSocket again = new ServerSocket(port, 1, LOOPBACK)) {
            assertEquals("port released", port, again.getLocalPort());
        }
        // Keeps @After from stopping it a second time.
        server = null;
    }

    @Test
    public void serverLookupAndRceIdRange() throws Exception {
        // Port 47999 is never bound because this server is not started; 239 is accepted as RCE id.
        RceServerConfig config = config(47999, "127.0.0.1", 239, Runnable::run);
        server = RceServer.fromConfigs(ImmutableSet.of(config));
        assertFalse(server.getConnection(config.getId()).isConnected());
        // An id with the right port but another client IP has no config and throws.
        assertThrows(IllegalArgumentException.class, () -> server.getConnection(
                new RceServerConnectionId(new InetSocketAddress(LOOPBACK, 47999), InetAddress.getByName("127.0.0.2"))));
        // 0 and 240, on either side of the accepted ids, throw at fromConfigs before any socket
        // opens.
        for (int id : new int[] {0, 240}) {
            assertThrows(IllegalArgumentException.class,
                    () -> RceServer.fromConfigs(ImmutableSet.of(config(47999, "127.0.0.1", id, Runnable::run))));
        }
    }
}
