/*
 * Fans debug log text and mode changes out to DebugModeListener instances. The notify methods are
 * package-private, so only classes in this package, such as DebugService, can fire them.
 */
package com.solsabex.framework.service.debug;

import com.cyvorio.teacher.base.services.debug.DebugModeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of the DebugService. Callbacks run on the thread that changed the log or the mode.
 */
public class DebugNotifier {

    /**
     * Copy-on-write: a listener may add or remove listeners during a notify loop, which keeps
     * walking the old snapshot.
     */
    private final List<DebugModeListener> listeners = new CopyOnWriteArrayList<DebugModeListener>();

    public void addListener(DebugModeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DebugModeListener listener) {
        listeners.remove(listener);
    }

    void notifyMessage(String text) {
        for (DebugModeListener listener : listeners) {
            listener.onShowDebugMsg(text);
        }
    }

    void notifyModeChange(boolean enabled) {
        for (DebugModeListener listener : listeners) {
            listener.onDebugModeChange(enabled);
        }
    }
}
