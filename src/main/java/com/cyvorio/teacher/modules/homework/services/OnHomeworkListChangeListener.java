/*
 * Two callbacks, each receiving the QuestionItem that was added or removed.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

public interface OnHomeworkListChangeListener {
    public void onAddQuestion(QuestionItem questionItem);
    public void onRemoveQuestion(QuestionItem questionItem);
}
