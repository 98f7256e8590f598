/*
 * Callbacks for one connection going up or down, without the address.
 */
package com.obtedor.ocs;

public interface RceConnectionStateListener {

    void onConnected();

    void onDisconnected();

}
