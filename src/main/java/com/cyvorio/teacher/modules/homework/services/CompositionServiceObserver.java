/*
 * Keeps a list of commit-label listeners and calls onCommitSucess on each one, in registration
 * order, whenever notifyOnChanged runs.
 */
package com.cyvorio.teacher.modules.homework.services;

import java.util.ArrayList;
import java.util.List;

public class CompositionServiceObserver {
    private List<OnCompositionCommitLabelListener> mOnCommitLabelListener = new ArrayList<OnCompositionCommitLabelListener>();

    public CompositionServiceObserver() {

    }

    public void addOnAssistChangeListener(
            OnCompositionCommitLabelListener listener) {
        // The contains check keeps each listener registered once, so it is called once per notify.
        if (!mOnCommitLabelListener.contains(listener)) {
            mOnCommitLabelListener.add(listener);
        }
    }

    public void removeOnAssistChangeListener(
            OnCompositionCommitLabelListener listener) {
        mOnCommitLabelListener.remove(listener);
    }

    public void notifyOnChanged() {
        for (OnCompositionCommitLabelListener listener : mOnCommitLabelListener) {
            listener.onCommitSucess();
        }
    }
}
