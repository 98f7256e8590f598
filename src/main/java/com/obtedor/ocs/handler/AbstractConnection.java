/*
 * Base for one RCE link between this node (myRceId) and a partner (partnerRceId). It holds both
 * ids, the send buffer, and two listeners with the executors they run on. Pipeline handlers find
 * the connection attached to their channel. They report connect, disconnect and received NORM
 * telegrams through the notify methods, and acknowledge or flush telegrams through the shared send
 * buffer. Subclasses supply getPort and belongsToChannel, which the channel initializer uses to
 * pick the connection for a new channel.
 */
package com.obtedor.ocs.handler;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.util.concurrent.MoreExecutors;
import com.obtedor.ocs.RceConnectionStateListener;
import com.obtedor.ocs.RceTelegramListener;
import com.obtedor.ocs.telegram.RceTelegram;
import com.obtedor.ocs.telegram.RceTelegramCON;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.concurrent.Executor;

public abstract class AbstractConnection {
    private final int partnerRceId;
    private final int myRceId;
    private final TelegramSendBuffer sendBuffer;
    private final RceTelegramListener telegramListener;
    private final RceConnectionStateListener stateListener;
    private final Executor telegramListenerExecutor;
    private final Executor stateListenerExecutor;

    public AbstractConnection(int partnerRceId, int myRceId, TelegramSendBuffer sendBuffer,
                              RceTelegramListener telegramListener, RceConnectionStateListener stateListener,
                              Executor telegramListenerExecutor, Executor stateListenerExecutor) {
        this.partnerRceId = partnerRceId;
        this.myRceId = myRceId;
        this.sendBuffer = sendBuffer;
        this.telegramListener = telegramListener;
        this.stateListener = stateListener;
        this.telegramListenerExecutor = telegramListenerExecutor;
        this.stateListenerExecutor = stateListenerExecutor;
    }

    /**
     * Test constructor: both listeners do nothing and both executors are direct, so every notify
     * call runs synchronously on the calling thread.
     */
    @VisibleForTesting
    AbstractConnection(int partnerRceId, int myRceId, TelegramSendBuffer sendBuffer) {
        this.partnerRceId = partnerRceId;
        this.myRceId = myRceId;
        this.sendBuffer = sendBuffer;
        this.telegramListener = tel -> {
        };
        this.stateListener = new RceConnectionStateListener() {
            @Override
            public void onConnected() {
                // noop
            }

            @Override
            public void onDisconnected() {
                // noop
            }
        };
        this.telegramListenerExecutor = MoreExecutors.directExecutor();
        this.stateListenerExecutor = MoreExecutors.directExecutor();
    }

    /**
     * Sets both the telegram destination and the destination node to the partner id, and the
     * source node to this node's id.
     */
    public static void setSourceAndDest(RceTelegramNORM tel, int myRceId, int partnerRceId) {
        tel.setTelDestination(partnerRceId);
        tel.setDestinationNode(partnerRceId);
        tel.setSourceNode(myRceId);
    }

    public TelegramSendBuffer getSendBuffer() {
        return sendBuffer;
    }

    /**
     * The listener runs on the state executor, so it may run after this method returns unless that
     * executor is direct.
     */
    public void notifyConnected(Channel channel) {
        stateListenerExecutor.execute(() -> stateListener.onConnected());
    }

    public void notifyDisconnected() {
        stateListenerExecutor.execute(() -> stateListener.onDisconnected());
    }

    public final void ackTelegram(int ackSeq) {
        sendBuffer.ackTelegram(ackSeq);
    }

    public abstract int getPort();

    /**
     * The telegram is handed to the listener executor, so the listener may see it after the
     * pipeline has moved on.
     */
    public void notifyTelegramReceived(RceTelegramNORM tel) {
        telegramListenerExecutor.execute(() -> telegramListener.onRceTelegramReceived(tel));
    }

    public final void writeUnsentTelegrams(ChannelHandlerContext ctx) {
        sendBuffer.writeUnsent(ctx);
    }

    protected final int getPartnerRceId() {
        return partnerRceId;
    }

    protected final int getMyRceId() {
        return myRceId;
    }

    public abstract boolean belongsToChannel(Channel channel);

    /**
     * The send sequence comes from the send buffer's getNextSeq, so CON telegrams and buffered
     * telegrams draw on the same sequence source.
     */
    public void fillTelegramSendSequence(RceTelegramCON conTel) {
        conTel.setConSequenceSend(sendBuffer.getNextSeq());
    }

    public void fillTelegramDestination(RceTelegram telegram) {
        telegram.setTelDestination(getPartnerRceId());
    }

    /**
     * ConnectionStateHandler answers a NORM telegram that fails this check with a NOACK instead of
     * an ACK.
     */
    public final boolean hasTelegramValidDestination(RceTelegram telegram) {
        return telegram.getTelDestination() == getMyRceId();
    }

    /**
     * Telegram sequence, receive sequence and FIFO count are fixed at 1; only the destination and
     * send sequence vary. Writing through ctx.channel() starts at the pipeline tail, so the
     * telegram passes every outbound handler, including the encoder.
     */
    final void sendConTelegram(ChannelHandlerContext ctx) {
        RceTelegramCON conTel = new RceTelegramCON();
        fillTelegramDestination(conTel);
        conTel.setTelSequence(1);
        fillTelegramSendSequence(conTel);
        conTel.setConSequenceRecv(1);
        conTel.setConFifoCount(1);
        ctx.channel().writeAndFlush(conTel);
    }
}
