/*
 * Forwards a saved group name to outer.onGroupRenamed. A null group from the name page is dropped
 * without any call.
 */
package com.cyvorio.teacher.modules.homework.assign;

import com.cyvorio.teacher.base.bean.QuestionGroup;

class GroupNameChangedListener implements QuestionGroupNameFragment.OnNameSavedListener {

    private AssignWebListFragment outer;

    GroupNameChangedListener(AssignWebListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onNameSaved(QuestionGroup group) {
        if (group != null) {
            outer.onGroupRenamed(group);
        }
    }
}
