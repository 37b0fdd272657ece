/*
 * Same single-method shape as QuestionResultCallback, but a distinct type, so neither can be
 * passed where the other is expected.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

public interface QuestionResultListener {

    public void onQuestionResult(HomeworkInfo homeworkInfo, BaseResult data);
}
