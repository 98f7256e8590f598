/*
 * Exercises RceClients, the RCE side of the link, against either a real RceServer or a RawPeer
 * that plays the server over a plain socket. The clients helper builds one config whose per-config
 * listeners and the global listeners all append to shared lists, and it stores the instance in the
 * clients field so the @After method stops it. connect then starts a matching server and waits
 * until both ends report connected. Timing tests measure with System.nanoTime and accept windows
 * around the retry, keep-alive and close delays.
 */
package com.obtedor.ocs;

import static com.obtedor.ocs.RceServerTest.LOOPBACK;
import static com.obtedor.ocs.RceServerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Service;
import com.obtedor.ocs.telegram.RceMessageString;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;
import com.obtedor.ocs.telegram.RceTelegramNORM;
import com.obtedor.ocs.test.Util;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.junit.After;
import org.junit.Test;

public class RceClientsTest {
    /**
     * Assigned only in connect; tests that drive a RawPeer leave it null, which RceServerTest.stop
     * skips.
     */
    private RceServer server;
    private RceClients clients;
    /**
     * Event strings from per-config and global listeners in arrival order; a CopyOnWriteArrayList
     * lets RawPeer.await poll it from the test thread while listeners append.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Filled by the per-config telegram listener only; the global telegram listener adds an event
     * string instead.
     */
    private final List<RceTelegramNORM> received = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        // Stops clients before the server, each with a 10 s limit.
        RceServerTest.stop(clients, server);
    }

    /** Clients for one server address with per-config and global listeners that record events. */
    private RceClients clients(InetSocketAddress address, int myRceId) {
        RceClientConfig config = RceClientConfig.builder()
                .serverAddress(address)
                .myRceId(myRceId)
                .telegramListener(received::add)
                .stateListener(new RceConnectionStateListener() {
                    @Override
                    public void onConnected() {
                        events.add("connected");
                    }

                    @Override
                    public void onDisconnected() {
                        events.add("disconnected");
                    }
                })
                .build();
        // Overwrites the clients field on each call, so the instance a test builds here is the one
        // @After stops.
        clients = RceClients.fromConfigs(ImmutableSet.of(config));
        clients.setGlobalStateListener(new RceClients.StateListener() {
            @Override
            public void onConnected(@Nonnull InetSocketAddress serverAddress) {
                events.add("global connected " + serverAddress.getPort());
            }

            @Override
            public void onDisconnected(@Nonnull InetSocketAddress serverAddress) {
                events.add("global disconnected " + serverAddress.getPort());
            }
        });
        // Records only the server port, so a test can see that the global listener fired apart
        // from the per-config one that fills received.
        clients.setGlobalTelegramListener((serverAddress, t) -> events.add("global received " + serverAddress.getPort()));
        return clients;
    }

    /** Starts a server for RCE 4 on the address, then the clients, and waits until both are connected. */
    private RceServerConfig connect(RceClients rceClients, InetSocketAddress address,
                                    List<RceTelegramNORM> serverReceived) throws Exception {
        // Client RCE id 4 matches the myRceId the tests pass to clients, and LOOPBACK is the
        // address the clients connect from.
        RceServerConfig config = RceServerConfig.builder()
                .serverAddress(address).clientAddress(LOOPBACK).clientRceId(4)
                .telegramListener(serverReceived::add)
                .build();
        server = RceServer.fromConfigs(ImmutableSet.of(config));
        // The server is healthy before the clients start; otherwise a refused first attempt would
        // delay the link by the retry interval measured in the first test.
        server.startAsync().awaitHealthy();
        rceClients.startAsync();
        // Checks both ends, up to 5 s, so a test may send from either side as soon as this
        // returns.
        assertTrue(RawPeer.await(() -> rceClients.getConnection(address).isConnected()
                && server.getConnection(config.getId()).isConnected(), 5000));
        return config;
    }

    /**
     * Elapsed milliseconds since a System.nanoTime reading, which does not jump with wall-clock
     * changes.
     */
    private static long millisSince(long nanoTime) {
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - nanoTime);
    }

    @Test
    public void clientsConnectAndRetryFiveSecondsAfterAFailedConnectOrALostLink() throws Exception {
        // Nothing listens on this port yet, so the clients' first connect is refused.
        int port = RawPeer.freePort();
        clients(new InetSocketAddress(LOOPBACK, port), 4).startAsync();
        long start = System.nanoTime();
        // The listener opens 300 ms after start, well inside the retry wait, so the accept below
        // gets the retried attempt.
        Thread.sleep(300);
        try (ServerSocket listener = new ServerSocket(port, 5, LOOPBACK)) {
            listener.setSoTimeout(8000);
            // accept blocks up to the 8 s socket timeout; the time since start is the retry delay,
            // for example 5000 ms passes the 4500 to 7000 window.
            RawPeer peer = new RawPeer(listener.accept());
            long retry = millisSince(start);
            assertTrue("connected after " + retry, retry > 4500 && retry < 7000);
            // The peer plays the server and sends CON first; the client must answer with its own
            // CON, after which both connected listeners fire.
            peer.send(new RceTelegramCON());
            assertTrue(peer.read() instanceof RceTelegramCON);
            assertTrue(RawPeer.await(() -> events.contains("global connected " + port), 2000));
            assertTrue(events.contains("connected"));

            // Closing the socket is the lost link: both disconnect listeners must fire, and the
            // client must dial again after the same delay, now measured from the close.
            peer.close();
            long lost = System.nanoTime();
            assertTrue(RawPeer.await(() -> events.contains("global disconnected " + port), 2000));
            assertTrue(events.contains("disconnected"));
            // Accepting and closing at once is enough to time the reconnect.
            new RawPeer(listener.accept()).close();
            long reconnect = millisSince(lost);
            assertTrue("reconnected after " + reconnect, reconnect > 4500 && reconnect < 7000);
        }
    }

    @Test
    public void clientsSendStampedTelegramsOnlyAfterStart() throws Exception {
        InetSocketAddress address = new InetSocketAddress(LOOPBACK, RawPeer.freePort());
        RceClients notStarted = clients(address, 4);
        // Sending before startAsync throws IllegalStateException, although getConnection already
        // returns a connection.
        assertThrows(IllegalStateException.class, () -> notStarted.getConnection(address).sendTelegramAsync(text("x")));

        List<RceTelegramNORM> serverReceived = new CopyOnWriteArrayList<>();
        // connect starts the same notStarted instance, which the clients field also holds.
        connect(notStarted, address, serverReceived);
        ListenableFuture<Void> future = clients.getConnection(address).sendTelegramAsync(text("from RCE"));
        // Waits up to 5 s; a pending future fails the test with TimeoutException.
        future.get(5, TimeUnit.SECONDS);
        assertTrue(RawPeer.await(() -> serverReceived.size() == 1, 1000));
        RceMessageString telegram = (RceMessageString) serverReceived.get(0);
        assertEquals("from RCE", telegram.getText());
        // The client stamps its myRceId as source and 240 as both destinations, the node
        // RceServerTest treats as the server itself and rejects as an RCE id.
        assertEquals(4, telegram.getSourceNode());
        assertEquals(240, telegram.getDestinationNode());
        assertEquals(240, telegram.getTelDestination());
    }

    @Test
    public void clientsAckAndDeliverReceivedTelegrams() throws Exception {
        InetSocketAddress address = new InetSocketAddress(LOOPBACK, RawPeer.freePort());
        RceServerConfig config = connect(clients(address, 4), address, new CopyOnWriteArrayList<>());
        // The server's future completes only on the client's ACK, so by now the client has
        // acknowledged the telegram.
        server.getConnection(config.getId()).sendTelegramAsync(text("to RCE")).get(5, TimeUnit.SECONDS);
        // Polls the global event, then reads the text from the per-config list.
        assertTrue(RawPeer.await(() -> events.contains("global received " + address.getPort()), 1000));
        assertEquals("to RCE", ((RceMessageString) received.get(0)).getText());
    }

    @Test
    public void clientSendsKeepAliveAndClosesASilentChannel() throws Exception {
        int port = RawPeer.freePort();
        try (ServerSocket listener = new ServerSocket(port, 5, LOOPBACK)) {
            // The listener exists before the clients start, so their first connect succeeds at
            // once.
            clients(new InetSocketAddress(LOOPBACK, port), 4).startAsync();
            listener.setSoTimeout(5000);
            try (RawPeer peer = new RawPeer(listener.accept())) {
                peer.send(new RceTelegramCON());
                assertTrue(peer.read() instanceof RceTelegramCON);
                // Timing starts after the CON exchange; from here the peer sends nothing.
                long start = System.nanoTime();
                assertTrue(peer.read() instanceof RceTelegramKEEPALIVE);
                long keepAlive = millisSince(start);
                // The client's keep-alive comes after 3 to 5 s of silence from the peer.
                assertTrue("keep-alive after " + keepAlive, keepAlive > 3000 && keepAlive < 5000);
                // read returns null once the client closes the socket; with the peer still silent
                // the close must come 4.5 to 7 s after the CON exchange, and RawPeer's 8 s read
                // timeout turns a missing close into an exception.
                assertNull(peer.read());
                long closed = millisSince(start);
                assertTrue("closed after " + closed, closed > 4500 && closed < 7000);
            }
        }
    }

    @Test
    public void clientsLifecycleStopsWithoutReconnecting() throws Exception {
        InetSocketAddress address = new InetSocketAddress(LOOPBACK, RawPeer.freePort());
        List<String> states = new CopyOnWriteArrayList<>();
        // The ServiceManager listener is added before start so it records healthy.
        clients(address, 4).addListener(RceServerTest.recording(states));
        connect(clients, address, new CopyOnWriteArrayList<>());
        clients.awaitHealthy();
        // The timed form fails the test after 1 s if the service is not healthy.
        clients.awaitHealthy(1, TimeUnit.SECONDS);
        assertTrue(clients.isHealthy());
        // With a single config, exactly one service is RUNNING and one startup time is recorded.
        assertEquals(1, clients.servicesByState().get(Service.State.RUNNING).size());
        assertEquals(1, clients.startupTimes().size());

        long stop = System.nanoTime();
        clients.stopAsync();
        clients.awaitStopped();
        clients.awaitStopped(10, TimeUnit.SECONDS);
        long stopped = millisSince(stop);
        // Stopping must not sit out a retry or keep-alive delay; 4 s is below the 5 s retry
        // interval.
        assertTrue("stopped after " + stopped, stopped < 4000);
        assertFalse(clients.isHealthy());
        // The listener may run after awaitStopped returns, so its entries are polled.
        assertTrue(RawPeer.await(() -> states.toString().equals("[healthy, stopped]"), 1000));
        // Already stopped here, so @After skips it.
        clients = null;
    }

    @Test
    public void clientsLookupAndConfigs() throws Exception {
        // createClientConfigs numbers ports from the base and RCE ids from 1: 3 configs at 47000
        // give ports 47000 to 47002 and ids 1 to 3.
        ImmutableSet<RceClientConfig> configs = Util.createClientConfigs(3, LOOPBACK, 47000);
        assertEquals(ImmutableList.of(47000, 47001, 47002),
                configs.stream().map(c -> c.getServerAddress().getPort()).collect(ImmutableList.toImmutableList()));
        assertEquals(ImmutableList.of(1, 2, 3),
                configs.stream().map(RceClientConfig::getMyRceId).collect(ImmutableList.toImmutableList()));
        assertTrue(Util.createClientConfigs(0, LOOPBACK, 47000).isEmpty());

        // fromConfigs alone, without start, creates one connection per config, each not connected.
        clients = RceClients.fromConfigs(configs);
        assertEquals(3, clients.getConnections().size());
        assertFalse(clients.getConnection(new InetSocketAddress(LOOPBACK, 47002)).isConnected());
        // An address with no config throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> clients.getConnection(new InetSocketAddress(LOOPBACK, 47003)));
        // A client config without server address fails at build with NullPointerException, as does
        // a server config with only a client address.
        assertThrows(NullPointerException.class, () -> RceClientConfig.builder().myRceId(1).build());
        assertThrows(NullPointerException.class, () -> RceServerConfig.builder().clientAddress(LOOPBACK).build());
    }
}
