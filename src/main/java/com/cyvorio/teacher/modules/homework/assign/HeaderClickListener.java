/*
 * Maps each header and action-bar view id to a single call on AssignWebListFragment. Only the
 * three filter methods receive the tapped view. Ids that match none of the branches do nothing.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;

/**
 * The filters, batch management, select-all and rename of the group header, and the three batch
 * actions: copy, move and delete.
 */
class HeaderClickListener implements View.OnClickListener {

    private AssignWebListFragment outer;

    HeaderClickListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.question_list_header_filtertype) {
            outer.showTypeFilter(v);
        } else if (id == R.id.question_list_header_filtercollect) {
            outer.showCollectFilter(v);
        } else if (id == R.id.question_list_header_filterdifficulty) {
            outer.showDifficultyFilter(v);
        } else if (id == R.id.question_list_header_actionbar_batchmanage) {
            outer.toggleBatchMode();
        } else if (id == R.id.question_list_header_selectall) {
            outer.toggleSelectAll();
        } else if (id == R.id.question_list_header_rename) {
            // Rename has no dedicated method here. It goes through outer.onMenuItemClick with a
            // ShareMenuItem whose id is 1.
            outer.onMenuItemClick(new ShareMenuItem(1, "重命名"));
        } else if (id == R.id.teacher_web_actionview_assign) {
            // The action-view ids do not match their actions by name: the assign id copies, the
            // list id moves, and the teacher id deletes.
            outer.showCopyDialog();
        } else if (id == R.id.teacher_web_list_actionview) {
            outer.showMoveDialog();
        } else if (id == R.id.teacher_web_actionview_teacher) {
            outer.confirmDeleteQuestions();
        }
    }
}
