/*
 * Binds each SectionInfo.SectionItem to a row of layout_syncsection_item that shows only its
 * sectionName; the TextView is cached in a holder on the view's tag so recycled rows skip the
 * lookup.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;

public class SectionListAdapter extends ArrayListAdapter<SectionInfo.SectionItem> {

	public SectionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SectionItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_syncsection_item, null);
			itemHolder = new SectionItemHolder();
			itemHolder.name = (TextView)convertView.findViewById(R.id.chapther_name);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (SectionItemHolder) convertView.getTag();
		}
		
		SectionInfo.SectionItem item = getItem(position);
		// The name is set on every bind, so a recycled row never keeps the previous section's
		// text.
		itemHolder.name.setText(item.sectionName);
		
		return convertView;
	}
	
	class SectionItemHolder {
		public TextView name;
	}

}
