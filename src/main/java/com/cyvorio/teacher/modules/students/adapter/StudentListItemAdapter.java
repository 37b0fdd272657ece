/*
 * Binds each online student row to an inflated list item. Each row shows the name, an avatar
 * loaded through ImageLoader with a default head image, and a right-hand value chosen by
 * mSortType. setSortType only stores the mode, which takes effect as rows are next bound.
 */
package com.cyvorio.teacher.modules.students.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.OnlineStudentListInfo;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

@SuppressLint("SimpleDateFormat")
public class StudentListItemAdapter extends
		SingleTypeAdapter<OnlineStudentListInfo.OnlineStudentInfo> {
	/**累计正确率显示,数值为:2；提交时间显示,数值为:1*/
	private int mSortType;
	
    /**
     * 设置当前选中的排序类型
     * @param sortType 排序类型
     */
	public void setSortType(int sortType){
		this.mSortType = sortType;
	}
	
	public StudentListItemAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is supplied. Its views are cached in a
		// ViewHolder tag, and recycled rows get the holder back through getTag.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.layout_student_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mUserImg = (ImageView) convertView
					.findViewById(R.id.student_list_item_userimg);
			viewHolder.mUserName = (TextView) convertView
					.findViewById(R.id.student_list_item_username);
			viewHolder.mUserSort = (TextView) convertView
					.findViewById(R.id.student_list_item_sort);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		OnlineStudentListInfo.OnlineStudentInfo entity = getItem(position);
		viewHolder.mUserName.setText(entity.mUserName);
		ImageLoader.getInstance().displayImage(entity.mHeadPhoto,
				viewHolder.mUserImg,
				R.drawable.bt_message_default_head,
				new DefaultImageOptions());
		// Reset to visible because a recycled row may have been hidden by the last branch.
		viewHolder.mUserSort.setVisibility(View.VISIBLE);
		if(mSortType == 2){
			
			double monthRealRate = entity.mMonthRate;
			// Negative rates show as 0%. A rate of 0.856 becomes (int) 85.6 = 85, shown as "85%",
			// so the value is truncated, not rounded.
			if(monthRealRate < 0){
				monthRealRate = 0;
			}
			
			viewHolder.mUserSort.setText(String.valueOf((int)(monthRealRate * 100)) + "%");
			
			// Non-zero rates are green; zero, including clamped negatives, is grey.
			if(monthRealRate != 0){
				viewHolder.mUserSort.setTextColor(mContext.getResources().getColor(R.color.color_46b789));
			}else{
				viewHolder.mUserSort.setTextColor(mContext.getResources().getColor(R.color.color_cdcdcd));
			}
		}else if(mSortType == 1){
			// A null or empty time shows the not-submitted label.
			if(TextUtils.isEmpty(entity.mSubTime)){
				viewHolder.mUserSort.setText("未提交");
				viewHolder.mUserSort.setTextColor(mContext.getResources().getColor(R.color.color_cdcdcd));
			}else{
				
				// mSubTime must hold whole seconds as digits, since it is compared with the
				// current time in seconds. Non-numeric text makes Long.parseLong throw
				// NumberFormatException.
				viewHolder.mUserSort.setText(TimeUtils.formatTime(Long.parseLong(entity.mSubTime),
						System.currentTimeMillis() / 1000));
				
				viewHolder.mUserSort.setTextColor(mContext.getResources().getColor(R.color.color_cdcdcd));
			}
			
		}else{
			// Any other sort type hides the value.
			viewHolder.mUserSort.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		public ImageView mUserImg;
		public TextView mUserName;
		public TextView mUserSort;
	}
}
