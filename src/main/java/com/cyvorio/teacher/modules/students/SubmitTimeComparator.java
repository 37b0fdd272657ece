/*
 * Orders students by their submission time for the latest homework, newest first, with those who
 * have not submitted last.
 */
package com.cyvorio.teacher.modules.students;

import com.cyvorio.teacher.base.bean.StudentItem;

import java.util.Comparator;

/**
 * Latest submission of the latest homework first; students who have not submitted (0) go last.
 */
class SubmitTimeComparator implements Comparator<StudentItem> {

    private GroupStudentListFragment fragment;

    SubmitTimeComparator(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(StudentItem lhs, StudentItem rhs) {
        // A time of zero or below counts as not submitted.
        boolean lhsNone = lhs.submitTime <= 0;
        boolean rhsNone = rhs.submitTime <= 0;
        if (lhsNone || rhsNone) {
            // Times of 0 and 500 give 1, so the student who has not submitted sorts after; two
            // without a time compare equal.
            return lhsNone == rhsNone ? 0 : (lhsNone ? 1 : -1);
        }
        // Newest first: a lhs of 100 and a rhs of 200 give 1, so 200 sorts first.
        return lhs.submitTime == rhs.submitTime ? 0 : (rhs.submitTime > lhs.submitTime ? 1 : -1);
    }
}
