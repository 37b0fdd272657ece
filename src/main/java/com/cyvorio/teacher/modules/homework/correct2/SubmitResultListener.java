/*
 * Receives either a reset signal or a QuestionGroup result.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.bean.QuestionGroup;

public interface SubmitResultListener {

    public void onReset();

    public void onResult(QuestionGroup data);
}
