/*
 * Backs a pager with a list of fragments: each position returns the fragment at that index, and
 * the page count is the list size.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CommShowQuestionFragmentAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The constructor is protected, so instances come from subclasses or this package.
     */
    protected CommShowQuestionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

}
