/*
 * A sender that can also report whether its channel is currently connected.
 */
package com.obtedor.ocs;

public interface RceConnection extends RceSender {

    boolean isConnected();

}
