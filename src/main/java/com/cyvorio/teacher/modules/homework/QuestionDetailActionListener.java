package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.ArrayList;

/**
 * Keeps the voice explanations recorded on the detail page with the question in the list.
 */
class QuestionDetailActionListener implements HomeworkContentInfoFragment.RecordersChangeListener {

    private HomeworkQuestionListFragment outer;
    private QuestionItem question;

    QuestionDetailActionListener(HomeworkQuestionListFragment outer, QuestionItem question) {
        this.outer = outer;
        this.question = question;
    }

    @Override
    public void onRecordersChanged(ArrayList<UserAccount> recorders) {
        question.recorders = recorders;
    }
}
