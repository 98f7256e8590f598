package com.obtedor.ocs.handler;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * The handler answers a received CON telegram with an own CON telegram to set up the connection.
 */
@ChannelHandler.Sharable
final class EchoConTelegramHandler extends ChannelInboundHandlerAdapter {
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // Reacts only to the CON event fired by ConnectionStateHandler. That event only reaches
        // handlers placed after it in the pipeline. The event is not passed further.
        if (evt instanceof ConnectionStateHandler.Event && evt == ConnectionStateHandler.Event.CON_TELEGRAM_RECEIVED) {
            AbstractConnection connection = ChannelUtil.getConnection(ctx.channel());
            connection.sendConTelegram(ctx);
        }
    }
}
