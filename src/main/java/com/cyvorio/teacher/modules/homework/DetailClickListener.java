/*
 * Opens HomeworkDetailFragment with the arguments HomeworkListFragment itself was opened with, so
 * the detail screen receives the same keys.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Opens the submission details of the homework shown.
 */
class DetailClickListener implements View.OnClickListener {

    private HomeworkListFragment outer;

    DetailClickListener(HomeworkListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        // A click after the fragment has left its activity does nothing.
        if (outer.getActivity() == null) {
            return;
        }
        outer.navigateTo((HomeworkDetailFragment) Fragment.instantiate(outer.getActivity(),
                HomeworkDetailFragment.class.getName(), outer.getArguments()));
    }
}
