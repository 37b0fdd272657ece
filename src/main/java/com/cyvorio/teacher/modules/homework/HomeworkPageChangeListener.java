/*
 * Forwards ViewPager page selections to HomeworkListFragment.selectTab so the tab header follows
 * swipes; scroll progress and scroll state changes are ignored.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.view.ViewPager;

class HomeworkPageChangeListener implements ViewPager.OnPageChangeListener {

    private HomeworkListFragment outer;

    HomeworkPageChangeListener(HomeworkListFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        outer.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
