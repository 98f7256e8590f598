package com.obtedor.ocs;

import static java.nio.charset.StandardCharsets.US_ASCII;

import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;
import com.obtedor.ocs.telegram.RceTelegramResolver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

/**
 * A peer on a plain socket that speaks the framing, for what RceServer or RceClients never do.
 */
public final class RawPeer implements AutoCloseable {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public RawPeer(Socket socket) throws IOException {
        this.socket = socket;
        socket.setSoTimeout(8000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** Connects from the given loopback address, for example 127.0.0.2. */
    public static RawPeer connect(String from, int port) throws IOException {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(InetAddress.getByName(from), 0));
        socket.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        return new RawPeer(socket);
    }

    /** STX, 4 hex digit length, payload with the CRC32 in the header's checksum field, ETX. */
    public static byte[] frame(RceTelegram telegram) {
        String payload = telegram.encode();
        String length = String.format("%04X", payload.length() + 6);
        CRC32 crc = new CRC32();
        crc.update((length + payload.substring(0, 14) + payload.substring(22)).getBytes(US_ASCII));
        return ("\u0002" + length + payload.substring(0, 14) + String.format("%08X", crc.getValue())
                + payload.substring(22) + "\u0003").getBytes(US_ASCII);
    }

    public void send(RceTelegram telegram) throws IOException {
        out.write(frame(telegram));
        out.flush();
    }

    /** Answers the CON that the other side sent first. */
    public void answerCon() throws IOException {
        if (!(read() instanceof RceTelegramCON)) {
            throw new IOException("expected CON");
        }
        RceTelegramCON con = new RceTelegramCON();
        con.setTelSequence(1);
        con.setConSequenceSend(1);
        send(con);
    }

    /** The next telegram, or null when the other side closed the socket. */
    public RceTelegram read() throws IOException {
        int b;
        while ((b = in.read()) != 2) {
            if (b < 0) {
                return null;
            }
        }
        byte[] length = new byte[4];
        in.readFully(length);
        byte[] rest = new byte[Integer.parseInt(new String(length, US_ASCII), 16) - 5];
        in.readFully(rest);
        return RceTelegramResolver.decodeTelegram(new String(rest, 0, rest.length - 1, US_ASCII));
    }

    /** The next telegram that is not a KEEPALIVE, or null on close. */
    public RceTelegram readSkippingKeepAlive() throws IOException {
        RceTelegram telegram;
        do {
            telegram = read();
        } while (telegram instanceof RceTelegramKEEPALIVE);
        return telegram;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /** A port that is free on loopback. */
    public static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return probe.getLocalPort();
        }
    }

    /** Polls every 20 ms until the condition holds; false after the timeout. */
    public static boolean await(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
