package com.cyvorio.teacher.modules.homework;

import com.cyvorio.teacher.base.bean.FilterData;
import com.cyvorio.teacher.modules.common.DialogHelper2;

/**
 * Keeps the chosen filter (its type) and edition, closes the popup and reloads from the first
 * page.
 */
class QuestionListFilterSelectListener implements DialogHelper2.FilterSelectListener {

    private HomeworkQuestionListFragment outer;

    QuestionListFilterSelectListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onFilterSelected(FilterData.FilterOption option) {
        if (option != null) {
            outer.selectedFilter = option.type;
            outer.editionId = option.id;
        }
        if (outer.filterPopup != null) {
            outer.filterPopup.dismiss();
        }
        outer.loadQuestionsDelayed(HomeworkQuestionListFragment.LOAD_REFRESH);
    }
}
