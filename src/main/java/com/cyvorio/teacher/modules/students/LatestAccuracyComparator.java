/*
 * Orders students by their latest homework accuracy, highest first, with negative rates last.
 */
package com.cyvorio.teacher.modules.students;

import com.cyvorio.teacher.base.bean.StudentItem;

import java.util.Comparator;

/**
 * Highest latest homework accuracy first; students without one (negative) go last.
 */
class LatestAccuracyComparator implements Comparator<StudentItem> {

    private GroupStudentListFragment fragment;

    LatestAccuracyComparator(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(StudentItem lhs, StudentItem rhs) {
        boolean lhsNone = lhs.rightRate < 0;
        boolean rhsNone = rhs.rightRate < 0;
        if (lhsNone || rhsNone) {
            // Rates of -1 and 0.8 give 1, so the student without a rate sorts after; two negative
            // rates compare equal.
            return lhsNone == rhsNone ? 0 : (lhsNone ? 1 : -1);
        }
        // The arguments are reversed for descending order: 0.9 against 0.7 gives -1, putting 0.9
        // first.
        return Double.compare(rhs.rightRate, lhs.rightRate);
    }
}
