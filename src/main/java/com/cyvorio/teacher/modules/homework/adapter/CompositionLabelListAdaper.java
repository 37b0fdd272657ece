/*
 * Binds tag rows, each showing a label and a tagged count with "人" appended, styled by tag type,
 * with extra space above a row that starts a new run of one tag type. Rows reuse a ViewHolder
 * stored in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineTagInfo;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.base.utils.ActivityUtil;

public class CompositionLabelListAdaper extends SingleTypeAdapter<OnlineTagInfo> {

	private class ViewHolder {
		
		//左侧标签
		public TextView mLabelTxt;
		
		//人数
		public TextView mStudentCnt;
	}
	
	public CompositionLabelListAdaper(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup android) {
		ViewHolder viewHolder;
		
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.layout_composition_labellist_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mLabelTxt = (TextView) contentView.findViewById(R.id.composition_labellist_item_label);
			viewHolder.mStudentCnt = (TextView) contentView.findViewById(R.id.composition_labellist_item_studentcnt);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		
		OnlineTagInfo item = getItem(position);
		
		viewHolder.mLabelTxt.setText(item.mContent);
		// Limits the label width to the screen width in pixels minus dip2px(90), recomputed on
		// every bind.
		viewHolder.mLabelTxt.setMaxWidth(mContext.getResources().getDisplayMetrics().widthPixels - ActivityUtil.dip2px(90));
		viewHolder.mStudentCnt.setText(item.mTaggedNum + "人");
		
		// Tag type 0 gets the positive background pair on both halves of the row; any other value
		// gets the negative pair.
		if (item.mTagType == 0) {
			viewHolder.mLabelTxt.setBackgroundResource(R.drawable.composition_label_positive_left_bg);
			viewHolder.mStudentCnt.setBackgroundResource(R.drawable.composition_label_positive_right_bg);
		} else {
			viewHolder.mLabelTxt.setBackgroundResource(R.drawable.composition_label_negative_left_bg);
			viewHolder.mStudentCnt.setBackgroundResource(R.drawable.composition_label_negative_right_bg);
		}
		
		int padding12 = ActivityUtil.dip2px(12);
		int padding5 = ActivityUtil.dip2px(5);
		// The first row of each run of equal tag types gets a top padding of six times 5dp (30dp)
		// instead of 5dp. For example, rows with types 0, 0, 1 get 5dp, 5dp and 30dp on top.
		if (isSameType(position) == true) {
			contentView.setPadding(padding12, padding5, padding12, padding5);
		} else {
			contentView.setPadding(padding12, padding5 * 6, padding12, padding5);
		}
		
		return contentView;
	}

	/**
	 * 当前项与上一项是同一类型
	 * @param position
	 * @return
	 */
	private boolean isSameType(int position) {
		// Position 0 has no previous row and counts as the same type, so the first row never gets
		// the wide top gap.
		boolean isSameType = true;
		if (position != 0) {
			OnlineTagInfo current = getItem(position);
			OnlineTagInfo prev = getItem(position - 1);
			if (current.mTagType != prev.mTagType) {
				isSameType = false;
			}
		}
		return isSameType;
	}

}
