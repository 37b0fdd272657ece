package com.cyvorio.teacher.modules.base;

import android.content.Context;

import com.solsabex.framework.app.adapter.ArrayListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's list adapter under the name the teacher screens use, with the context as
 * mContext; subclasses build the rows in getView.
 */
public abstract class SingleTypeAdapter<T> extends ArrayListAdapter<T> {

	protected Context mContext;

	public SingleTypeAdapter(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * An index outside the list appends the item; with no list yet the item starts one.
	 */
	public void addItem(T item, int index) {
		List<T> items = getItems();
		if (items == null) {
			items = new ArrayList<T>();
			items.add(item);
			setItems(items);
			return;
		}
		if (index < 0 || index > items.size()) {
			items.add(item);
		} else {
			items.add(index, item);
		}
		notifyDataSetChanged();
	}
}
