/*
 * Sends taps on the assign screen's tab strip and count badge back to AssignHomeworkFragment. The
 * four tab ids map, in order, to pages 0 to 3 through outer.switchPage. The badge creates a
 * HomeworkPreviewFragment with no arguments and passes it to outer.navigateTo, but only while the
 * fragment still has an activity to act as the Context. Any other view id is ignored.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;

/**
 * The four tabs switch pages; the count badge opens the preview of the chosen questions.
 */
class AssignTabClickListener implements View.OnClickListener {

    private AssignHomeworkFragment outer;

    AssignTabClickListener(AssignHomeworkFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tabPersonal) {
            outer.switchPage(0);
        } else if (id == R.id.tabReference) {
            outer.switchPage(1);
        } else if (id == R.id.tabKnowledge) {
            outer.switchPage(2);
        } else if (id == R.id.tabPaper) {
            outer.switchPage(3);
        } else if (id == R.id.countBadge) {
            if (outer.getActivity() != null) {
                outer.navigateTo((HomeworkPreviewFragment) Fragment.instantiate(outer.getActivity(),
                        HomeworkPreviewFragment.class.getName(), null));
            }
        }
    }
}
