/*
 * Keeps SubmitResultListener objects and calls onReset on each, in list order, when
 * notifyListeners runs.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import java.util.ArrayList;
import java.util.List;

public class ListenerList {
    private List<SubmitResultListener> listeners = new ArrayList<>();

    public void notifyListeners() {
        for(int i=0; i < listeners.size(); i++) {
            listeners.get(i).onReset();
        }
    }

}
