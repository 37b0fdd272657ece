package com.cyvorio.teacher.modules.webactivity;

import com.cyvorio.teacher.base.database.bean.QuestionItem;

/**
 * Hears the question detail page opened from a BaseQuestionListFragment: after a select or
 * remove there, the list puts the question into or out of its question box to match.
 */
class OnQuestionChangeListener implements com.cyvorio.teacher.modules.homework.services.OnQuestionChangeListener {

    private BaseQuestionListFragment fragment;
    private QuestionItem question;

    OnQuestionChangeListener(BaseQuestionListFragment fragment, QuestionItem question) {
        this.fragment = fragment;
        this.question = question;
    }

    @Override
    public void onQuestionChange(int position, QuestionItem questionItem) {
        if (fragment.questionBox == null || question.id == null) {
            return;
        }
        boolean inBox = fragment.questionBox.getQuestions().contains(question);
        fragment.updateQuestionBox(position, inBox ? 1 : 0, question.id);
    }

    @Override
    public void onQuestionInfoChange(QuestionItem questionItem) {
    }
}
