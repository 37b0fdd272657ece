package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.base.bean.QuestionGroup;

import java.util.List;

/**
 * Row 0 creates a new group to move into; row i moves into groups.get(i - 1).
 */
class MoveTargetListener extends CopyTargetListener {

    MoveTargetListener(AssignWebListFragment outer, List<QuestionGroup> groups) {
        super(outer, groups, false);
    }
}
