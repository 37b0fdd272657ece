/*
 * Keeps one registration list per listener interface and fans out events about answer lists,
 * questions, single answers, uploads, content refreshes, click actions and tagged-number changes
 * to each registered listener in registration order. Each add method ignores a listener already
 * present by equals, and each remove drops it; the lists are plain ArrayLists with no locking.
 * Notify methods come in two styles. The first is enhanced-for loops that let a listener's
 * exception reach the caller. The second is index loops wrapped in try/catch that absorb
 * exceptions. Among the index-loop methods, the upload, trunk and tagged-number events guard each
 * listener separately, while zoom, student-refresh and mark stop at the first failure.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class CorrectServiceObserver {
    /**
     * Each list keeps registration order, which is also delivery order. The lists are created up
     * front, so a notify method called before any registration simply reaches nobody.
     */
    private List<OnCorrectListChangeListener> mCorrectListChangeListeners = new ArrayList<>();
    private List<OnQuestionChangeListener> mQuestionChangeListeners = new ArrayList<>();
    private List<OnCorrectChangeListener> mCorrectChangeListeners = new ArrayList<>();
    private List<OnUploadCorrectListener> mUploadCorrectListeners = new ArrayList<>();
    private List<OnContentRefreshListener> mContentRefreshListeners = new ArrayList<>();
    private List<OnClickTrunkListener> mClickTrunkListeners = new ArrayList<>();
    private List<OnClickZoomModeListener> mClickZoomModeListeners = new ArrayList<>();
    private List<OnClickMarkListener> mClickMarkListeners = new ArrayList<>();
    /**
     * Holds OnDisplayStudentMarkListener instances; it is filled by
     * addClickRefreshStudentMarkListener and read by notifyClickRefreshStudent.
     */
    private List<OnDisplayStudentMarkListener> mClickRefreshStudtentListeners = new ArrayList<>();
    private List<OnTaggedNumChangedListener> mTaggedNumChangedListeners = new ArrayList<>();

    /**
     * Uses ArrayList.contains, so equality is by equals; registering the same listener twice still
     * yields one callback per event.
     */
    public void addCorrectListChangeListener(OnCorrectListChangeListener monitor) {
        if (!mCorrectListChangeListeners.contains(monitor)) {
            mCorrectListChangeListeners.add(monitor);
        }
    }

    /**
     * Removes the first equal entry; removing a listener that was never added changes nothing.
     */
    public void removeCorrectListChangeListener(OnCorrectListChangeListener monitor) {
        mCorrectListChangeListeners.remove(monitor);
    }


    /**
     * Delivers the fetched answers for one homework and question to each listener in turn. Because
     * of the enhanced-for loop, a listener that adds or removes a correct-list listener inside its
     * callback makes the iterator throw ConcurrentModificationException. An exception from any
     * listener reaches the caller and stops delivery to the rest.
     */
    public void notifyCorrectListChange(String homeWorkId, String questionId, List<AnswerItem> corrects) {
        for (OnCorrectListChangeListener listener : mCorrectListChangeListeners) {
            listener.onGetCorrectList(homeWorkId, questionId, corrects);
        }
    }

    /**
     * Fires onStartGetCorrects on the same list that notifyCorrectListChange and
     * notifyGetGetHomeworkListFailed use, with the same pair of ids.
     */
    public void notifyStartGetHomeworkList(String homeWorkId, String questionId) {
        for (OnCorrectListChangeListener listener : mCorrectListChangeListeners) {
            listener.onStartGetCorrects(homeWorkId, questionId);
        }
    }

    /**
     * Same iteration rules as notifyCorrectListChange, calling onFailed with the ids of the fetch
     * that failed.
     */
    public void notifyGetGetHomeworkListFailed(String homeWorkId, String questionId) {
        for (OnCorrectListChangeListener listener : mCorrectListChangeListeners) {
            listener.onFailed(homeWorkId, questionId);
        }
    }

    public void addQuestionChangeListener(OnQuestionChangeListener listener) {
        if (!mQuestionChangeListeners.contains(listener)) {
            mQuestionChangeListeners.add(listener);
        }
    }

    public void removeQuestionChangeListener(OnQuestionChangeListener listener) {
        mQuestionChangeListeners.remove(listener);
    }

    /**
     * position is passed through unchanged and is not checked against any list here; listener
     * exceptions propagate as in notifyCorrectListChange.
     */
    public void notifyQuestionChange(int position, QuestionItem question) {
        for (OnQuestionChangeListener listener : mQuestionChangeListeners) {
            listener.onQuestionChange(position, question);
        }
    }

    /**
     * Carries only the question, without a position, through onQuestionInfoChange to the same
     * listeners as notifyQuestionChange.
     */
    public void notifyQuestionInfoChange(QuestionItem question) {
        for (OnQuestionChangeListener listener : mQuestionChangeListeners) {
            listener.onQuestionInfoChange(question);
        }
    }

    public void addCorrectChangeListener(OnCorrectChangeListener listener) {
        if (!mCorrectChangeListeners.contains(listener)) {
            mCorrectChangeListeners.add(listener);
        }
    }

    public void removeCorrectChangeListener(OnCorrectChangeListener listener) {
        mCorrectChangeListeners.remove(listener);
    }

    /**
     * Same enhanced-for rules: no changes to this list from inside a callback, and an exception
     * stops delivery and reaches the caller.
     */
    public void notifyCorrectChange(int position, AnswerItem correct) {
        for (OnCorrectChangeListener listener : mCorrectChangeListeners) {
            listener.onCorrectChange(position, correct);
        }
    }

    public void addUploadCorrectListener(OnUploadCorrectListener listener) {
        if (!mUploadCorrectListeners.contains(listener)) {
            mUploadCorrectListeners.add(listener);
        }
    }

    public void removeUploadCorrectListener(OnUploadCorrectListener listener) {
        mUploadCorrectListeners.remove(listener);
    }


    /**
     * This uses an index loop, so a listener may unregister itself during its callback without an
     * exception. The listener after it then shifts into its slot and misses this event. Null
     * entries are skipped. An exception from a listener is printed and delivery continues with
     * the next listener.
     */
    public void notifyStartUpload(List<CorrectServiceImpl.CommitAnswerInfo> correct) {
        // The outer catch swallows, without printing, anything thrown outside a listener callback.
        try {
            for (int i = 0; i < mUploadCorrectListeners.size(); i++) {
                OnUploadCorrectListener listener = mUploadCorrectListeners.get(i);

                if(listener != null){
                    try {
                        listener.onStartUpload(correct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Guarded per listener exactly like notifyStartUpload; the same list of commit infos goes to
     * onCompleteUpload.
     */
    public void notifyCompleteUpload(List<CorrectServiceImpl.CommitAnswerInfo> correct) {
        try {
            for (int i = 0; i < mUploadCorrectListeners.size(); i++) {
                OnUploadCorrectListener listener = mUploadCorrectListeners.get(i);

                if(listener != null){
                    try {
                        listener.onCompleteUpload(correct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of notifyCompleteUpload for the failure callback, with the same index loop and
     * per-listener catch.
     */
    public void notifyFailUpload(List<CorrectServiceImpl.CommitAnswerInfo> correct) {

        try {
            for (int i = 0; i < mUploadCorrectListeners.size(); i++) {
                OnUploadCorrectListener listener = mUploadCorrectListeners.get(i);

                if(listener != null){
                    try {
                        listener.onFailUpload(correct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (Exception e) {
        }
    }

    public void addContentRefreshListener(OnContentRefreshListener listener) {
        if (!mContentRefreshListeners.contains(listener)) {
            mContentRefreshListeners.add(listener);
        }
    }

    public void removeContentRefreshListener(OnContentRefreshListener listener) {
        mContentRefreshListeners.remove(listener);
    }


    /**
     * Takes no arguments and uses an enhanced-for loop, so an exception from one listener skips
     * the rest and reaches the caller.
     */
    public void notifyContentRefresh() {
        for (OnContentRefreshListener listener : mContentRefreshListeners) {
            listener.onContentRefresh();
        }
    }

    /**
     * The four click-style add methods below share the equals-based duplicate check; their remove
     * methods follow after them.
     */
    public void addClickTrunkListener(OnClickTrunkListener listener) {
        if (!mClickTrunkListeners.contains(listener)) {
            mClickTrunkListeners.add(listener);
        }
    }

    public void addClickZoomModeListener(OnClickZoomModeListener listener) {
        if (!mClickZoomModeListeners.contains(listener)) {
            mClickZoomModeListeners.add(listener);
        }
    }

    public void addClickMarkListener(OnClickMarkListener listener) {
        if (!mClickMarkListeners.contains(listener)) {
            mClickMarkListeners.add(listener);
        }
    }

    public void addClickRefreshStudentMarkListener(OnDisplayStudentMarkListener listener) {
        if (!mClickRefreshStudtentListeners.contains(listener)) {
            mClickRefreshStudtentListeners.add(listener);
        }
    }

    public void removeClickTrunkListener(OnClickTrunkListener listener) {
        mClickTrunkListeners.remove(listener);
    }

    public void removeClickZoomModeListener(OnClickZoomModeListener listener) {
        mClickZoomModeListeners.remove(listener);
    }

    public void removeClickMarkListener(OnClickMarkListener listener) {
        mClickMarkListeners.remove(listener);
    }

    public void removeClickRefreshStudentMarkListener(OnDisplayStudentMarkListener listener) {
        mClickRefreshStudtentListeners.remove(listener);
    }

    /**
     * This is the index loop again: nulls are skipped, and a listener exception is printed
     * without stopping delivery to the rest.
     */
    public void notifyClickTrunk(String trunk, AnswerItem correct, boolean removed) {
        try {

            for (int i = 0; i < mClickTrunkListeners.size(); i++) {
                OnClickTrunkListener listener = mClickTrunkListeners.get(i);
                if (listener != null) {
                    try {
                        listener.onClickTrunk(trunk, correct, removed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Index loop without a per-listener catch. The first listener exception ends the loop, and the
     * outer catch discards it without printing, so later listeners miss the event.
     */
    public void notifyClickZoomMode(String path) {
        try {

            for (int i = 0; i < mClickZoomModeListeners.size(); i++) {
                OnClickZoomModeListener listener = mClickZoomModeListeners.get(i);
                if (listener != null) {
                    listener.onClickZoomMode(path);
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Same handling as notifyClickZoomMode: a failing refreshDisplay silently stops delivery to
     * the remaining listeners.
     */
    public void notifyClickRefreshStudent(AnswerItem correct) {
        try {

            for (int i = 0; i < mClickRefreshStudtentListeners.size(); i++) {
                OnDisplayStudentMarkListener listener = mClickRefreshStudtentListeners.get(i);
                if (listener != null) {
                    listener.refreshDisplay(correct);
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * Unlike the per-listener guarded notify methods, this one prints the listener's exception
     * and then skips the remaining listeners.
     */
    public void notifyClickMark(int position, List<AnswerItem> correct) {
        try {

            for (int i = 0; i < mClickMarkListeners.size(); i++) {
                OnClickMarkListener listener = mClickMarkListeners.get(i);
                if (listener != null) {
                    listener.onClickMark(position, correct);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addTaggedNumChangedListener(OnTaggedNumChangedListener listener) {
        if (!mTaggedNumChangedListeners.contains(listener)) {
            mTaggedNumChangedListeners.add(listener);
        }
    }

    public void removeTaggedNumChangedListener(OnTaggedNumChangedListener listener) {
        mTaggedNumChangedListeners.remove(listener);
    }

    /**
     * Guarded per listener like the upload events, so one failing onTaggedNumChange does not stop
     * the others.
     */
    public void notifyTaggedNumChange(AnswerItem item) {
        try {

            for (int i = 0; i < mTaggedNumChangedListeners.size(); i++) {
                OnTaggedNumChangedListener listener = mTaggedNumChangedListeners.get(i);
                if (listener != null) {
                    try {
                        listener.onTaggedNumChange(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (Exception e) {
        }
    }


}
