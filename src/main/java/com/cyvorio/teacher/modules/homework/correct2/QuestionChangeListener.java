/*
 * Receives the question lists HomeworkRepositoryImpl has just added or removed, after its memory
 * and ScoreTable changed.
 */
package com.cyvorio.teacher.modules.homework.correct2;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.List;

public interface QuestionChangeListener {
    public void onQuestionsRemoved(List<QuestionItem> removedList);
    public void onQuestionsAdded(List<QuestionItem> addList);
}
