/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

/** Contact manager; the stand-in only keeps the listener (there are no contacts). */
public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    private EMContactListener contactListener;

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    public synchronized void removeContactListener() {
        contactListener = null;
    }
}
