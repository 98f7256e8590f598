package com.obtedor.ocs.handler;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.obtedor.ocs.telegram.RceTelegramNORM;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Buffers RCE telegrams which are sent but not acknowledged yet.
 * <ul>
 * <li>A telegram stays in the buffer until it is removed by <code>ackTelegram</code>.
 * <li>If <code>writeUnsent</code> is called, it writes all but already sent telegrams (unacknowledged of course)
 * sequentially into the given channel.
 * <li>After complete write, a flush is performed to send over network.
 * </ul>
 * <p>
 * Use this class to keep append/insert queue and the task to send telegrams in sequence separated.
 * <p>
 * A ack of a sent telegram does not trigger a send of the next telegram.
 */
public final class TelegramSendBuffer {

    private static final Logger LOG = LoggerFactory.getLogger(TelegramSendBuffer.class);

    /** Minimal allowed sequence number */
    private static final int MIN_SEQ_NUM = 1;

    /** Maximal allowed sequence number */
    static final int MAX_SEQ_NUM = 65535;

    /** {@link #addTelegram(RceTelegramNORM)} is synchronized with this lock object */
    private final Object addLock = new Object();

    /** Telegrams to be sent */
    private final ConcurrentLinkedDeque<TelegramWrapper> buffer = new ConcurrentLinkedDeque<>();

    /**
     * Sequence numbers written but not yet acknowledged. ackTelegram ignores acks for numbers not
     * in here.
     */
    private final HashSet<Integer> containedSeqs = new HashSet<>(128);

    private final MovingAverage totalCountAvg = new MovingAverage();

    private final MovingAverage unsentCountAvg = new MovingAverage();

    private final MovingAverage pendingAckCountAvg = new MovingAverage();

    /** Holds the seqno to send in the next tel */
    @VisibleForTesting
    int seqNum = MIN_SEQ_NUM;

    /**
     * Acknowledge a sent message with given sequence number together with all telegrams before it in the buffer.
     * 
     * @see #writeUnsent(ChannelHandlerContext)
     */
    public void ackTelegram(int ackSeq)
    {
        Preconditions.checkArgument(ackSeq >= MIN_SEQ_NUM && ackSeq <= MAX_SEQ_NUM, "ackSeq must be between %s and %s inclusive", MIN_SEQ_NUM, MAX_SEQ_NUM); //$NON-NLS-1$
        
        // An unknown or repeated ack is a no-op and leaves the buffer and stats untouched.
        if (!containedSeqs.contains(ackSeq)) {
            return;
        }
        
        // Acks are cumulative. Every telegram from the head up to and including ackSeq is removed
        // and its future completed, since writeUnsent sends in buffer order.
        for (Iterator<TelegramWrapper> it = buffer.iterator(); it.hasNext(); ) {
            TelegramWrapper wrapped = it.next();
            // remove anyhow in a loop scenario to get remove up to ackSeq
            it.remove();
            int telSeq = wrapped.getTel().getTelSequence();
            containedSeqs.remove(telSeq);
            wrapped.notifyFuture();
            // stop after the acknowledged telegram
            if (telSeq == ackSeq) {
                break;
            }
        }
        
        updateStats();
    }

    private synchronized void updateStats()
    {
        totalCountAvg.calc(buffer.size());
        unsentCountAvg.calc(unsentCount());
        pendingAckCountAvg.calc(ackPendingCount());
        // n counts every update, so this logs once per 300 buffer changes.
        if (totalCountAvg.n % 300 == 0) {
            LOG.trace("avg total={}, unsent={}, pendingAck={}",
                    totalCountAvg.toInt(), unsentCountAvg.toInt(), pendingAckCountAvg.toInt());
        }
    }

    public int getNextSeq()
    {
        return seqNum;
    }

    public int size()
    {
        return buffer.size();
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("nextSeq", seqNum)
                .add("buffer", buffer)
                .add("containedSeqs", containedSeqs)
                .toString();
    }

    private void incrementSendSeq()
    {
        containedSeqs.add(seqNum);
        // Wraps 65535 back to 1; 0 is never assigned.
        seqNum++;
        if (seqNum > MAX_SEQ_NUM) {
            seqNum = MIN_SEQ_NUM;
        }
    }

    /**
     * Write unsent telegrams onto network in sequence from head to tail.
     * <p>
     * Set telegram sequence of telegram to sequence number.
     * <p>
     * If the buffer is empty, nothing is flushed nor written.
     * 
     * @param ctx
     *            to be used to send on network
     */
    public void writeUnsent(ChannelHandlerContext ctx)
    {
        if (buffer.isEmpty()) {
            return;
        }
        LOG.trace("write unsent telegrams, total={}", buffer.size());

        int writeCount = 0;
        for (TelegramWrapper tel : buffer) {
            if (!tel.ackPending) {
                tel.ackPending = true;

                // Sequence numbers are assigned at write time, not at add time, so they follow the
                // order on the wire.
                tel.tel.setTelSequence(getNextSeq());
                incrementSendSeq();

                LOG.trace("write telegram {}", tel);
                ctx.write(tel.tel);
                writeCount++;
            }
        }
        LOG.trace("written {} unsent telegrams", writeCount);

        // A single flush after all writes; the writes above only queue.
        ctx.flush();

        updateStats();
    }

    /**
     * Append telegram to end of buffer.
     * <p>
     * <b>Synchronized</b> with lock object addLock.
     * 
     * @return a future which is resolved as soon as the telegram is acknowledged.
     */
    public ListenableFuture<Void> addTelegram(@Nonnull RceTelegramNORM telegram)
    {
        SettableFuture<Void> sendFuture = SettableFuture.create();
        TelegramWrapper wrapped = new TelegramWrapper(telegram, sendFuture);
        LOG.trace("add telegram {}", telegram);

        synchronized (addLock) {
            // Allows at most 65535 telegrams, one per sequence number 1..65535, because the size
            // may reach 65534 before this add.
            Preconditions.checkState(buffer.size() <= MAX_SEQ_NUM - MIN_SEQ_NUM,
                    "cannot add another telegram because send buffer's max size is %s because of the seqNo range between %s and %s inclusive",
                    MAX_SEQ_NUM - MIN_SEQ_NUM,
                    MIN_SEQ_NUM, MAX_SEQ_NUM);
            buffer.add(wrapped);
        }
        updateStats();

        // Completes when the telegram is acknowledged, not when it is written.
        return sendFuture;
    }

    /**
     * Counts all unsent telegrams.
     */
    public int unsentCount()
    {
        // Walks the whole buffer on every call.
        return (int) buffer.stream().filter(tel -> !tel.ackPending).count();
    }

    /**
     * Counts possible head telegrams already written to socket but not ackknowledged yet.
     */
    public int ackPendingCount()
    {
        return (int) buffer.stream().filter(tel -> tel.ackPending).count();
    }

    @VisibleForTesting
    ImmutableList<TelegramWrapper> getTelegrams()
    {
        return ImmutableList.copyOf(buffer);
    }

    /**
     * Appends internal settings to an (outgoing) {@link RceTelegramNORM} telegram which are needed for acknowledgment
     * processing.
     */
    static final class TelegramWrapper {

        final RceTelegramNORM tel;

        /** flag set to true if telegram is written to socket */
        boolean ackPending;

        final SettableFuture<Void> ackFuture;

        TelegramWrapper(RceTelegramNORM tel, SettableFuture<Void> ackFuture)
        {
            this.tel = tel;
            this.ackFuture = ackFuture;
        }

        void notifyFuture()
        {
            ackFuture.set(null);
        }

        RceTelegramNORM getTel()
        {
            return tel;
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper("")
                    .add("ackPending", ackPending)
                    .addValue(tel)
                    .toString();
        }
    }

    private static final class MovingAverage {

        double avg = 0;

        int n = 0;

        /** Incremental mean update with the next value. */
        void calc(int newValue)
        {
            // Mean of all values so far. For example, 2 then 4 gives 2, then 2 + (4 - 2) / 2 = 3.
            n++;
            avg += (newValue - avg) / n;
        }

        public int toInt()
        {
            return (int) Math.round(avg);
        }
    }
}
