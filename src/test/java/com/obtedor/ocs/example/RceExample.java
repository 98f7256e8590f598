package com.obtedor.ocs.example;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obtedor.ocs.RceClientConfig;
import com.obtedor.ocs.RceClients;
import com.obtedor.ocs.RceConnection;
import com.obtedor.ocs.RceConnectionStateListener;
import com.obtedor.ocs.RceServer;
import com.obtedor.ocs.RceServerConfig;
import com.obtedor.ocs.RceServerConnectionId;
import com.obtedor.ocs.telegram.RceMessageString;
import com.obtedor.ocs.telegram.RceTelegramNORM;
import com.obtedor.ocs.test.Util;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Example caller on loopback: an RceServer for RCE 1 and 2 and the RceClients for both, one
 * STRING telegram each way per RCE. Arguments: [port] [text], defaults 47000 and "hello".
 */
public final class RceExample {

    public static void main(String[] args) throws Exception {
        // Argument 0 is the base port; a port that is not a number throws NumberFormatException
        // before anything starts.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47000;
        String text = args.length > 1 ? args[1] : "hello";
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        ImmutableSet.Builder<RceServerConfig> serverConfigs = ImmutableSet.builder();
        for (int rceId = 1; rceId <= 2; rceId++) {
            // Captured by the listener lambdas, so each config's output names its RCE.
            String name = "server, RCE " + rceId + ": ";
            // RCE 1 gets port and RCE 2 gets port + 1: with the default, 47000 and 47001.
            serverConfigs.add(RceServerConfig.builder()
                    .serverAddress(new InetSocketAddress(loopback, port + rceId - 1))
                    .clientAddress(loopback)
                    .clientRceId(rceId)
                    .telegramListener(t -> System.out.println(name + "received " + describe(t)))
                    .stateListener(new RceConnectionStateListener() {
                        @Override
                        public void onConnected() {
                            System.out.println(name + "connected");
                        }

                        @Override
                        public void onDisconnected() {
                            System.out.println(name + "disconnected");
                        }
                    })
                    .build());
        }
        ImmutableSet<RceServerConfig> configs = serverConfigs.build();
        RceServer server = RceServer.fromConfigs(configs);
        server.setGlobalTelegramListener((id, t) -> System.out.println("server, global: " + id + " received " + describe(t)));
        server.setGlobalStateListener(new RceServer.StateListener() {
            @Override
            public void onConnected(@Nonnull RceServerConnectionId id) {
                System.out.println("server, global: " + id + " connected");
            }

            @Override
            public void onDisconnected(@Nonnull RceServerConnectionId id) {
                System.out.println("server, global: " + id + " disconnected");
            }
        });

        // Gives RCE ids 1 and 2 on ports port and port + 1, the same pairs as the server configs.
        ImmutableSet<RceClientConfig> clientConfigs = Util.createClientConfigs(2, loopback, port);
        RceClients clients = RceClients.fromConfigs(clientConfigs);
        clients.setGlobalTelegramListener((addr, t) -> System.out.println("clients, global: from " + addr + " received " + describe(t)));
        clients.setGlobalStateListener(new RceClients.StateListener() {
            @Override
            public void onConnected(@Nonnull InetSocketAddress addr) {
                System.out.println("clients, global: connected to " + addr);
            }

            @Override
            public void onDisconnected(@Nonnull InetSocketAddress addr) {
                System.out.println("clients, global: disconnected from " + addr);
            }
        });

        try {
            // Server first, so the clients' first connect finds a listener.
            server.startAsync().awaitHealthy(10, TimeUnit.SECONDS);
            clients.startAsync();
            // The links themselves are checked separately below by polling isConnected.
            clients.awaitHealthy(10, TimeUnit.SECONDS);

            // Two client connections plus one server connection per config, four in all.
            List<RceConnection> all = new ArrayList<>(clients.getConnections());
            configs.forEach(c -> all.add(server.getConnection(c.getId())));
            long deadline = System.currentTimeMillis() + 10_000;
            // Polls every 50 ms and gives up with IllegalStateException after 10 s.
            while (!all.stream().allMatch(RceConnection::isConnected)) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("not all connections are up after 10 s");
                }
                Thread.sleep(50);
            }

            List<ListenableFuture<Void>> futures = new ArrayList<>();
            for (RceServerConfig c : configs) {
                // Server side: one telegram per config, to that config's RCE id.
                futures.add(send(server.getConnection(c.getId()), text, "server to RCE " + c.getClientRceId()));
            }
            for (RceClientConfig c : clientConfigs) {
                // Client side: one telegram from each RCE to its server address.
                futures.add(send(clients.getConnection(c.getServerAddress()), text,
                        "RCE " + c.getMyRceId() + " to server " + c.getServerAddress()));
            }
            // allAsList fails when any future fails, and get throws TimeoutException if one is
            // still pending after 10 s.
            Futures.allAsList(futures).get(10, TimeUnit.SECONDS);
        } finally {
            // Clients stop before the server, each waiting up to 10 s, and this runs after a
            // failure too.
            clients.stopAsync();
            clients.awaitStopped(10, TimeUnit.SECONDS);
            server.stopAsync();
            server.awaitStopped(10, TimeUnit.SECONDS);
            System.out.println("stopped");
        }
    }

    private static ListenableFuture<Void> send(RceConnection connection, String text, String what) {
        RceMessageString message = new RceMessageString();
        message.setText(text);
        ListenableFuture<Void> future = connection.sendTelegramAsync(message);
        // directExecutor prints on the thread that completes the future; for a server-side send
        // that happens once the RCE's ACK arrives.
        future.addListener(() -> System.out.println(what + ": future completed (ACK received)"),
                MoreExecutors.directExecutor());
        return future;
    }

    private static String describe(RceTelegramNORM telegram) {
        // Text telegrams show their text and source node; any other NORM telegram falls back to
        // toString.
        return telegram instanceof RceMessageString
                ? "'" + ((RceMessageString) telegram).getText() + "' from node " + telegram.getSourceNode()
                : telegram.toString();
    }
}
