package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.QuestionGroup;

import java.util.List;

/**
 * Row 0 creates a new group to move into; row i moves into groups.get(i - 1).
 */
class MoveTargetListener implements AdapterView.OnItemClickListener {

    private AssignWebListFragment outer;
    private List<QuestionGroup> groups;

    MoveTargetListener(AssignWebListFragment outer, List<QuestionGroup> groups) {
        this.outer = outer;
        this.groups = groups;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (outer.dialog != null) {
            outer.dialog.dismiss();
        }
        if (position == 0) {
            outer.isCopyMode = false;
            outer.showCreateGroupDialog();
        } else if (position - 1 < groups.size()) {
            outer.moveQuestionsTo(groups.get(position - 1).groupId);
        }
    }
}
