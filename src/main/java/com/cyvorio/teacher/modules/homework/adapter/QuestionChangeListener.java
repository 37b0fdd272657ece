package com.cyvorio.teacher.modules.homework.adapter;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

/**
 * A row's check box was toggled.
 */
public interface QuestionChangeListener {
    void onQuestionChanged(QuestionItem question, int position);
}
