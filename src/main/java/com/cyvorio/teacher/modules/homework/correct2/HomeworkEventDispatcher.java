/*
 * Keeps two listener registries and fans events out to them. List-event listeners receive
 * correction-item lists at the prepare, update and finish stages. Size listeners receive a pair of
 * integers. Registration ignores duplicates by equals. The list-event notifications run inside a
 * catch-all, so an exception from one listener ends that round quietly and leaves later listeners
 * uncalled.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.modules.homework.correct2.CorrectionServiceImpl.CorrectionItem;

import java.util.ArrayList;
import java.util.List;

public class HomeworkEventDispatcher {

    // Apart from listEventListeners, these lists are never read or written in this class.
    private List<Object> firstList = new ArrayList<>();
    private List<Object> secondList = new ArrayList<>();
    private List<Object> thirdList = new ArrayList<>();
    private List<ListEventListener> listEventListeners = new ArrayList<>();
    private List<Object> fifthList = new ArrayList<>();
    private List<Object> sixthList = new ArrayList<>();
    private List<Object> seventhList = new ArrayList<>();
    private List<Object> eighthList = new ArrayList<>();
    private List<Object> ninthList = new ArrayList<>();
    private List<Object> tenthList = new ArrayList<>();
    private List<SizeChangeListener> sizeListeners = new ArrayList<>();

    /**
     * Duplicates by equals are ignored, as for size listeners.
     */
    public void addListEventListener(ListEventListener listener) {
        // contains and add use equals, so registering an equal listener twice keeps one entry.
        if (!listEventListeners.contains(listener)) {
            listEventListeners.add(listener);
        }
    }

    public void removeListEventListener(ListEventListener listener) {
        // List.remove(Object) drops only the first equal entry, which is the only one given how
        // add works.
        if (listEventListeners.contains(listener)) {
            listEventListeners.remove(listener);
        }
    }

    /**
     * Index-based loop over the live list. A listener that adds or removes listeners during
     * onPrepare changes which entries the loop reaches.
     */
    public void notifyPrepare(List<CorrectionItem> corrections) {
        try {
            for (int i = 0; i < listEventListeners.size(); i++) {
                ListEventListener l = listEventListeners.get(i);
                // Null entries are skipped; addListEventListener itself accepts a null listener.
                if (l != null) {
                    l.onPrepare(corrections);
                }
            }
        } catch (Exception e) {
        }
    }

    public void notifyFinish(List<CorrectionItem> corrections) {
        try {
            for (int i = 0; i < listEventListeners.size(); i++) {
                ListEventListener l = listEventListeners.get(i);
                if (l != null) {
                    l.onFinish(corrections);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as notifyPrepare and notifyFinish: null entries are skipped, and the first
     * exception stops delivery to the rest silently.
     */
    public void notifyUpdate(List<CorrectionItem> corrections) {
        try {
            for (int i = 0; i < listEventListeners.size(); i++) {
                ListEventListener l = listEventListeners.get(i);
                if (l != null) {
                    l.onUpdate(corrections);
                }
            }
        } catch (Exception e) {
        }
    }

    public void addSizeListener(SizeChangeListener listener) {
        if (!sizeListeners.contains(listener)) {
            sizeListeners.add(listener);
        }
    }

    public void removeSizeListener(SizeChangeListener listener) {
        if (sizeListeners.contains(listener)) {
            sizeListeners.remove(listener);
        }
    }

    /**
     * Unlike the list-event methods, this one has no null check and no catch. A null entry or a
     * throwing listener propagates the exception to the caller, and later listeners are not
     * reached.
     */
    public void notifySizeChanged(int oldSize, int latestSize) {
        for (int i = 0; i < sizeListeners.size(); i++) {
            sizeListeners.get(i).onSizeChanged(oldSize, latestSize);
        }
    }
}
