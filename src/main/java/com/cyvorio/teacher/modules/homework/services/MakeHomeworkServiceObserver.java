/*
 * Keeps six separate listener lists for homework-building events and passes each notify call on to
 * every listener in the matching list. Each list stays null until its first add call, so a remove
 * or notify before any registration does nothing. Add calls skip a listener that is already
 * present, so each listener hears an event once per notify call. Notify calls run synchronously on
 * the caller's thread, in the order the listeners were added.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class MakeHomeworkServiceObserver {

    /**
     * Holds the submit listeners; like every list here it stays null until the first matching add
     * call, which is why each remove and notify method checks for null first.
     */
    private List<SubmitHomeworkListener> mSubmitHomeworkListeners;

    private List<OnHomeworkListChangeListener> mHomeworkListChangeListeners;

    private List<OnHomeworkQuestionEditListener> mHomeworkQuestionEditListeners;

    private List<OnGetQuestionTypesListener> mGetQuestionTypesListeners;

    private List<OnQuizbankTaskCancelListener> mQuizbankTaskCancelListeners;

    private List<OnQuestionCollectListener> mOnQuestionCollectListener;

    /**
     * Creates the list on first use, then appends only if no equal listener is present, so
     * registering the same listener twice leaves one entry and it is called once per notification.
     */
    public void addOnQuestionCollectListener(OnQuestionCollectListener l) {
        if (mOnQuestionCollectListener == null) {
            mOnQuestionCollectListener = new ArrayList<OnQuestionCollectListener>();
        }

        if (!mOnQuestionCollectListener.contains(l)) {
            mOnQuestionCollectListener.add(l);
        }
    }

    /**
     * Does nothing if the list was never created or the listener is absent; removing the last
     * listener leaves an empty list rather than null.
     */
    public void removeOnQuestionCollectListener(OnQuestionCollectListener l) {
        if (mOnQuestionCollectListener != null) {
            mOnQuestionCollectListener.remove(l);
        }
    }

    public void addHomeworkQuestionEditListener(OnHomeworkQuestionEditListener l) {
        if (mHomeworkQuestionEditListeners == null) {
            mHomeworkQuestionEditListeners = new ArrayList<OnHomeworkQuestionEditListener>();
        }

        if (!mHomeworkQuestionEditListeners.contains(l)) {
            mHomeworkQuestionEditListeners.add(l);
        }
    }

    public void removeHomeworkQuestionEditListener(OnHomeworkQuestionEditListener l) {
        if (mHomeworkQuestionEditListeners != null) {
            mHomeworkQuestionEditListeners.remove(l);
        }
    }

    /**
     * Registers with the same lazy creation and duplicate check as the other add methods; these
     * listeners receive both add and remove question events.
     */
    public void addHomeworkListChangeListener(OnHomeworkListChangeListener l) {
        if (mHomeworkListChangeListeners == null) {
            mHomeworkListChangeListeners = new ArrayList<OnHomeworkListChangeListener>();
        }

        if (!mHomeworkListChangeListeners.contains(l)) {
            mHomeworkListChangeListeners.add(l);
        }
    }

    public void removeHomeworkListChangeListener(OnHomeworkListChangeListener l) {
        if (mHomeworkListChangeListeners != null) {
            mHomeworkListChangeListeners.remove(l);
        }
    }

    /**
     * Hands the same QuestionItem to each registered listener in the order they were added; a null
     * item is passed through unchanged.
     */
    public void notifyOnAddQuestion(QuestionItem questionItem) {
        if (mHomeworkListChangeListeners == null) {
            return;
        }
        for (OnHomeworkListChangeListener l : mHomeworkListChangeListeners) {
            l.onAddQuestion(questionItem);
        }
    }

    /**
     * Mirrors notifyOnAddQuestion, calling onRemoveQuestion instead.
     */
    public void notifyOnRemoveQuestion(QuestionItem questionItem) {
        if (mHomeworkListChangeListeners == null) {
            return;
        }
        for (OnHomeworkListChangeListener l : mHomeworkListChangeListeners) {
            l.onRemoveQuestion(questionItem);
        }
    }

    public void addSubmitHomeworkListener(SubmitHomeworkListener l) {
        if (mSubmitHomeworkListeners == null) {
            mSubmitHomeworkListeners = new ArrayList<SubmitHomeworkListener>();
        }

        if (!mSubmitHomeworkListeners.contains(l)) {
            mSubmitHomeworkListeners.add(l);
        }
    }

    public void removeSubmitHomeworkListener(SubmitHomeworkListener l) {
        if (mSubmitHomeworkListeners != null) {
            mSubmitHomeworkListeners.remove(l);
        }
    }

    /**
     * Start, success and failure of a submit are three separate calls on the same list; this class
     * neither checks nor records their order, so the caller decides it.
     */
    public void notifyStartSubmitHomework() {
        if (mSubmitHomeworkListeners == null) {
            return;
        }
        for (SubmitHomeworkListener l : mSubmitHomeworkListeners) {
            l.onStartSubmitHomework();
        }
    }

    /**
     * Calls onDeleteQuestionUpdate on every edit listener and passes no data about which question
     * changed.
     */
    public void notifyQuestionEditUpdate() {
        if (mHomeworkQuestionEditListeners == null) {
            return;
        }
        for (OnHomeworkQuestionEditListener l : mHomeworkQuestionEditListeners) {
            l.onDeleteQuestionUpdate();
        }
    }

    public void notifySubmitHomeworkSuccess() {
        if (mSubmitHomeworkListeners == null) {
            return;
        }
        for (SubmitHomeworkListener l : mSubmitHomeworkListeners) {
            l.onSubmitHomeworkSuccess();
        }
    }

    public void notifySubmitFail() {
        if (mSubmitHomeworkListeners == null) {
            return;
        }
        for (SubmitHomeworkListener l : mSubmitHomeworkListeners) {
            l.onSubmitFail();
        }
    }

    public void addGetQuestionTypesListener(OnGetQuestionTypesListener l) {
        if (mGetQuestionTypesListeners == null) {
            mGetQuestionTypesListeners = new ArrayList<OnGetQuestionTypesListener>();
        }

        if (!mGetQuestionTypesListeners.contains(l)) {
            mGetQuestionTypesListeners.add(l);
        }
    }

    public void removeGetQuestionTypesListener(OnGetQuestionTypesListener l) {
        if (mGetQuestionTypesListeners != null) {
            mGetQuestionTypesListeners.remove(l);
        }
    }

    /**
     * Forwards the type string as given to each listener, with no parsing or null check.
     */
    public void notifyGetQuestionTypes(String type) {
        if (mGetQuestionTypesListeners == null) {
            return;
        }
        for (OnGetQuestionTypesListener l : mGetQuestionTypesListeners) {
            l.onGetQuestionTypes(type);
        }
    }

    public void addQuizbankTaskCancelListener(OnQuizbankTaskCancelListener l) {
        if (mQuizbankTaskCancelListeners == null) {
            mQuizbankTaskCancelListeners = new ArrayList<OnQuizbankTaskCancelListener>();
        }

        if (!mQuizbankTaskCancelListeners.contains(l)) {
            mQuizbankTaskCancelListeners.add(l);
        }
    }

    public void removeQuizbankTaskCancelListener(OnQuizbankTaskCancelListener l) {
        if (mQuizbankTaskCancelListeners != null) {
            mQuizbankTaskCancelListeners.remove(l);
        }
    }

    /**
     * Calls each listener with no arguments, and returns at once when none were ever added.
     */
    public void notifyQuizbankTaskCancel() {
        if (mQuizbankTaskCancelListeners == null) {
            return;
        }
        for (OnQuizbankTaskCancelListener l : mQuizbankTaskCancelListeners) {
            l.onQuizbankTaskCancel();
        }
    }

    /**
     * Forwards isCollect and questionItem together to each collect listener, so one callback
     * covers both values of the flag.
     */
    public void notifyQuestionCollect(boolean isCollect, QuestionItem questionItem) {
        if (mOnQuestionCollectListener == null) {
            return;
        }
        for (OnQuestionCollectListener l : mOnQuestionCollectListener) {
            l.onQuestionCollect(isCollect, questionItem);
        }
    }
}
