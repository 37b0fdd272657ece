/*
 * Binds each QuestionListInfo.Textbook to the same layout_syncsection_item row and chapther_name
 * TextView used for sections, showing only textbookName; RecommendAdapter2's assist card reads the
 * tapped Textbook back through getItem to open its chapters.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionListInfo;

public class TextbookListAdapter extends ArrayListAdapter<QuestionListInfo.Textbook> {

	public TextbookListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextbookItemHolder itemHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.layout_syncsection_item, null);
			itemHolder = new TextbookItemHolder();
			itemHolder.name = (TextView)convertView.findViewById(R.id.chapther_name);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (TextbookItemHolder) convertView.getTag();
		}
		
		QuestionListInfo.Textbook item = getItem(position);
		// Set on every bind, so a recycled row never keeps the previous textbook's name.
		itemHolder.name.setText(item.textbookName);
		
		return convertView;
	}
	
	class TextbookItemHolder {
		public TextView name;
	}

}
