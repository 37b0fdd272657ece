package com.cyvorio.teacher.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * GridView that supports header and footer views spanning all columns,
 * shown above and below the wrapped adapter's items.
*/

public class HeaderGridView extends GridView {
	private ArrayList<HeaderInfo> headerInfos = new ArrayList<HeaderInfo>();
	private ArrayList<HeaderInfo> footerInfos = new ArrayList<HeaderInfo>();

	public HeaderGridView(Context context) {
		super(context);
		init();
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Calls super because the override below ignores all calls. The full-width header
		// container sits in a one-column cell, so its content has to draw past the cell's bounds.
		super.setClipChildren(false);
	}

	/**
	 * Keeps the wrapper adapter's column count in sync with the grid.
	 */

	@Override
	@SuppressLint("NewApi")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The column count is only known after measuring; the wrapper needs it to lay out header
		// and footer rows.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter != null && (adapter instanceof HeaderWrapperAdapter)) {
			((HeaderWrapperAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	/**
	 * Ignores requests to change clipping; children are never clipped.
	 */

	@Override public void setClipChildren(boolean clipChildren) {
	}

	/**
	 * Adds a header or footer view to this grid, using a container with a fixed width.
	 */

	private void addFixedWidthHeaderOrFooterView(boolean isHeader, View v, Object data, boolean isSelectable) {
		// Headers and footers can only be added before setAdapter or while the wrapper adapter is in use
		ListAdapter adapter = getAdapter();
		// Once a plain adapter is set, there is no wrapper to show new headers, so adding one
		// fails.
		if (adapter != null && !(adapter instanceof HeaderWrapperAdapter)) {
			throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
		}
		HeaderInfo hi = new HeaderInfo();
		// The container is measured to the grid's full inner width, so the header spans every
		// column.
		FrameLayout fl = new FixedWidthFrameLayout(getContext());
		fl.addView(v);
		hi.view = v;
		hi.container = fl;
		hi.data = data;
		hi.selectable = isSelectable;
		if (isHeader) {
			headerInfos.add(hi);
		} else {
			footerInfos.add(hi);

		}
		// Notify the adapter of the addition
		if (adapter != null) {
			((HeaderWrapperAdapter) adapter).notifyChanged();
		}
	}

	/**
	 * Adds a fixed-width header view to be displayed above the first row of the grid.
	 *
	 * @param v The view displayed as a header in the grid column.
	 */

	public void addHeaderView(View v, Object data, boolean isSelectable) {
		addFixedWidthHeaderOrFooterView(true, v, data, isSelectable);
	}

	/**
	 * Adds a fixed-width footer view to be displayed below the last row of the grid.
	 *
	 * @param v The view displayed as a footer in the grid column.
	 */

	public void addFooterView(View v, Object data, boolean isSelectable) {
		addFixedWidthHeaderOrFooterView(false, v, data, isSelectable);
	}

	/**
	 * Adds a selectable header view without a data object.
	 */

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public int getHeaderViewCount() {
		return headerInfos.size();
	}

	public int getFooterViewCount() {
		return footerInfos.size();
	}

	/**
	 * Specify an adapter to manage the contents of this GridView.
	 */

	@Override
	@SuppressLint("NewApi")
	public void setAdapter(ListAdapter adapter) {
		// Wraps only when headers or footers exist. The same lists are shared with the wrapper, so
		// later additions show up after notifyChanged.
		if (headerInfos.size() > 0 || footerInfos.size() > 0) {
			HeaderWrapperAdapter wrappedAdapter = new HeaderWrapperAdapter(headerInfos, footerInfos, adapter);
			int numColumns = getNumColumns();
			// setNumColumns rejects values below 1 and already defaults to 1; onMeasure syncs the
			// real count later.
			if (numColumns > 1) {
				wrappedAdapter.setNumColumns(numColumns);
			}
			super.setAdapter(wrappedAdapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * Info for a grid header view or footer view
	 */

	private static class HeaderInfo {

		public View view;
		public ViewGroup container;
		public Object data;
		public boolean selectable;
	}

	/**
	 * ListAdapter that wraps an adapter and adds the header and footer views.
	 * Each header or footer takes a full row: its view is in the first column and
	 * the remaining columns get invisible filler views of the same height.
	 */

	private static class HeaderWrapperAdapter implements Filterable, WrapperListAdapter {

		private final DataSetObservable observable = new DataSetObservable();
		private final ListAdapter wrappedAdapter;
		private int numColumns = 1;
		boolean allItemsEnabled;
		ArrayList<HeaderInfo> headerInfos;
		ArrayList<HeaderInfo> footerInfos;
		private final boolean wrappedIsFilterable;

		public HeaderWrapperAdapter(ArrayList<HeaderInfo> headerInfos, ArrayList<HeaderInfo> footerInfos, ListAdapter adapter) {
			wrappedAdapter = adapter;
			wrappedIsFilterable = adapter instanceof Filterable;
			if (headerInfos == null) {
				throw new IllegalArgumentException("headerViewInfos cannot be null");
			}
			this.headerInfos = headerInfos;
			this.footerInfos = footerInfos;
			allItemsEnabled = isAllEnabled(this.headerInfos) & isAllEnabled(this.footerInfos);
		}

		public int getHeaderCount() {
			return headerInfos.size();
		}

		public int getFooterCount() {
			return footerInfos.size();
		}

		public boolean isEmpty() {
			return (wrappedAdapter == null || wrappedAdapter.isEmpty()) && getHeaderCount() == 0 && getFooterCount() == 0;
		}

		public void setNumColumns(int numColumns) {
			if (numColumns < 1) {
				throw new IllegalArgumentException("Number of columns must be 1 or more");
			}
			if (this.numColumns != numColumns) {
				this.numColumns = numColumns;
				notifyChanged();
			}
		}

		private boolean isAllEnabled(ArrayList<HeaderInfo> infos) {
			if (infos != null) {
				for (HeaderInfo info : infos) {
					if (!info.selectable) {
						return false;
					}
				}
			}
			return true;
		}

		@Override
		public int getCount() {
			if (wrappedAdapter != null) {
				// Each header and footer takes a whole row. With 2 headers, 1 footer, 3 columns
				// and 7 items, the count is 2*3 + 1*3 + 7 = 16.
				return getHeaderCount() * numColumns + getFooterCount() * numColumns + wrappedAdapter.getCount();
			} else {
				return getHeaderCount() * numColumns + getFooterCount() * numColumns;
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			if (wrappedAdapter != null) {
				return allItemsEnabled && wrappedAdapter.areAllItemsEnabled();
			} else {
				return true;
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// Header
			int headerCount = getHeaderCount();
			int numColumnSize = headerCount * numColumns;
			if (position < numColumnSize) {
				// Only the first cell of a header row can be enabled; filler cells never are. With
				// 3 columns, position 4 is a filler in header row 1.
				return ((position % numColumns) == 0) && headerInfos.get(position / numColumns).selectable;
			}
			// Adapter
			final int adjAdapterPosition = position - numColumnSize - (wrappedAdapter == null? 0 : wrappedAdapter.getCount());
			if (adjAdapterPosition < 0) {
				if (wrappedAdapter != null && position - headerCount * numColumns < wrappedAdapter.getCount()) {
					return wrappedAdapter.isEnabled(position - headerCount * numColumns);
				}
			}
			// Footer
			return ((position % numColumns) == 0) && footerInfos.get(adjAdapterPosition / numColumns).selectable;
		}

		@Override
		public Object getItem(int position) {
			// Header
			int headerCount = getHeaderCount();
			int numColumnSize = headerCount * numColumns;
			if (position < numColumnSize) {
				return (position % numColumns == 0) ? headerInfos.get(position / numColumns).data : null;
			}
			// Adapter
			final int adjAdapterPosition = position - numColumnSize - (wrappedAdapter == null? 0 : wrappedAdapter.getCount());
			if (adjAdapterPosition < 0) {
				if (wrappedAdapter != null && position - headerCount * numColumns < wrappedAdapter.getCount()) {
					return wrappedAdapter.getItem(position - headerCount * numColumns);
				}
			}
			// Footer
			return (position % numColumns == 0) ? footerInfos.get(adjAdapterPosition / numColumns).data : null;
		}

		@Override
		public long getItemId(int position) {
			int numColumnSize = getHeaderCount() * numColumns;
			if (wrappedAdapter != null && position >= numColumnSize) {
				int adaptCount = position - numColumnSize;
				if (adaptCount < wrappedAdapter.getCount()) {
					return wrappedAdapter.getItemId(adaptCount);
				}
			}
			// Header, footer and filler cells have no id.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return (wrappedAdapter != null) && wrappedAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCount = getHeaderCount();
			int numColumnSize = headerCount * numColumns;
			// Header
			if (position < numColumnSize) {
				View headerView = headerInfos.get(position / numColumns).container;
				if (position % numColumns == 0) {
					return headerView;
				}
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				// Invisible filler cell with the header's height
				convertView.setVisibility(View.INVISIBLE);
				// Filler height follows the header's current height, which is 0 before its first
				// layout.
				convertView.setMinimumHeight(headerView.getHeight());
				return convertView;
			}
			// Adapter
			final int adaptCount = position - numColumnSize - (wrappedAdapter == null? 0 : wrappedAdapter.getCount());
			if (adaptCount < 0) {
				if (wrappedAdapter != null && position - headerCount * numColumns < wrappedAdapter.getCount()) {
					return wrappedAdapter.getView(position - headerCount * numColumns, convertView, parent);
				}
			}
			// Footer
			View footerView = footerInfos.get(adaptCount / numColumns).container;
			if (position % numColumns == 0) {
				return footerView;
			}
			if (convertView == null) {
				convertView = new View(parent.getContext());
			}
			// Invisible filler cell with the footer's height
			convertView.setVisibility(View.INVISIBLE);
			convertView.setMinimumHeight(footerView.getHeight());
			return convertView;
		}

		@Override
		public int getItemViewType(int position) {
			int headerCount = getHeaderCount();
			int numColumnSize = headerCount * numColumns;
			// Header
			if (position < numColumnSize) {
				// The header-or-footer type is one the grid does not recycle.
				// Fillers use the type one past the wrapped adapter's own types.
				return (position % numColumns == 0)? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : ((wrappedAdapter == null? 1 : wrappedAdapter.getViewTypeCount()));
			}
			// Adapter
			if (wrappedAdapter != null && position >= numColumnSize) {
				int adapterCount = wrappedAdapter.getCount();
				int adaptCount = position - numColumnSize;
				if (adaptCount < adapterCount) {
					return wrappedAdapter.getItemViewType(adaptCount);
				}
			}
			// Footer
			return (position % numColumns == 0)? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : ((wrappedAdapter == null? 1 : wrappedAdapter.getViewTypeCount()));
		}

		@Override
		public int getViewTypeCount() {
			// One extra type is reserved for filler cells.
			return (wrappedAdapter == null) ? 2 : wrappedAdapter.getViewTypeCount() + 1;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// The grid observes both this adapter and the wrapped one. Header changes and data
			// changes each trigger a refresh.
			observable.registerObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
			if (wrappedAdapter != null) {
				wrappedAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Filter getFilter() {
			return wrappedIsFilterable ? ((Filterable) wrappedAdapter).getFilter() : null;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrappedAdapter;
		}

		public void notifyChanged() {
			observable.notifyChanged();
		}
	}

	private class FixedWidthFrameLayout extends FrameLayout {

		public FixedWidthFrameLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Keeps the incoming width mode but replaces the size with the grid's width minus its
			// horizontal padding.
			int exactWidthSpec = MeasureSpec.makeMeasureSpec(HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec));
			super.onMeasure(exactWidthSpec, heightMeasureSpec);
		}
	}
}
