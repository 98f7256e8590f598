/*
 * Per-channel state machine for the RCE link; it keeps mutable fields, so each channel needs its
 * own instance. channelActive resets the state and caches the connection, which must already be
 * attached by an earlier handler. channelRead drops everything until a CON telegram arrives. The
 * first CON marks the channel connected, seeds the receive sequence, fires CON_TELEGRAM_RECEIVED,
 * notifies the connection and triggers the write of buffered telegrams. After that, ACKs release
 * send-buffer entries, and NORMs get an ACK or NOACK reply. channelInactive reports a disconnect
 * only if the link had been connected.
 */
package com.obtedor.ocs.handler;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramACK;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;
import com.obtedor.ocs.telegram.RceTelegramNOACK;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Attribute;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the state of the connection. Until a CON telegram has been received all other telegrams
 * are discarded. Once the RCE connection has been established it accepts ACK and NORM telegrams and
 * passes received NORM telegrams on to the connection.
 * <p>
 * On a received CON telegram it fires {@link Event#CON_TELEGRAM_RECEIVED}.
 */
final class ConnectionStateHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionStateHandler.class);
    /**
     * One ACK instance is reused for every reply; its sequence and destination are overwritten
     * before each write.
     */
    private final RceTelegramACK ackResponse = new RceTelegramACK();
    private final Provider<Long> secondsTodayProvider;

    private boolean isWaitingForConTelegram;
    private Attribute<Boolean> isConnectedAttr;
    private AbstractConnection connection;
    /**
     * Starts at 1 and is reseeded from the partner's CON send sequence; after that it stays in
     * 1..65535.
     */
    private int seqReceive = 1;

    // for counting
    private int receivedAckTelegramCount;
    private int receivedNormTelegramCount;

    enum Event {
        CON_TELEGRAM_RECEIVED
    }

    ConnectionStateHandler(Provider<Long> secondsTodayProvider) {
        this.secondsTodayProvider = secondsTodayProvider;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        isWaitingForConTelegram = true;
        isConnectedAttr = ChannelUtil.attachConnectedAttr(ctx.channel());
        connection = ChannelUtil.getConnection(ctx.channel());
        ctx.fireChannelActive();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object received) {
        // Any message that is not an RceTelegram fails here with IllegalStateException.
        Preconditions.checkState(received instanceof RceTelegram,
                "RCE connection expects to operate on RceTelegram objects but received %s. Indicates a bug in the " +
                        "channel pipeline.", received);

        RceTelegram msg = (RceTelegram) received;

        // Before the CON arrives, every other telegram is logged and dropped, keep-alives
        // included.
        if (isWaitingForConTelegram && !(msg instanceof RceTelegramCON)) {
            LOG.warn("when connecting expect to receive CON telegram but received {}", msg);
            // TODO wait for next telegram or close?
            return;
        }

        // Keep-alives only keep the reader-idle timer from firing and are not passed on.
        if (msg instanceof RceTelegramKEEPALIVE) {
            LOG.trace("swallow received keep-alive telegram {}", msg);
            return;
        }

        // channelActive set this flag to false, so it is non-null here.
        if (isConnectedAttr.get()) {
            if (msg instanceof RceTelegramACK) {
                RceTelegramACK ackTel = (RceTelegramACK) msg;
                LOG.trace("received ACK telegram acknowledges telegram(seq={}) in send buffer", ackTel
                        .getTelSequence());
                receivedAckTelegramCount++;
                connection.ackTelegram(ackTel.getTelSequence());
            }
            else if (msg instanceof RceTelegramNORM) {
                RceTelegramNORM normTel = (RceTelegramNORM) msg;
                // A NORM for another RCE id is answered with NOACK carrying its sequence; it does
                // not advance seqReceive and does not reach the listener.
                if (!connection.hasTelegramValidDestination(normTel)) {
                    LOG.trace("reply with NO ACK because NORM telegram destination {} != my RCE ID {}", normTel
                            .getTelDestination(), connection.getMyRceId());
                    RceTelegramNOACK noAckTel = new RceTelegramNOACK();
                    connection.fillTelegramDestination(noAckTel);
                    noAckTel.setTelSequence(normTel.getTelSequence());
                    ctx.channel().writeAndFlush(noAckTel);
                }
                else {
                    // An accepted NORM advances seqReceive, is acknowledged with its own telegram
                    // sequence, and is then handed to the connection's listener.
                    incrementReceiveSeq();
                    ackResponse.setTelSequence(normTel.getTelSequence());
                    connection.fillTelegramDestination(ackResponse);
                    ctx.channel().writeAndFlush(ackResponse);
                    receivedNormTelegramCount++;
                    connection.notifyTelegramReceived(normTel);
                }
            }
            else {
                LOG.warn("connection is ready to receive NORM telegrams but instead received {}. discard " +
                        "telegram.", msg);
            }
        }
        else {
            // Reached by the first CON telegram since channelActive.
            LOG.info("established RCE connection successfully");

            isConnectedAttr.set(true);
            isWaitingForConTelegram = false;
            RceTelegramCON recConTel = (RceTelegramCON) msg;
            // Fired before the sequence is seeded and listeners are told; on a client pipeline
            // EchoConTelegramHandler answers with its own CON during this call.
            ctx.fireUserEventTriggered(Event.CON_TELEGRAM_RECEIVED);
            // If the partner's CON carries send sequence 7, the first accepted NORM moves
            // seqReceive to 8.
            seqReceive = recConTel.getConSequenceSend();
            connection.notifyConnected(ctx.channel());
            // Telegrams buffered while the link was down are written only now, after the connected
            // flag is set.
            ChannelUtil.triggerWriteUnsentTelegrams(ctx.channel());
        }
    }

    /**
     * Wraps above 65535: from 65535 the increment gives 65536, which resets to 1, so 0 is never
     * used.
     */
    private void incrementReceiveSeq() {
        if (++seqReceive > Character.MAX_VALUE) {
            seqReceive = 1;
        }
    }

    /**
     * isConnectedAttr is null if channelActive never ran here, for example when the connection
     * lookup closed the channel without firing channelActive. Listeners get onDisconnected only
     * after an onConnected.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        LOG.debug("RCE connection teared down because of disconnect");
        boolean wasConnected = false;
        if (isConnectedAttr != null) {
            wasConnected = isConnectedAttr.get();
            isConnectedAttr.set(false);
        }
        isWaitingForConTelegram = false;
        if (wasConnected) {
            connection.notifyDisconnected();
        }
    }

    @VisibleForTesting
    int getSeqReceive() {
        return seqReceive;
    }

    @VisibleForTesting
    boolean isConnected() {
        return isConnectedAttr.get();
    }

    @VisibleForTesting
    int getReceivedNormTelegramCount() {
        return receivedNormTelegramCount;
    }

    @VisibleForTesting
    int getReceivedAckTelegramCount() {
        return receivedAckTelegramCount;
    }
}
