/*
 * Refreshes the select-all label in the outer fragment whenever questions are added to or removed
 * from the basket. Neither callback looks at which questions changed; both just call
 * outer.refreshSelectAllText.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;

import java.util.List;

/**
 * Keeps the select-all label in step with the basket.
 */
class BoxChangeListener implements QuestionChangeListener {

    private AssignWebListFragment outer;

    BoxChangeListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onQuestionsRemoved(List<QuestionItem> removedList) {
        outer.refreshSelectAllText();
    }

    @Override
    public void onQuestionsAdded(List<QuestionItem> addList) {
        outer.refreshSelectAllText();
    }
}
