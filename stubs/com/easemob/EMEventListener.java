/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
