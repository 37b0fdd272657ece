/*
 * Callback with start, result and finish hooks carrying a HomeworkPublishResult.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.bean.HomeworkPublishResult;

public interface CorrectionCallback {
    void onStart();
    void onResult(HomeworkPublishResult result);
    void onFinish();
}
