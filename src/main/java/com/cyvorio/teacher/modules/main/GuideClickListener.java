/*
 * Hides the guide by setting MainClassGroupFragment's guideView to GONE through its package-level
 * field.
 */
package com.cyvorio.teacher.modules.main;

import android.view.View;

/**
 * Hides the class-group guide when tapped.
 */
class GuideClickListener implements View.OnClickListener {

    private final MainClassGroupFragment fragment;

    GuideClickListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.guideView.setVisibility(View.GONE);
    }
}
