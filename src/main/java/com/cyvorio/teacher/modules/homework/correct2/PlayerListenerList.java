/*
 * Keeps PlayerListener objects in registration order without duplicates and passes each status,
 * state or progress event to every entry in that order.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.solsabex.framework.audio.bean.AudioStatus;

import java.util.ArrayList;
import java.util.List;

public class PlayerListenerList {
    private List<PlayerListener> listeners = new ArrayList<PlayerListener>();

    public PlayerListenerList() {
    }

    /**
     * contains() compares with equals, so adding an equal listener twice keeps a single entry.
     */
    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that is not in the list does nothing.
     */
    public void removeListener(PlayerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void notifyProgress(long progress, long total) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onProgress(progress, total);
    }

    public void notifyState(AudioStatus audio, int state) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onState(audio, state);
    }

    public void notifyStatus(int status) {
        for (int i = 0; i < listeners.size(); i++)
            listeners.get(i).onStatus(status);
    }

}
