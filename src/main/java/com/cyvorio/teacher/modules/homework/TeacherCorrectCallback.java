/*
 * Sends a tapped teacher-corrected question, with its group and its position in that group, to
 * BoxCorrectCallback.openCorrection, so both correction lists open a question the same way.
 */
package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.homework.adapter.TeacherCorrectListener;

import java.util.List;

/**
 * Opens the correction screen for a question tapped in the teacher-corrected list.
 */
class TeacherCorrectCallback implements TeacherCorrectListener {

    private HomeworkListTeacherCorrectFragment outer;

    TeacherCorrectCallback(HomeworkListTeacherCorrectFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onQuestionClick(QuestionItem question, int position, List<QuestionItem> group) {
        // The homework item is read from the fragment on each tap, not captured when the callback
        // is built.
        BoxCorrectCallback.openCorrection(outer, outer.homeworkItem, question, position, group);
    }
}
