package com.cyvorio.teacher.modules.main;

import com.cyvorio.teacher.modules.profile.classes.ClassTransferProcessFragment;

/**
 * A transfer was cancelled or finished on the transfer page: the class list is reloaded.
 */
class ClassTransferListener implements ClassTransferProcessFragment.OnTransferListener {

    private final MainClassGroupFragment fragment;

    ClassTransferListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTransferChanged() {
        fragment.loadData(2, 1);
    }
}
