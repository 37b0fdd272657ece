package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Offers the same list-backed paging on the state-saving base class. A null list counts as zero
 * pages.
 */
public class SimpleStatePagerAdaper<T extends Fragment> extends FragmentStatePagerAdapter {

    protected SimpleStatePagerAdaper() {
        super(null);
    }

    private List<T> items;

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}
