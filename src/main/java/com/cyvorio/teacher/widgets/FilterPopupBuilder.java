/*
 * Turns a filter-path JSON string into a match-parent popup with two lists: filters on the left
 * and the marked filter's subOptions on the right. The two OptionAdapter instances hold the shared
 * state, each a list plus a selected index. A filter click either reports that filter or swaps the
 * right list; an edition click reports the edition, with the marked filter's type filled in. The
 * caller shows the returned popup; build itself shows nothing.
 */
package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.FilterData;
import com.cyvorio.teacher.modules.common.DialogHelper2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the two-level filter popup of a question list from its filter path, a JSON list of
 * filters (each with a type) whose subOptions are the editions to pick. The filter of the current
 * type and the current edition start marked; picking an edition, or a filter without editions,
 * reports it.
 */
public class FilterPopupBuilder {

	public PopupWindow build(Context context, String filterPath, int selectedFilter, String editionId,
							 final DialogHelper2.FilterSelectListener listener,
							 PopupWindow.OnDismissListener dismissListener) {
		final List<FilterData.FilterOption> filters = parse(filterPath);
		View root = LayoutInflater.from(context).inflate(R.layout.widget_filter_popup, null);
		ListView filterList = (ListView) root.findViewById(R.id.filter_popup_left);
		ListView editionList = (ListView) root.findViewById(R.id.filter_popup_right);
		final OptionAdapter filterAdapter = new OptionAdapter(context);
		final OptionAdapter editionAdapter = new OptionAdapter(context);
		filterList.setAdapter(filterAdapter);
		editionList.setAdapter(editionAdapter);
		// indexOfType falls back to the first filter when no type matches. A non-empty list
		// therefore starts with one filter marked and its editions loaded.
		filterAdapter.setOptions(filters, indexOfType(filters, selectedFilter));
		FilterData.FilterOption current = filterAdapter.getSelected();
		if (current != null) {
			// An editionId with no match leaves every edition unmarked.
			editionAdapter.setOptions(current.subOptions, indexOfId(current.subOptions, editionId));
		}

		final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// The transparent background drawable, together with outside-touchable, lets touches
		// outside the popup dismiss it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(dismissListener);
		// A tap on the root area not taken by the lists closes the popup.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FilterData.FilterOption filter = filters.get(position);
				// A filter with no editions is reported at once, passed as both filter and option,
				// and neither list changes.
				if (filter.subOptions == null || filter.subOptions.isEmpty()) {
					report(listener, filter, filter);
					return;
				}
				filterAdapter.setOptions(filters, position);
				// Passing -1 shows the new filter's editions with none marked.
				editionAdapter.setOptions(filter.subOptions, -1);
			}
		});
		editionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The filter passed is the one marked in the left list, which after a filter click
				// is the clicked filter.
				report(listener, filterAdapter.getSelected(), editionAdapter.getOption(position));
			}
		});
		return popup;
	}

	private static void report(DialogHelper2.FilterSelectListener listener, FilterData.FilterOption filter,
							   FilterData.FilterOption option) {
		// Nothing is reported without a listener or an option.
		if (listener == null || option == null) {
			return;
		}
		// An option whose type is 0 takes the filter's type. The option object in the adapter's
		// list is changed directly.
		if (filter != null && option.type == 0) {
			option.type = filter.type;
		}
		listener.onFilterSelected(option);
	}

	private static List<FilterData.FilterOption> parse(String filterPath) {
		List<FilterData.FilterOption> options = new ArrayList<FilterData.FilterOption>();
		if (filterPath == null) {
			return options;
		}
		try {
			String text = filterPath.trim();
			// Accepts either a bare JSON array or an object holding the array under list; an
			// object without list yields no options.
			JSONArray array = text.startsWith("[") ? new JSONArray(text)
					: new JSONObject(text).optJSONArray("list");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject json = array.optJSONObject(i);
				// Entries that are not JSON objects are skipped.
				if (json != null) {
					FilterData.FilterOption option = new FilterData.FilterOption();
					option.parse(json);
					options.add(option);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return options;
	}

	private static int indexOfType(List<FilterData.FilterOption> options, int type) {
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).type == type) {
				return i;
			}
		}
		// Example: for types 3 and 5, asking for 7 gives 0. An empty list gives -1.
		return options.isEmpty() ? -1 : 0;
	}

	private static int indexOfId(List<FilterData.FilterOption> options, String id) {
		// A null list or a null id means no match.
		for (int i = 0; options != null && id != null && i < options.size(); i++) {
			if (id.equals(options.get(i).id)) {
				return i;
			}
		}
		return -1;
	}

	private static class OptionAdapter extends BaseAdapter {
		private final Context context;
		private List<FilterData.FilterOption> options = new ArrayList<FilterData.FilterOption>();
		/**
		 * -1 marks no row. getSelected also returns null for an index past the end.
		 */
		private int selected = -1;

		OptionAdapter(Context context) {
			this.context = context;
		}

		void setOptions(List<FilterData.FilterOption> options, int selected) {
			this.options = options != null ? options : new ArrayList<FilterData.FilterOption>();
			this.selected = selected;
			notifyDataSetChanged();
		}

		FilterData.FilterOption getSelected() {
			return selected >= 0 && selected < options.size() ? options.get(selected) : null;
		}

		FilterData.FilterOption getOption(int position) {
			return options.get(position);
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
			}
			FilterData.FilterOption option = options.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.dialog_item_text);
			// Shows the name when it is non-empty, else the title.
			text.setText(option.name != null && option.name.length() > 0 ? option.name : option.title);
			text.setTextColor(context.getResources().getColor(
					position == selected ? R.color.common_main_color : R.color.common_dialog_text));
			return convertView;
		}
	}
}
