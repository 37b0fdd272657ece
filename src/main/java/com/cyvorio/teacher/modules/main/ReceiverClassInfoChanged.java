/*
 * Sends the class-info change broadcast to MainStudentFragment.loadClassFragments; the intent's
 * contents are not read, so any such broadcast rebuilds the pages.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.cyvorio.teacher_classinfochange": the class pages are built again.
 */
class ReceiverClassInfoChanged extends BroadcastReceiver {

    private final MainStudentFragment fragment;

    ReceiverClassInfoChanged(MainStudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.loadClassFragments();
    }
}
