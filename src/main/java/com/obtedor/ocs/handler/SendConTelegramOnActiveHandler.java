/*
 * When a channel becomes active, the connection ChannelUtil returns for that channel sends its con
 * telegram through this handler's context.
 */
package com.obtedor.ocs.handler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Sharable because the handler keeps no per-channel state.
 */
@ChannelHandler.Sharable
final class SendConTelegramOnActiveHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelActive(ChannelHandlerContext ctx)
    {
        AbstractConnection connection = ChannelUtil.getConnection(ctx.channel());
        connection.sendConTelegram(ctx);
    }

}
