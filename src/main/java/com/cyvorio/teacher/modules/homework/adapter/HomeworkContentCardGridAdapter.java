/*
 * Draws one cell per question, showing its running number, its right rate as a whole percentage
 * and how much of the submitted work is corrected. A question with no submissions switches to an
 * empty look, and tapping it shows a toast instead of calling the card listener.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.wb.framework.utils.BaseApp;

public class HomeworkContentCardGridAdapter extends SingleTypeAdapter<QuestionItem> {
	
	private class ViewHolder {
		public TextView mIndex;
		public TextView mRightRate;
		public View mNormalView;
		public ProgressBar mCorrectProgress;
		public View mEmptyView;
		public View mEmtpyTxt;
		public View mProgressPanel;
		public View mMainPanelView;
		public View mBottomPanelView;
		public View mTopPanelView;
	}
	
	HomeworkItem mHomeworkItem;
	
	private HomeworkContentCardAdapter.OnCardItemClickListener mCardClickListener;
	
	/**
	 * Count of questions before this list. The shown number is position + 1 + mStartIndex, so
	 * position 0 with an offset of 8 shows 9.
	 */
	private int mStartIndex;
	
	public HomeworkContentCardGridAdapter(Context context, HomeworkItem homeworkItem, HomeworkContentCardAdapter.OnCardItemClickListener listener) {
		super(context);
		mHomeworkItem = homeworkItem;
		mCardClickListener = listener;
	}

	public void setStartIndex(int startIndex) {
		mStartIndex = startIndex;
		
		notifyDataSetChanged();
	}


	@Override
	public View getView(int position, View contentView, ViewGroup android) {
		ViewHolder viewHolder;
		
		if (contentView == null) {
			contentView = View.inflate(mContext, R.layout.layout_homework_content_card_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mIndex = (TextView) contentView.findViewById(R.id.homework_content_card_grid_item_index);
			viewHolder.mRightRate = (TextView) contentView.findViewById(R.id.homework_content_card_grid_item_rightrate);
			viewHolder.mCorrectProgress = (ProgressBar) contentView.findViewById(R.id.homework_content_card_grid_item_correctprogress);
			viewHolder.mNormalView = contentView.findViewById(R.id.homework_content_card_grid_item_normal);
			viewHolder.mEmptyView = contentView.findViewById(R.id.homework_content_card_grid_item_empty);
			viewHolder.mEmtpyTxt = contentView.findViewById(R.id.homework_content_card_grid_item_empty_txt);
			viewHolder.mProgressPanel = contentView.findViewById(R.id.homework_content_card_grid_item_progress_panel);
			viewHolder.mMainPanelView = contentView.findViewById(R.id.homework_content_card_grid_item_main_panel);
			viewHolder.mBottomPanelView = contentView.findViewById(R.id.homework_content_card_grid_item_bottom_panel);
			viewHolder.mTopPanelView = contentView.findViewById(R.id.homework_content_card_grid_item_top_panel);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		final QuestionItem item = getItem(position);
		viewHolder.mIndex.setText((position + 1 + mStartIndex) + "");
		// A zero or negative submit count hides the normal and progress views, shows the empty
		// views and marks the main and bottom panels selected. The else branch undoes each of
		// these, which recycled cells need.
		if (item.mSubmitNum <= 0) {
			viewHolder.mNormalView.setVisibility(View.GONE);
			viewHolder.mProgressPanel.setVisibility(View.GONE);
			viewHolder.mEmptyView.setVisibility(View.VISIBLE);
			viewHolder.mEmtpyTxt.setVisibility(View.VISIBLE);
			viewHolder.mMainPanelView.setSelected(true);
			viewHolder.mBottomPanelView.setSelected(true);
		} else {
			viewHolder.mNormalView.setVisibility(View.VISIBLE);
			viewHolder.mProgressPanel.setVisibility(View.VISIBLE);
			viewHolder.mEmptyView.setVisibility(View.GONE);
			viewHolder.mEmtpyTxt.setVisibility(View.GONE);
			viewHolder.mMainPanelView.setSelected(false);
			viewHolder.mBottomPanelView.setSelected(false);
		}
		
		Context context = BaseApp.getAppContext();
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Only screens at least 1536px wide get fixed heights. The top panel is half the width
		// divided by 5, and the bottom panel is 21/48 of that. For example, 1536 gives 1536/2/5 =
		// 153 and (int)(153 * 21 / 48.0) = 66. Narrower screens leave the layout heights untouched
		// here.
		if (screenWidth >= 1536) {
			screenWidth = screenWidth / 2;
			int itemHeight = screenWidth / 5;
			viewHolder.mTopPanelView.getLayoutParams().height = itemHeight;
			viewHolder.mBottomPanelView.getLayoutParams().height = (int) (itemHeight * 21.0f / 48.0f) ;
		}
		
		// A negative rate shows 0; otherwise the rate times 100 is truncated, so 0.756 shows 75.
		if (item.mRightRate < 0) {
			viewHolder.mRightRate.setText("0");
		} else {
			viewHolder.mRightRate.setText(((int)(item.mRightRate * 100)) + "");
		}
		int progress = 0;
		// Integer percentage of corrected over submitted, so 3 of 8 gives 37. A zero submit count
		// throws ArithmeticException, which is caught here to give 0.
		try {
			progress =  item.mCorrectedNum * 100 / item.mSubmitNum;
		} catch (Exception e) {
			progress = 0;
		}
		viewHolder.mCorrectProgress.setProgress(progress);
		
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The submit count is read again at click time on the bound question; with a null
				// listener the tap does nothing.
				if (item.mSubmitNum <= 0) {
					ToastUtils.postShortToast(mContext, "暂时没有学生作答");
				} else {
					if (mCardClickListener != null) {
						mCardClickListener.onCardClick(item);
					}
				}
			}
		});
		
		return contentView;
	}

}
