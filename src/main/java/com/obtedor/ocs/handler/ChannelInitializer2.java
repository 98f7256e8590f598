/*
 * Narrows Netty's initChannel to a package-private hook, so initializers can run each other's
 * setup directly.
 */
package com.obtedor.ocs.handler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

abstract class ChannelInitializer2 extends ChannelInitializer{
    @Override
    protected final void initChannel(Channel ch){
        initChannel2(ch);
    }

    abstract void initChannel2(Channel ch);
}
