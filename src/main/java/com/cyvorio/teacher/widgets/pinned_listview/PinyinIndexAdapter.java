/*
 * Supplies the rows of a letter-indexed list. Positions listed in sections are header rows: they
 * use their own layout, use their own view type so recycled views match, and cannot be clicked.
 * All other positions are item rows, and both kinds show the model's name in the same text view.
 * While the list scrolls, onScroll passes the first visible position to a PinnedHeaderListView,
 * which can then use getSectionTitle and isLastInSection to draw the pinned letter.
 */
package com.cyvorio.teacher.widgets.pinned_listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a pinyin-indexed list: the entries at the section positions are the letter headers,
 * the others the items. As the list scrolls it keeps the pinned header on the current letter.
 */
public class PinyinIndexAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private final Context context;
	private final List<PinyinIndexModel> items;
	/**
	 * Row positions of the headers; getSectionTitle expects them in ascending order because it
	 * stops at the first start past the row.
	 */
	private final ArrayList<Integer> sections;

	public PinyinIndexAdapter(Context context, List<PinyinIndexModel> items, ArrayList<Integer> sections) {
		this.context = context;
		// A null list becomes empty, so getCount is 0 and no lookup touches null.
		this.items = items != null ? items : new ArrayList<PinyinIndexModel>();
		this.sections = sections != null ? sections : new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// A linear scan; with sections [0, 5], row 5 is a header and row 6 an item.
		return sections.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return !sections.contains(position);
	}

	/**
	 * The letter of the section the given row belongs to.
	 */
	String getSectionTitle(int position) {
		int section = -1;
		// With sections [0, 4, 9] and row 6, start 4 is the last one not past 6, so the title is
		// the name at row 4; a row before every start keeps -1 and gets "".
		for (int start : sections) {
			if (start <= position) {
				section = start;
			} else {
				break;
			}
		}
		return section >= 0 && section < items.size() ? items.get(section).getName() : "";
	}

	/**
	 * Whether the row after the given one starts a new section.
	 */
	boolean isLastInSection(int position) {
		// With sections [0, 4], row 3 gives true; the last row of the list gives false.
		return sections.contains(position + 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean section = getItemViewType(position) == TYPE_SECTION;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					section ? R.layout.widget_pinyin_section_row : R.layout.widget_pinyin_item_row,
					parent, false);
		}
		((TextView) convertView.findViewById(R.id.pinyin_row_text)).setText(items.get(position).getName());
		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configurePinnedHeader(firstVisibleItem);
		}
	}
}
