/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob;

/** Connection state changes; the in-memory stand-in calls onConnected after a login. */
public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}
