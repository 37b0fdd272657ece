/*
 * Is built for one question in the list. When the question page reports recorders, it stores that
 * list on the question and then calls outer.refreshWebContent. The field is set first so the
 * refresh reads the new recorders; the list is assigned as given, not copied.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;

import java.util.ArrayList;

/**
 * Voice explanations recorded on the question page go back into the list.
 */
class QuestionInfoListener implements HomeworkContentInfoFragment.RecordersChangeListener {

    private AssignWebListFragment outer;
    private QuestionItem question;

    QuestionInfoListener(AssignWebListFragment outer, QuestionItem question) {
        this.outer = outer;
        this.question = question;
    }

    @Override
    public void onRecordersChanged(ArrayList<UserAccount> recorders) {
        question.recorders = recorders;
        outer.refreshWebContent();
    }
}
