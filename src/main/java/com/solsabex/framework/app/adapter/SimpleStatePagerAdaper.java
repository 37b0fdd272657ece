/*
 * Does the same list-backed paging with a state-saving pager adapter, and adds a static helper
 * that marks which page the user sees.
 */
package com.solsabex.framework.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

public class SimpleStatePagerAdaper<T extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * Passes a null FragmentManager to the superclass and can only be called by subclasses.
     */
    protected SimpleStatePagerAdaper() {
        super(null);
    }

    public SimpleStatePagerAdaper(FragmentManager fm) {
        super(fm);
    }

    private List<T> items;

    /**
     * The list is kept as given, not copied.
     */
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

    /**
     * Tells the added pages of the pager's adapter which one is now shown.
     */
    public static void onPageSelected(ViewPager pager) {
        PagerAdapter adapter = pager.getAdapter();
        // Pagers that hold another adapter type are left alone.
        if (!(adapter instanceof SimpleStatePagerAdaper)) {
            return;
        }
        SimpleStatePagerAdaper<?> pages = (SimpleStatePagerAdaper<?>) adapter;
        int current = pager.getCurrentItem();
        // Every added page gets a visibility hint, true only for the index equal to the pager's
        // current item. Example: with three added pages and current item 1, pages 0 and 2 get
        // false and page 1 gets true.
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = pages.getItem(i);
            if (page != null && page.isAdded()) {
                page.setUserVisibleHint(i == current);
            }
        }
    }
}
