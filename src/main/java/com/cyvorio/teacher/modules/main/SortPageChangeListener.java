/*
 * Only page selection is handled. It takes the same two steps as SortItemClickListener: it sets
 * MainStudentFragment.currentIndex to the position and calls refreshCurrentClass. The scroll
 * callbacks are left empty.
 */
package com.cyvorio.teacher.modules.main;

import android.support.v4.view.ViewPager;

/**
 * Swiping to another class page makes it the current class.
 */
class SortPageChangeListener implements ViewPager.OnPageChangeListener {

    private final MainStudentFragment fragment;

    SortPageChangeListener(MainStudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.currentIndex = position;
        fragment.refreshCurrentClass();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
