/*
 * Declares a holder of current PersonalGroupData plus a keyed submission of question items. The
 * outcome of a submission arrives through a SubmitResultListener.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.bean.PersonalGroupData;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.List;

public interface HomeworkSubmitter2 {

    public PersonalGroupData getCurrentData();

    public void setCurrentData(PersonalGroupData data);

    public void submitWithCallback(String key, List<QuestionItem> questionItems, SubmitResultListener listener);
}
