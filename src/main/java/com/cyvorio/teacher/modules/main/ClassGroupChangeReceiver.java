/*
 * Sends the class-group change broadcast to MainClassGroupFragment.loadData(2, 1), the same call
 * pull to refresh makes; the intent's extras are not read.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "com.cyvorio.teacher_classgroupchange": a class was added, changed or removed elsewhere.
 */
class ClassGroupChangeReceiver extends BroadcastReceiver {

    private final MainClassGroupFragment fragment;

    ClassGroupChangeReceiver(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.loadData(2, 1);
    }
}
