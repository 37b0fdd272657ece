/*
 * Handles a tap in the target-group list used to copy or move the selected questions. The copy
 * flag is fixed when the listener is built, and the two-argument constructor sets it to true; it
 * chooses between copyQuestionsTo and moveQuestionsTo. Row 0 instead stores the flag in
 * outer.isCopyMode and opens the new-group dialog.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.QuestionGroup;

import java.util.List;

/**
 * Row 0 creates a new group to copy into; row i copies into groups.get(i - 1). With copy false
 * (MoveTargetListener) the questions are moved instead.
 */
class CopyTargetListener implements AdapterView.OnItemClickListener {

    private AssignWebListFragment outer;
    private List<QuestionGroup> groups;
    private boolean copy;

    CopyTargetListener(AssignWebListFragment outer, List<QuestionGroup> groups) {
        this(outer, groups, true);
    }

    CopyTargetListener(AssignWebListFragment outer, List<QuestionGroup> groups, boolean copy) {
        this.outer = outer;
        this.groups = groups;
        this.copy = copy;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list dialog is closed before any branch runs, so it also closes when the tap matches
        // no group.
        if (outer.dialog != null) {
            outer.dialog.dismiss();
        }
        if (position == 0) {
            outer.isCopyMode = copy;
            outer.showCreateGroupDialog();
        } else if (position - 1 < groups.size()) {
            if (copy) {
                outer.copyQuestionsTo(groups.get(position - 1).groupId);
            } else {
                outer.moveQuestionsTo(groups.get(position - 1).groupId);
            }
        }
    }
}
