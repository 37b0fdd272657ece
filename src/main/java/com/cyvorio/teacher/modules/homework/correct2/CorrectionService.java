/*
 * Declares correction operations: upload tasks stored by key, uploading a correction with picture
 * files, marking answers, clearing tasks, broadcasting counts, and the shared event dispatcher.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.widgets.correct.DrawContaienr;

import java.io.File;
import java.util.List;
import java.util.Stack;

public interface CorrectionService {
    UploadTask getTask(String id);
    void putTask(String id, UploadTask task);
    void uploadCorrection(HomeworkInfo homework, String formatted, String trim, List<File> files, ListEventListener callback);
    void markAnswerAsChecked(HomeworkInfo info, QuestionResultListener listener);
    void markAnswerAsReviewed(HomeworkInfo info, QuestionResultCallback callback);
    void clearTasks();
    void updateCount(int unchecked, int unreviewed);
    HomeworkEventDispatcher getEventDispatcher();

    /**
     * Per-key state stored through putTask and read through getTask; enabled starts true and
     * drawStack holds draw layers.
     */
    public static class UploadTask {
        public boolean enabled = true;
        public Stack<DrawContaienr.DrawLayer> drawStack;
    }

}
