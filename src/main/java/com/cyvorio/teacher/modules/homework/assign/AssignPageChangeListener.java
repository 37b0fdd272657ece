/*
 * Pager callback for the assign homework screen. Only page selection is used, to move the
 * fragment's tab highlight to the new page; scroll events are ignored.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.support.v4.view.ViewPager;

class AssignPageChangeListener implements ViewPager.OnPageChangeListener {

    private AssignHomeworkFragment outer;

    AssignPageChangeListener(AssignHomeworkFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        outer.updateTabSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
