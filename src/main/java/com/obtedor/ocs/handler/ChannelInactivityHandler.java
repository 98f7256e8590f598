package com.obtedor.ocs.handler;

import com.obtedor.ocs.telegram.RceTelegramKEEPALIVE;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * If the counterpart does not send any telegram over the read idle timeout then close the connection.
 * <p>
 * If nothing is written over the channel for the write idle time then send a keep alive telegram.
 */
@ChannelHandler.Sharable
final class ChannelInactivityHandler extends ChannelInboundHandlerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(ChannelInactivityHandler.class);

    /**
     * Every user event ends here and is not passed to later handlers.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Writer idle: a KEEPALIVE with sequence 0, addressed to the partner, is written.
            // Writing it passes the IdleStateHandler and so restarts the writer idle timer. This
            // assumes a connection is already attached to the channel.
            if (e.state() == IdleState.WRITER_IDLE) {
                LOG.trace("write idle timeout elapsed. send keep alive telegram");
                AbstractConnection connection = ChannelUtil.getConnection(ctx.channel());
                RceTelegramKEEPALIVE ackTel = new RceTelegramKEEPALIVE();
                connection.fillTelegramDestination(ackTel);
                ackTel.setTelSequence(0);
                ctx.channel().writeAndFlush(ackTel);
            }
            else if (e.state() == IdleState.READER_IDLE) {
                LOG.info("close channel because of too long read inactivity");
                ctx.close();
            }
        }
    }
}
