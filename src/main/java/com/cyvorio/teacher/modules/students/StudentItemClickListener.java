/*
 * Opens a student's info page from a roster row and removes that row if the student is kicked out
 * there.
 */
package com.cyvorio.teacher.modules.students;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.bean.StudentInfos;
import com.cyvorio.teacher.base.bean.StudentItem;

/**
 * A roster row opens the student's page; removing the student there takes the row away.
 */
class StudentItemClickListener implements AdapterView.OnItemClickListener {

    private GroupStudentListFragment fragment;

    StudentItemClickListener(GroupStudentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = parent.getItemAtPosition(position);
        // Rows that are not StudentItem, such as null or header rows, and a missing class are
        // ignored.
        if (!(row instanceof StudentItem) || fragment.classInfo == null) {
            return;
        }
        final StudentItem item = (StudentItem) row;
        // The roster item is copied into the Student bean the info page reads, with chatUserId set
        // to the student id.
        StudentInfos.Student student = new StudentInfos.Student();
        student.studentId = item.studentId;
        student.studentName = item.studentName;
        student.icon = item.headPhoto;
        student.chatUserId = item.studentId;

        // The info page gets the student, along with the class id, grade and class name.
        Bundle args = new Bundle();
        args.putSerializable("studentItem", student);
        args.putString("classId", fragment.classInfo.classId);
        args.putString("grade", fragment.classInfo.grade);
        args.putString("className", fragment.classInfo.className);
        StudentInfoFragment infoFragment = (StudentInfoFragment) Fragment.instantiate(fragment.getActivity(),
                StudentInfoFragment.class.getName(), args);
        // The listener keeps the tapped roster item, so the row removed is the one tapped,
        // whichever Student the info page reports.
        infoFragment.setKickListener(new StudentInfoFragment.OnKickListener() {
            @Override
            public void onKicked(StudentInfos.Student kicked) {
                fragment.removeStudent(item);
            }
        });
        fragment.navigateTo(infoFragment);
    }
}
