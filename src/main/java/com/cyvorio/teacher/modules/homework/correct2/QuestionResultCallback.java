/*
 * Declares one callback receiving a HomeworkInfo together with a network-framework BaseResult.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.HomeworkInfo;

public interface QuestionResultCallback {

    public void onQuestionResult(HomeworkInfo homeworkInfo, BaseResult data);
}
