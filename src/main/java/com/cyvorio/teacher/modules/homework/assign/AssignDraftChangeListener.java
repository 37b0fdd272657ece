/*
 * Refreshes the assign fragment's count badge whenever questions are added to or removed from the
 * draft. The lists passed in are not read.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;

import java.util.List;

/**
 * Keeps the count badge in step with the chosen questions.
 */
class AssignDraftChangeListener implements QuestionChangeListener {

    private AssignHomeworkFragment outer;

    AssignDraftChangeListener(AssignHomeworkFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onQuestionsRemoved(List<QuestionItem> removedList) {
        outer.updateCount();
    }

    @Override
    public void onQuestionsAdded(List<QuestionItem> addList) {
        outer.updateCount();
    }
}
