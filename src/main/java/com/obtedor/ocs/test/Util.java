/*
 * Builds an immutable set of client configs, one per RCE id, all aimed at the same server host on
 * separate ports.
 */
package com.obtedor.ocs.test;

import com.google.common.collect.ImmutableSet;
import com.obtedor.ocs.RceClientConfig;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class Util {
    private Util() {
    }

    /**
     * A maxRceNum of zero or less skips the loop and returns an empty set.
     */
    public static ImmutableSet<RceClientConfig> createClientConfigs(int maxRceNum, InetAddress srvAddr, int startSrvPort) {
        ImmutableSet.Builder<RceClientConfig> configsBuilder = ImmutableSet.builder();
        // RCE ids start at 1; each RCE gets its own consecutive server port
        for (int rceNum = 1; rceNum <= maxRceNum; ++rceNum) {
            // With startSrvPort 5000 and maxRceNum 3, ids 1, 2 and 3 get ports 5000, 5001 and
            // 5002. A port above 65535 makes InetSocketAddress throw IllegalArgumentException.
            InetSocketAddress socketAddr = new InetSocketAddress(srvAddr, startSrvPort + rceNum - 1);
            RceClientConfig config = RceClientConfig.builder().myRceId(rceNum).serverAddress(socketAddr).build();
            configsBuilder.add(config);
        }
        return configsBuilder.build();
    }
}
