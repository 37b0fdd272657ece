/*
 * Callbacks for preloading the answers of a whole homework.
 */
package com.cyvorio.teacher.base.services.downloader;

public interface PreloadHomeworkListener {
    void onStart(String homeworkId);
    /**
     * percent is a fraction from 0 to 1.
     */
    void onAdvance(String homeworkId, float percent);
    void onComplete(String homeworkId);
}
