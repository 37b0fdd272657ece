/*
 * On any click, closes the outer fragment's filter popup if one exists; with no popup the click
 * does nothing.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

class FilterPopupListener implements View.OnClickListener {

    private AssignWebListFragment outer;

    FilterPopupListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        if (outer.filterPopup != null) {
            outer.filterPopup.dismiss();
        }
    }
}
