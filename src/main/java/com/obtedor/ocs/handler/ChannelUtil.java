/*
 * Keeps per-channel state in Netty channel attributes: a connected flag and the connection matched
 * to the channel. It also supplies a marker message that asks the pipeline to write buffered
 * telegrams. The initializer attaches the connection first, and later handlers read it back with
 * getConnection.
 */
package com.obtedor.ocs.handler;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import javax.annotation.Nullable;

/**
 * Utility methods for accessing certain attachments of a channel
 */
public final class ChannelUtil {
    /**
     * AttributeKey.valueOf keys are pooled by name, so any other code using the same names reaches
     * the same attributes.
     */
    private static final AttributeKey<Boolean> IS_CONNECTED_KEY = AttributeKey.valueOf("isConnected");
    private static final AttributeKey<AbstractConnection> CONNECTION_KEY = AttributeKey.valueOf("connection");

    // arbitrary object instance. just need to be sure that this instance is only used for our cause
    private static final Object WRITE_UNSENT_TELEGRAMS_EVENT = new Object();

    private ChannelUtil() {
    }

    /**
     * Returns false for a null channel and for a channel whose flag was never set.
     */
    public static boolean isConnected(@Nullable Channel channel) {
        if (channel == null) {
            return false;
        }
        Attribute<Boolean> isConnectedAttr = channel.attr(IS_CONNECTED_KEY);
        Boolean isConnected = isConnectedAttr.get();
        if (isConnected != null) {
            return isConnected;
        }
        return false;
    }

    /**
     * Resets the flag to false and returns the attribute, so the caller can flip it later without
     * looking it up again.
     */
    public static Attribute<Boolean> attachConnectedAttr(Channel channel) {
        Attribute<Boolean> attr = channel.attr(IS_CONNECTED_KEY);
        attr.set(false);
        return attr;
    }

    /**
     * Sends the marker down the pipeline; an outbound handler that checks
     * isUnsentTelegramsWriteEvent reacts to it.
     */
    public static void triggerWriteUnsentTelegrams(Channel channel) {
        channel.writeAndFlush(WRITE_UNSENT_TELEGRAMS_EVENT);
    }

    /**
     * Compares by reference, so only the exact marker instance matches.
     */
    public static boolean isUnsentTelegramsWriteEvent(Object msg) {
        return WRITE_UNSENT_TELEGRAMS_EVENT == msg;
    }

    public static void attachConnection(Channel channel, AbstractConnection connection) {
        Attribute<AbstractConnection> attr = channel.attr(CONNECTION_KEY);
        attr.set(connection);
    }

    /**
     * The assert runs only when assertions are enabled; otherwise a channel without an attached
     * connection yields null.
     */
    public static AbstractConnection getConnection(Channel channel) {
        assert channel.hasAttr(CONNECTION_KEY);
        return channel.attr(CONNECTION_KEY).get();
    }
}
