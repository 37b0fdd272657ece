/*
 * Passes the tapped row's class to the fragment's openClass after checking the position against
 * the adapter.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.view.View;
import android.widget.AdapterView;

/**
 * A row of my classes opens it by its transfer state.
 */
class ClassItemClickListener implements AdapterView.OnItemClickListener {

    private MyClassFragment fragment;

    ClassItemClickListener(MyClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A missing adapter, or a position at or past its count (such as position 5 with 5 items),
        // is ignored.
        if (fragment.classAdapter == null || position >= fragment.classAdapter.getCount()) {
            return;
        }
        fragment.openClass(fragment.classAdapter.getItem(position));
    }
}
