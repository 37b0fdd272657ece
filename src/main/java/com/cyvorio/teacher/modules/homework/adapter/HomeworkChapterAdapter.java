/*
 * Shows one section row per item, with an icon and text colour that show whether the section has
 * subsections, and reports a fixed view type chosen by the caller.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineHomeworkSectionsInfo;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;

public class HomeworkChapterAdapter extends SingleTypeAdapter<OnlineHomeworkSectionsInfo.SectionInfo> {
	
	private class ViewHolder {
		
		//章节
		public TextView mSectionTxt;

		//折叠标识
		public ImageView mSectionIcon;
	}
	
	private int mItemViewType = 0;
	
	public HomeworkChapterAdapter(Context context, int itemViewType) {
		super(context);
		mItemViewType = itemViewType;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup android) {
		ViewHolder viewHolder;
		
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.layout_homework_make_section_chapter, null);
			
			viewHolder = new ViewHolder();
			viewHolder.mSectionTxt = (TextView) contentView.findViewById(R.id.homework_make_section_sectiontxt);
			viewHolder.mSectionIcon = (ImageView) contentView.findViewById(R.id.homework_make_section_icon);
			
			contentView.setTag(viewHolder);
		} else {
			// Recycled rows reuse the holder stored in the tag, so both views are set again on
			// every bind.
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		OnlineHomeworkSectionsInfo.SectionInfo item = getItem(position);
		viewHolder.mSectionTxt.setText(item.mSectionName);
		// A null or empty subsection list gets the no-children icon and light grey #cacaca text;
		// any subsections give the next icon and darker #808080 text.
		if (item.mSubSections != null && item.mSubSections.size() != 0) {
			viewHolder.mSectionIcon.setImageResource(R.drawable.bt_homework_section_item_icon_next);
			viewHolder.mSectionTxt.setTextColor(Color.parseColor("#808080"));
		} else {
			viewHolder.mSectionIcon.setImageResource(R.drawable.bt_homework_section_item_icon_no);
			viewHolder.mSectionTxt.setTextColor(Color.parseColor("#cacaca"));
		}
		
		return contentView;
	}

	/**
	 * Every position returns the constructor's value, so all rows of one instance share a view
	 * type while separate instances can use different ones.
	 */
	@Override
	public int getItemViewType(int position) {
		return mItemViewType;
	}
}
