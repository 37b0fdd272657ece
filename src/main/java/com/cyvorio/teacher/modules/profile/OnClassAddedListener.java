package com.cyvorio.teacher.modules.profile;

/**
 * The grade and class name confirmed on AddGradeClassFragment.
 */
public interface OnClassAddedListener {
    void onClassAdded(String grade, String className);
}
