/*
 * Declares the class-task service: callers start a fetch with `requestClassTask`, read the kept
 * result with `getClassTaskInfo`, and hear of results through the shared `TaskObservable`. That
 * observable keeps a duplicate-free listener list and notifies a snapshot of it.
 */
package com.cyvorio.teacher.modules.homework.push;

import android.content.Context;

import com.cyvorio.teacher.base.bean.ClassTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the class task (task page and banner) in the background and keeps the last result.
 * Registered under "com.cyvorio.teacher_messagepushservice".
 */
public interface MessagePushService {

    public TaskObservable getTaskObservable();

    public void requestClassTask(Context context);

    public ClassTaskInfo getClassTaskInfo();

    public static class TaskObservable {

        /**
         * Null and duplicate listeners are refused, so each listener is called once per
         * notification.
         */
        private List<OnClassTaskListener> listeners = new ArrayList<OnClassTaskListener>();

        public void addListener(OnClassTaskListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeListener(OnClassTaskListener listener) {
            listeners.remove(listener);
        }

        public void notifyClassTask(ClassTaskInfo info) {
            // Iterates a copy, so a listener may remove itself during the callback without
            // breaking the loop.
            for (OnClassTaskListener listener : new ArrayList<OnClassTaskListener>(listeners)) {
                listener.onClassTaskUpdated(info);
            }
        }
    }
}
