/*
 * Turns a list of mixed items into child adapters of a merged adapter. setItems stores the list,
 * then rebuild walks it through buildItem, which asks the abstract buildAdapter for one adapter
 * per item and adds each non-null one, and then the change is announced.
 */
package com.cyvorio.teacher.modules.base;

import android.content.Context;

import com.solsabex.framework.app.adapter.MergeAdapter;
import com.solsabex.framework.app.adapter.SingleItemAdapter;

import java.util.List;

public abstract class MultiTypeAdapter extends MergeAdapter{
	
	protected Context mContext;
	
	private List<Object> mItems;

	public MultiTypeAdapter(Context context) {
		mContext = context;
	}
	
	protected void buildItem(List<Object> items) {

		// rebuild needs setItems to have run first, since a null list fails at size().
		int cnt = items.size();
		for (int i = 0; i < cnt; i++) {
			Object item = items.get(i);
			
			SingleItemAdapter<?> adapter = buildAdapter(item);
			if (adapter != null) {
				addAdapter(i, adapter);
			}
		}
	}
	
	public abstract SingleItemAdapter<?> buildAdapter(Object item);
	
	public void rebuild() {
		List<Object> items = getItems();
		buildItem(items);
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setItems(List<Object> items) {
		mItems = items;
		
		rebuild();
		
		notifyDataSetChanged();
	}
	
	public List<Object> getItems() {
		return mItems;
	}
}
