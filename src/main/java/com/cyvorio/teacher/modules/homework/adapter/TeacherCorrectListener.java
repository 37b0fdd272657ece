package com.cyvorio.teacher.modules.homework.adapter;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.List;

/**
 * A question tapped in a teacher-corrected group, with its position in the group.
 */
public interface TeacherCorrectListener {
    void onQuestionClick(QuestionItem question, int position, List<QuestionItem> group);
}
