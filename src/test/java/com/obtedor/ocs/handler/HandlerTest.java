package com.obtedor.ocs.handler;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Bytes;
import com.google.common.util.concurrent.ListenableFuture;
import com.obtedor.ocs.RawPeer;
import com.obtedor.ocs.telegram.RceMessageString;
import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramACK;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;
import com.obtedor.ocs.telegram.RceTelegramNOACK;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HandlerTest {

    /** A connection as the client side has it: partner 240, own id 4; it records what it receives. */
    private static final class TestConnection extends AbstractConnection {
        final List<RceTelegramNORM> received = new ArrayList<>();

        TestConnection() {
            super(240, 4, new TelegramSendBuffer());
        }

        @Override
        public int getPort() {
            return -1;
        }

        @Override
        public boolean belongsToChannel(Channel channel) {
            return true;
        }

        @Override
        public void notifyTelegramReceived(RceTelegramNORM tel) {
            received.add(tel);
        }
    }

    private static EmbeddedChannel decoding() {
        return new EmbeddedChannel(new RceEnDecoding.FrameDecoder(), RceEnDecoding.RceChecksumVerifyHandler.create(),
                new RceEnDecoding.TelegramResolverHandler());
    }

    private static RceMessageString text(String text, int sequence) {
        RceMessageString message = new RceMessageString();
        message.setText(text);
        message.setTelSequence(sequence);
        return message;
    }

    @Test
    public void framesCarryLengthAndCrc32AndDecodeBack() {
        EmbeddedChannel encoder = new EmbeddedChannel(RceEnDecoding.TelegramEncoder.create());
        RceMessageString telegram = text("framed", 12);
        encoder.writeOutbound(telegram);
        ByteBuf frame = encoder.readOutbound();
        byte[] bytes = ByteBufUtil.getBytes(frame);
        frame.release();
        assertArrayEquals(RawPeer.frame(telegram), bytes);
        assertEquals(2, bytes[0]);
        assertEquals(3, bytes[bytes.length - 1]);
        assertEquals(bytes.length, Integer.parseInt(new String(bytes, 1, 4, US_ASCII), 16));

        EmbeddedChannel decoder = decoding();
        byte[] two = Bytes.concat("noise".getBytes(US_ASCII), bytes, RawPeer.frame(text("second", 13)));
        decoder.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(two, 0, 9)));
        assertNull(decoder.readInbound());
        decoder.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(two, 9, 40)));
        decoder.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(two, 40, two.length)));
        assertEquals("framed", ((RceMessageString) decoder.readInbound()).getText());
        assertEquals("second", ((RceMessageString) decoder.readInbound()).getText());
    }

    @Test
    public void badFramesAreDroppedAndTheNextFrameStillDecodes() {
        EmbeddedChannel decoder = decoding();
        byte[] good = RawPeer.frame(text("good", 1));

        byte[] wrongChecksum = good.clone();
        wrongChecksum[20] = (byte) (wrongChecksum[20] == '0' ? '1' : '0');
        decoder.writeInbound(Unpooled.wrappedBuffer(wrongChecksum));
        decoder.writeInbound(Unpooled.wrappedBuffer("\u0002000A1234\u0003".getBytes(US_ASCII)));
        assertNull(decoder.readInbound());

        byte[] wrongEnd = good.clone();
        wrongEnd[wrongEnd.length - 1] = 4;
        assertThrows(DecoderException.class, () -> decoder.writeInbound(Unpooled.wrappedBuffer(wrongEnd)));
        decoder.writeInbound(Unpooled.wrappedBuffer(good));
        assertEquals("good", ((RceMessageString) decoder.readInbound()).getText());

        assertThrows(DecoderException.class,
                () -> decoder.writeInbound(Unpooled.wrappedBuffer("\u0002xyz!".getBytes(US_ASCII))));
        decoder.writeInbound(Unpooled.wrappedBuffer(good));
        assertEquals("good", ((RceMessageString) decoder.readInbound()).getText());
    }

    @Test
    public void connectionStateTakesOnlyConUntilConnectedThenAcksNorm() {
        TestConnection connection = new TestConnection();
        ConnectionStateHandler state = new ConnectionStateHandler(() -> 0L);
        EmbeddedChannel channel = new EmbeddedChannel(
                new RceChannelInitializers.AssignConnectionToChannelHandler(ImmutableSet.of(connection)),
                state, new EchoConTelegramHandler(), new WriteTelegramsHandler());

        channel.writeInbound(text("early", 1));
        channel.writeInbound(new RceTelegramKEEPALIVE());
        assertNull(channel.readOutbound());
        assertFalse(ChannelUtil.isConnected(channel));

        RceTelegramCON con = new RceTelegramCON();
        con.setConSequenceSend(300);
        channel.writeInbound(con);
        assertTrue(ChannelUtil.isConnected(channel));
        assertEquals(300, state.getSeqReceive());
        RceTelegramCON echo = channel.readOutbound();
        assertEquals(240, echo.getTelDestination());

        RceMessageString other = text("other", 7);
        other.setTelDestination(5);
        channel.writeInbound(other);
        RceTelegram noAck = channel.readOutbound();
        assertTrue(noAck instanceof RceTelegramNOACK);
        assertEquals(7, noAck.getTelSequence());

        RceMessageString mine = text("mine", 8);
        mine.setTelDestination(4);
        channel.writeInbound(mine);
        RceTelegramACK ack = channel.readOutbound();
        assertEquals(8, ack.getTelSequence());
        assertEquals(240, ack.getTelDestination());
        assertEquals(Arrays.asList(mine), connection.received);
        assertEquals(301, state.getSeqReceive());
    }

    @Test
    public void sendBufferWrapsSequencesAndAcksCumulatively() {
        TestConnection connection = new TestConnection();
        TelegramSendBuffer buffer = connection.getSendBuffer();
        EmbeddedChannel channel = new EmbeddedChannel(
                new RceChannelInitializers.AssignConnectionToChannelHandler(ImmutableSet.of(connection)),
                new WriteTelegramsHandler());
        buffer.seqNum = TelegramSendBuffer.MAX_SEQ_NUM - 1;
        List<ListenableFuture<Void>> futures = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            futures.add(buffer.addTelegram(text("t" + i, 0)));
        }
        ChannelUtil.triggerWriteUnsentTelegrams(channel);
        int[] sequences = new int[4];
        for (int i = 0; i < 4; i++) {
            sequences[i] = ((RceTelegram) channel.readOutbound()).getTelSequence();
        }
        assertArrayEquals(new int[] {65534, 65535, 1, 2}, sequences);
        ChannelUtil.triggerWriteUnsentTelegrams(channel);
        assertNull("written telegrams are not written again", channel.readOutbound());

        buffer.ackTelegram(3);
        assertEquals(4, buffer.size());
        buffer.ackTelegram(1);
        assertTrue(futures.get(0).isDone() && futures.get(1).isDone() && futures.get(2).isDone());
        assertFalse(futures.get(3).isDone());
        assertEquals(1, buffer.ackPendingCount());
        assertThrows(IllegalArgumentException.class, () -> buffer.ackTelegram(0));
    }

    @Test
    public void idleEventsSendKeepAliveOrClose() {
        TestConnection connection = new TestConnection();
        EmbeddedChannel channel = new EmbeddedChannel(
                new RceChannelInitializers.AssignConnectionToChannelHandler(ImmutableSet.of(connection)),
                new ChannelInactivityHandler());
        channel.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT);
        RceTelegramKEEPALIVE keepAlive = channel.readOutbound();
        assertEquals(240, keepAlive.getTelDestination());
        assertEquals(0, keepAlive.getTelSequence());
        assertTrue(channel.isOpen());
        channel.pipeline().fireUserEventTriggered(IdleStateEvent.READER_IDLE_STATE_EVENT);
        assertFalse(channel.isOpen());
    }
}
