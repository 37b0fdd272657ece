/*
 * Pages a ViewPager through a caller-supplied list of fragments, one page per element. setItems
 * only stores the list, so the pager sees a change only after notifyDataSetChanged.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SimplePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    public SimplePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
