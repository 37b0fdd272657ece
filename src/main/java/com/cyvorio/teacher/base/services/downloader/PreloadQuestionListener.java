/*
 * Callbacks for preloading one question's answers, with codes saying why it completed.
 */
package com.cyvorio.teacher.base.services.downloader;

public interface PreloadQuestionListener {
    static final int COMPLETE_REASON_CANCEL = 1;
    static final int COMPLETE_REASON_SUCCESS = 2;

    void onStart(String questionId);

    /**
     * percent is a fraction from 0 to 1.
     */
    void onAdvance(String questionId, float percent);

    /**
     * reason is COMPLETE_REASON_CANCEL or COMPLETE_REASON_SUCCESS.
     */
    void onComplete(String questionId, int reason);
}
