/*
 * Passes a row tap in the setting page's popup to outer.selectTeach or outer.selectBook, depending
 * on popupId, then dismisses outer.selectionPopup. An unknown popupId skips the selection but
 * still closes the popup.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

/**
 * Popup 1 lists the teaching aids, popup 2 the books.
 */
class PopupItemListener implements AdapterView.OnItemClickListener {

    private AssignSettingFragment outer;
    private int popupId;

    PopupItemListener(AssignSettingFragment outer, int popupId) {
        this.outer = outer;
        this.popupId = popupId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupId == 1) {
            outer.selectTeach(position);
        } else if (popupId == 2) {
            outer.selectBook(position);
        }
        if (outer.selectionPopup != null) {
            outer.selectionPopup.dismiss();
        }
    }
}
