/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** Group manager; the stand-in has no groups to load and only keeps the listeners. */
public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final List<GroupChangeListener> listeners = new ArrayList<GroupChangeListener>();

    private EMGroupManager() {
    }

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to load in memory. */
    public void loadAllGroups() {
    }

    public synchronized void addGroupChangeListener(GroupChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeGroupChangeListener(GroupChangeListener listener) {
        listeners.remove(listener);
    }
}
