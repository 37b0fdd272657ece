/*
 * Applies the chosen sort order to the roster and saves it.
 */
package com.cyvorio.teacher.modules.students;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.util.PreferenceUtils;

/**
 * The sort dialog: option i is sort type i + 1, which is applied and saved.
 */
class SortItemListener implements AdapterView.OnItemClickListener {

    private GroupStudentListFragment fragment;

    SortItemListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions start at 0 and sort types at 1, so the first option applies type 1 and the
        // third applies type 3.
        fragment.applySort(position + 1);
        // The same type is stored under "stu_type_sort" after it is applied.
        PreferenceUtils.putInt("stu_type_sort", position + 1);
        if (fragment.dialog != null && fragment.dialog.isShowing()) {
            fragment.dialog.dismiss();
        }
    }
}
