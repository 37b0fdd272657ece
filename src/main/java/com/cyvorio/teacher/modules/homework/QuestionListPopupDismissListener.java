/*
 * On a dismiss callback, also dismisses the outer fragment's filter popup if it is still showing;
 * a null popup is ignored.
 */
package com.cyvorio.teacher.modules.homework;

import android.widget.PopupWindow;

class QuestionListPopupDismissListener implements PopupWindow.OnDismissListener {

    private HomeworkQuestionListFragment outer;

    QuestionListPopupDismissListener(HomeworkQuestionListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onDismiss() {
        if (outer.filterPopup != null && outer.filterPopup.isShowing()) {
            outer.filterPopup.dismiss();
        }
    }
}
