/*
 * Backs a list view with a List of items that subclasses render, since getView is left to them.
 * The list is held by reference, and setItems, addItems and removeItem change it and then notify
 * observers so the view redraws.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {
    private List<T> items;
    protected Context context;

    public ArrayListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, as before any setItems call, reads as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return (items == null || position >= items.size()) ? null : items
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the items before it change.
        return position;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * New items are appended to the list setItems() supplied, or to a new list when there was none.
     */
    public void addItems(List<T> items) {
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        // contains is checked first so that observers are notified only when something was really
        // removed.
        if (items != null && items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }
}
