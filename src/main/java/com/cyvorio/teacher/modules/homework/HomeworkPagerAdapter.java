/*
 * Serves pages straight from the outer fragment's fragments list, so the page count and order are
 * whatever that list holds when the pager asks.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The box-correct and teacher-correct pages of HomeworkListFragment.
 */
class HomeworkPagerAdapter extends FragmentPagerAdapter {

    private HomeworkListFragment outer;

    HomeworkPagerAdapter(HomeworkListFragment outer, FragmentManager fm) {
        super(fm);
        this.outer = outer;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) outer.fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager can be set up before the list exists;
        // getItem has no such guard.
        return outer.fragments == null ? 0 : outer.fragments.size();
    }
}
