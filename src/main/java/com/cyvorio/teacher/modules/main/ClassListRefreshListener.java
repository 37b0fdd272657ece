/*
 * Turns the swipe gesture into MainClassGroupFragment.loadData(2, 1), the same reload the
 * class-group change broadcast makes.
 */
package com.cyvorio.teacher.modules.main;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull to refresh of the class list.
 */
class ClassListRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final MainClassGroupFragment fragment;

    ClassListRefreshListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadData(2, 1);
    }
}
