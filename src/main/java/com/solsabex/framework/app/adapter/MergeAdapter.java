/*
 * Presents several ListAdapters as one continuous list, child after child in map order. Each
 * lookup walks the children and subtracts each child's count from the position until the position
 * falls inside one, then hands the local index to that child. An AdapterObserver registered on
 * every child turns child changes into changes of this adapter, so the hosting list refreshes when
 * any part does.
 */
package com.solsabex.framework.app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Shows several adapters one after another, in the order they were added.
 */
@Deprecated
public class MergeAdapter extends BaseAdapter {

	/**
	 * Keyed by caller-chosen ints. LinkedHashMap keeps first-insertion order, so replacing an
	 * adapter under an existing key leaves it in its old slot.
	 */
	protected LinkedHashMap<Integer, ListAdapter> adapters = new LinkedHashMap<Integer, ListAdapter>();

	protected AdapterObserver observer = new AdapterObserver();

	public void addAdapter(int key, ListAdapter adapter) {
		// The replaced adapter is unregistered so its later changes no longer refresh this one.
		ListAdapter previous = adapters.put(key, adapter);
		if (previous != null) {
			previous.unregisterDataSetObserver(observer);
		}
		adapter.registerDataSetObserver(observer);
	}

	public void clear() {
		if (adapters != null) {
			// Each child is unregistered before the map is emptied, so cleared adapters stop
			// triggering refreshes.
			for (ListAdapter adapter : adapters.values()) {
				adapter.unregisterDataSetObserver(observer);
			}
			adapters.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int total = 0;
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				total += adapter.getCount();
			}
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				int size = adapter.getCount();
				// Example: children of sizes 3 and 5 and position 4. Since 4 is not below 3, it
				// becomes 1, and item 1 of the second child is returned. Positions past the total
				// return null.
				if (position < size) {
					return adapter.getItem(position);
				}
				position -= size;
			}
			return null;
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				int size = adapter.getCount();
				if (position < size) {
					return adapter.getItemId(position);
				}
				position -= size;
			}
			return 0;
		} else {
			return 0;
		}

	}

	@Override
	public int getViewTypeCount() {
		int total = 0;
		if (adapters != null && adapters.size() != 0) {
			Iterator<Integer> it = adapters.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				// Each child counts for at least one type even if it reports none, and an empty
				// merge still reports 1, as a list view requires at least one type.
				total += Math.max(adapter.getViewTypeCount(), 1);
			}
		} else {
			total = 1;
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			// index is a copy, so the original position can still be passed to super when it lies
			// past every child.
			int index = position;
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				int size = adapter.getCount();
				if (index < size) {
					return adapter.getItemViewType(index);
				}
				index -= size;
			}
			return super.getItemViewType(position);
		} else {
			return super.getItemViewType(position);
		}

	}

	@Override
	public boolean isEnabled(int position) {
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			int index = position;
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				int size = adapter.getCount();
				if (index < size) {
					return adapter.isEnabled(index);
				}
				index -= size;
			}
			return super.isEnabled(position);
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (adapters != null) {
			Iterator<Integer> it = adapters.keySet().iterator();
			while (it.hasNext()) {
				Integer key = it.next();
				ListAdapter adapter = adapters.get(key);
				int size = adapter.getCount();
				if (position < size) {
					return adapter.getView(position, convertView, parent);
				}
				position -= size;
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Forwards both kinds of child notification unchanged to this adapter's own observers.
	 */
	class AdapterObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}
}
