/*
 * Single callback receiving a homework id and a QuestionItem, fired by TranslationServiceObserver.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

public interface TranslationCorrectListener {
    public void onQuestionCorrect(String homeworkId, QuestionItem questionItem);
}
