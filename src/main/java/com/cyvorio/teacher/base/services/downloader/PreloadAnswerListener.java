/*
 * Callbacks for one answer's image download: start, progress and outcome.
 */
package com.cyvorio.teacher.base.services.downloader;

import com.cyvorio.teacher.base.database.bean.AnswerItem;

public interface PreloadAnswerListener {
    void onStart(AnswerItem answer);

    void onAdvance(AnswerItem answer, float percent);

    /**
     * success is false when the answer has no image urls.
     */
    void onComplete(AnswerItem answer, boolean success);
}
