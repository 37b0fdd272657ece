package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;

import java.util.List;

class QuestionListDraftRemoveListener implements QuestionChangeListener {

    private HomeworkQuestionListFragment outer;

    QuestionListDraftRemoveListener(HomeworkQuestionListFragment outer) {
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
