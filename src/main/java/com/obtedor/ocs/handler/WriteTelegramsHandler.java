/*
 * Outbound writes flagged by ChannelUtil as the unsent-telegrams event make the channel's
 * connection write its unsent telegrams, while other messages pass on unchanged with their
 * promise.
 */
package com.obtedor.ocs.handler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

@ChannelHandler.Sharable
final class WriteTelegramsHandler extends ChannelOutboundHandlerAdapter {

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise)
    {
        if (ChannelUtil.isUnsentTelegramsWriteEvent(msg)) {
            AbstractConnection connection = ChannelUtil.getConnection(ctx.channel());
            connection.writeUnsentTelegrams(ctx);
            // The event is consumed here and never passes on, so its promise is completed here.
            promise.setSuccess();
        }
        else {
            ctx.write(msg, promise);
        }
    }

}
