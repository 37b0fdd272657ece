package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;
import com.cyvorio.teacher.modules.homework.correct.UICallback;

import java.util.List;

/**
 * Sends the teacher's comment on one answer and adds questions to the teacher's collection.
 * Registered under "com.knownbox.wb.teacher_collect_ctrl".
 */
public interface CollectService {

    /**
     * Uploads the comment pictures (files or paths), posts the comment and calls
     * listener.onDataChanged on the main thread once the server accepted it.
     */
    public void submitCorrection(HomeworkInfo answer, String comment, List commentPictures, AnswerListener listener);

    public void submitCorrection(AnswerItem answer, String comment, List commentPictures, AnswerListener listener);

    public void addCollection(String questionContent, String questionId, String answerContent, UICallback<String> callback);
}
