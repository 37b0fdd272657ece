/*
 * Orders students by their accuracy over the last 30 days, highest first, with negative rates
 * last.
 */
package com.cyvorio.teacher.modules.students;

import com.cyvorio.teacher.base.bean.StudentItem;

import java.util.Comparator;

/**
 * Highest accuracy of the last 30 days first; students without one (negative) go last.
 */
class MonthAccuracyComparator implements Comparator<StudentItem> {

    private GroupStudentListFragment fragment;

    MonthAccuracyComparator(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(StudentItem lhs, StudentItem rhs) {
        boolean lhsNone = lhs.monthRate < 0;
        boolean rhsNone = rhs.monthRate < 0;
        if (lhsNone || rhsNone) {
            // Rates of -1 and 0.5 give 1, so the student without a rate sorts after; two negative
            // rates compare equal.
            return lhsNone == rhsNone ? 0 : (lhsNone ? 1 : -1);
        }
        // The arguments are reversed for descending order: 0.6 against 0.4 gives -1, putting 0.6
        // first.
        return Double.compare(rhs.monthRate, lhs.monthRate);
    }
}
