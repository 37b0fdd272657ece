package com.cyvorio.teacher.modules.homework;

/**
 * The selection's listener: the count follows removals and additions as the draft's does.
 */
class QuestionListDraftRemoveListener extends QuestionListDraftChangeListener {

    QuestionListDraftRemoveListener(HomeworkQuestionListFragment outer) {
        super(outer);
    }
}
