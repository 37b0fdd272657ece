/*
 * Fans download progress out to registered listeners, held in three separate lists for answers,
 * questions and homework. DownloadServiceImpl calls the notify methods from its worker threads, so
 * callbacks may run on those threads rather than on the thread that registered. Registering
 * ignores a listener already present, judged by equals.
 */
package com.cyvorio.teacher.base.services.downloader;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

import java.util.Vector;

public class DownloadServiceObserver {

    private Vector<PreloadAnswerListener> mPreloadAnswerListeners = new Vector<PreloadAnswerListener>();
    private Vector<PreloadQuestionListener> mPreloadQuestionListeners = new Vector<PreloadQuestionListener>();
    private Vector<PreloadHomeworkListener> mPreloadHomeworkListeners = new Vector<PreloadHomeworkListener>();

    // Answer
    public void addPreloadAnswerListener(PreloadAnswerListener listener) {
        if (!mPreloadAnswerListeners.contains(listener))
            mPreloadAnswerListeners.add(listener);
    }

    public void removePreloadAnswerListener(PreloadAnswerListener listener) {
        mPreloadAnswerListeners.remove(listener);
    }

    public void notifyPreloadAnswerStart(AnswerItem answer) {
        // The index loop reads the size again on each pass, so a listener removed during
        // notification does not throw, and null entries are skipped.
        for (int i = 0; i < mPreloadAnswerListeners.size(); i++) {
            PreloadAnswerListener listener = mPreloadAnswerListeners.get(i);
            if (listener != null)
                listener.onStart(answer);
        }
    }

    public void notifyPreloadAnswerAdvance(AnswerItem answer, float percent) {
        for (int i = 0; i < mPreloadAnswerListeners.size(); i++) {
            PreloadAnswerListener listener = mPreloadAnswerListeners.get(i);
            if (listener != null)
                listener.onAdvance(answer, percent);
        }
    }

    public void notifyPreloadAnswerComplete(AnswerItem answer, boolean success) {
        for (int i = 0; i < mPreloadAnswerListeners.size(); i++) {
            PreloadAnswerListener listener = mPreloadAnswerListeners.get(i);
            if (listener != null)
                listener.onComplete(answer, success);
        }
    }

    // Question
    public void addPreloadQuestionListener(PreloadQuestionListener listener) {
        if (!mPreloadQuestionListeners.contains(listener))
            mPreloadQuestionListeners.add(listener);
    }

    public void removePreloadQuestionListener(PreloadQuestionListener listener) {
        mPreloadQuestionListeners.remove(listener);
    }

    public void notifyPreloadQuestionStart(String questionId) {
        // A Vector's for-each iterator is fail-fast: a listener that adds to or removes from this
        // list inside the callback causes ConcurrentModificationException.
        for (PreloadQuestionListener listener : mPreloadQuestionListeners) {
            listener.onStart(questionId);
        }
    }

    public void notifyPreloadQuestionAdvance(String questionId, float percent) {
        for (PreloadQuestionListener listener : mPreloadQuestionListeners) {
            listener.onAdvance(questionId, percent);
        }
    }

    public void notifyPreloadQuestionComplete(String questionId, int reason) {
        // Iterates over a copy, so listeners may remove themselves when told of completion.
        for (PreloadQuestionListener listener : new Vector<PreloadQuestionListener>(mPreloadQuestionListeners)) {
            listener.onComplete(questionId, reason);
        }
    }

    // Homework
    public void addPreloadHomeworkListener(PreloadHomeworkListener listener) {
        if (!mPreloadHomeworkListeners.contains(listener))
            mPreloadHomeworkListeners.add(listener);
    }

    public void removePreloadHomeworkListener(PreloadHomeworkListener listener) {
        mPreloadHomeworkListeners.remove(listener);
    }

    public void notifyPreloadHomeworkStart(String homeworkId) {
        for (PreloadHomeworkListener listener : mPreloadHomeworkListeners) {
            listener.onStart(homeworkId);
        }
    }

    public void notifyPreloadHomeworkAdvance(String homeworkId, float percent) {
        for (PreloadHomeworkListener listener : mPreloadHomeworkListeners) {
            listener.onAdvance(homeworkId, percent);
        }
    }

    public void notifyPreloadHomeworkComplete(String homeworkId) {
        // Unlike question completion, this iterates the live list, so the fail-fast rule above
        // applies.
        for (PreloadHomeworkListener listener : mPreloadHomeworkListeners) {
            listener.onComplete(homeworkId);
        }
    }
}
