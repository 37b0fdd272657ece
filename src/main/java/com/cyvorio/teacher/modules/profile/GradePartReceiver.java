/*
 * Receiver bound to a SubjectFragment. On the grade-part reset action it copies the "gradepart"
 * extra into the fragment and redraws the subject grid; other intents are ignored.
 */
package com.cyvorio.teacher.modules.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Another grade part (学段) was chosen: the grid shows its subjects again.
 */
class GradePartReceiver extends BroadcastReceiver {

    private SubjectFragment fragment;

    GradePartReceiver(SubjectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !SubjectFragment.ACTION_RESET_GRADEPART.equals(intent.getAction())) {
            return;
        }
        String gradePart = intent.getStringExtra("gradepart");
        // A missing extra keeps the current grade part, but the grid is still redrawn.
        if (gradePart != null) {
            fragment.gradePart = gradePart;
        }
        // The adapter is null-checked because a broadcast can arrive before the grid exists.
        if (fragment.subjectAdapter != null) {
            fragment.subjectAdapter.notifyDataSetChanged();
        }
    }
}
