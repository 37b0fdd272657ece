package com.cyvorio.teacher.modules.homework.assign;

/**
 * A photo question was added to the group: the list reloads from its first page.
 */
class PhotoQuestionAddedListener implements AssignPhotoQuestionFragment.OnSubmitListener {

    private AssignWebListFragment outer;

    PhotoQuestionAddedListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDone() {
        outer.loadQuestions(AssignWebListFragment.loadRefresh);
        if (outer.refreshListener != null) {
            outer.refreshListener.onRefresh();
        }
    }
}
