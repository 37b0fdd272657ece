/*
 * Handles class pushes for an open roster page by reading an Integer code from ConstantsBox:
 * CLASS_ADD reloads the roster and CLASS_DEL closes the page.
 */
package com.cyvorio.teacher.modules.students;

import android.content.Context;

import com.cyvorio.teacher.base.services.push.PushListener;

/**
 * Class pushes: new students reload the roster, a deleted class closes it.
 */
class ClassPushListener implements PushListener {

    private GroupStudentListFragment fragment;

    ClassPushListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handlePush(Context context, Object what) {
        // Payloads that are not Integers, a detached page, or a page without a class are ignored
        // before the switch unboxes the value.
        if (!(what instanceof Integer) || fragment.getActivity() == null || fragment.classInfo == null) {
            return false;
        }
        switch ((Integer) what) {
            case ConstantsBox.CLASS_ADD:
                fragment.loadData(1, 2, fragment.classInfo.classId);
                break;
            case ConstantsBox.CLASS_DEL:
                fragment.finish();
                break;
            default:
                break;
        }
        // False is returned in every case, including after the push was acted on.
        return false;
    }
}
