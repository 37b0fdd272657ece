/*
 * Keeps a list of translation-correct listeners that is created eagerly, so no null checks are
 * needed, and passes each notifyTranslationCorrect call to every listener in the order they were
 * added.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class TranslationServiceObserver {

    private List<TranslationCorrectListener> mTranslationCorrectListeners = new ArrayList<TranslationCorrectListener>();

    /**
     * Skips a listener already present by equals, so each one is notified once per call.
     */
    public void addTranslationCorrectListener(TranslationCorrectListener l) {
        if (!mTranslationCorrectListeners.contains(l)) {
            mTranslationCorrectListeners.add(l);
        }
    }

    public void removeTranslationCorrectListener(TranslationCorrectListener l) {
        mTranslationCorrectListeners.remove(l);
    }

    public void notifyTranslationCorrect(String homeworkId, QuestionItem questionItem) {
        for (TranslationCorrectListener l : mTranslationCorrectListeners) {
            l.onQuestionCorrect(homeworkId, questionItem);
        }
    }

}
