/*
 * Offers each push to the listeners in registration order until one returns true, so later
 * listeners never see it. Registration and the dispatch snapshot share one lock.
 */
package com.cyvorio.teacher.base.services.push;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners of pushes. Each push goes to them in order until one consumes it.
 */
public class PushObserver {

    private final List<PushListener> listeners = new ArrayList<PushListener>();

    public synchronized void addPushListener(PushListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removePushListener(PushListener listener) {
        listeners.remove(listener);
    }

    public void notifyPush(Context context, Object what) {
        List<PushListener> copy;
        synchronized (this) {
            // Handlers run over a copy, so a handler can add or remove listeners without a
            // ConcurrentModificationException, and no lock is held while handlers run.
            copy = new ArrayList<PushListener>(listeners);
        }
        for (PushListener listener : copy) {
            if (listener.handlePush(context, what)) {
                break;
            }
        }
    }
}
