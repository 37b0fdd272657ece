/*
 * Holds four independent listener lists: question changes, submit callbacks, refresh and submit
 * state. Each list is created only on its first registration. Adding ignores duplicates by equals.
 * Removing or notifying before any registration does nothing. HomeworkRepositoryImpl owns one
 * instance and fires these events after it changes its question lists, starts or finishes a
 * submission, or stores or resets category counts.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class HomeworkListenerGroup {

    /**
     * Null until the first addQuestionListener call; every reader checks for null first.
     */
    private List<QuestionChangeListener> questionListeners;

    /**
     * Submit listeners are CorrectionCallback objects. Start maps to onStart, success to onResult
     * and failure to onFinish.
     */
    private List<CorrectionCallback> submitListeners;

    private List<RefreshListener> refreshListeners;

    private List<SubmitStateListener> stateListeners;

    public void addStateListener(SubmitStateListener listener) {
        // Lazy creation means a group that never gets a state listener allocates no list.
        if (stateListeners == null) {
            stateListeners = new ArrayList<SubmitStateListener>();
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    /**
     * Calling this before any listener was added is a no-op rather than a NullPointerException.
     */
    public void removeStateListener(SubmitStateListener listener) {
        if (stateListeners != null) {
            stateListeners.remove(listener);
        }
    }

    /**
     * Fired by HomeworkRepositoryImpl.putHomeworkInfo after each stored category count. The
     * for-each loop throws ConcurrentModificationException if a listener adds or removes state
     * listeners while being notified.
     */
    public void notifyStateStart() {
        if (stateListeners != null) {
            for (SubmitStateListener listener : stateListeners) {
                listener.onSubmitStart();
            }
        }
    }

    /**
     * Fired by HomeworkRepositoryImpl.resetHomeworkCounts once all counts are zeroed.
     */
    public void notifyStateEnd() {
        if (stateListeners != null) {
            for (SubmitStateListener listener : stateListeners) {
                listener.onSubmitEnd();
            }
        }
    }


    public void addQuestionListener(QuestionChangeListener l) {
        if (questionListeners == null) {
            questionListeners = new ArrayList<QuestionChangeListener>();
        }
        if (!questionListeners.contains(l)) {
            questionListeners.add(l);
        }
    }

    public void removeQuestionListener(QuestionChangeListener l) {
        if (questionListeners != null) {
            questionListeners.remove(l);
        }
    }

    /**
     * Listeners get the caller's list object itself. HomeworkRepositoryImpl passes either a fresh
     * one-element list or the list it was given.
     */
    public void notifyQuestionsAdded(List<QuestionItem> items) {
        if (questionListeners != null) {
            for (QuestionChangeListener l : questionListeners) {
                l.onQuestionsAdded(items);
            }
        }
    }

    public void notifyQuestionsRemoved(List<QuestionItem> items) {
        if (questionListeners != null) {
            for (QuestionChangeListener l : questionListeners) {
                l.onQuestionsRemoved(items);
            }
        }
    }

    public void addSubmitListener(CorrectionCallback l) {
        if (submitListeners == null) {
            submitListeners = new ArrayList<CorrectionCallback>();
        }
        if (!submitListeners.contains(l)) {
            submitListeners.add(l);
        }
    }

    public void removeSubmitListener(CorrectionCallback l) {
        if (submitListeners != null) {
            submitListeners.remove(l);
        }
    }

    /**
     * The repository calls this right after the per-call callback's onStart, so a callback both
     * registered here and passed to submitHomework gets onStart twice.
     */
    public void notifySubmitStart() {
        if (submitListeners != null) {
            for (CorrectionCallback l : submitListeners) {
                l.onStart();
            }
        }
    }
    public void addRefreshListener(RefreshListener l) {
        if (refreshListeners == null) {
            refreshListeners = new ArrayList<RefreshListener>();
        }
        if (!refreshListeners.contains(l)) {
            refreshListeners.add(l);
        }
    }

    public void removeRefreshListener(RefreshListener l) {
        if (refreshListeners != null) {
            refreshListeners.remove(l);
        }
    }

    /**
     * Fired by removeQuestions after the in-memory list is updated and before the
     * questions-removed event.
     */
    public void notifyRefresh() {
        if (refreshListeners != null) {
            for (RefreshListener l : refreshListeners) {
                l.onRefresh();
            }
        }
    }

    /**
     * In a successful submission this runs on the main thread, after the in-memory lists have been
     * rebuilt.
     */
    public void notifySubmitSuccess(HomeworkPublishResult publishResult) {
        if (submitListeners != null) {
            for (CorrectionCallback l : submitListeners) {
                l.onResult(publishResult);
            }
        }
    }

    /**
     * Delivered through onFinish, the same method a per-call callback gets on failure. No failure
     * detail is passed.
     */
    public void notifySubmitFail() {
        if (submitListeners != null) {
            for (CorrectionCallback l : submitListeners) {
                l.onFinish();
            }
        }
    }
}
