/*
 * Shows exactly one fixed item with a fixed view type and leaves getView to subclasses. It also
 * keeps a reference to another adapter, which getAdapter hands back.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class SingleItemAdapter<T> extends BaseAdapter {
    protected BaseAdapter adapter;
    protected int viewType;
    protected T item;
    protected Context context;

    public SingleItemAdapter(Context context, BaseAdapter adapter, int type,
                             T item) {
        this.context = context;
        this.adapter = adapter;
        viewType = type;
        this.item = item;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public T getItem(int position) {
        // Every position maps to the same item, since the count is always 1.
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

}
