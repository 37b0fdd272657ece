/*
 * Shows one card per group of questions. The card header gives the type name and question count,
 * taken from the group's first question, and a nested adapter is set into the card's GridView.
 * That adapter numbers questions continuously across all groups. Groups of type 2, 9 or 4 get the
 * grid cell adapter and others get the list adapter; both receive the homework item and the click
 * listener.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.List;

public class HomeworkContentCardAdapter extends SingleTypeAdapter <List<QuestionItem>> {

	private class ViewHolder {
		public GridView mGridView;
		public TextView mQuestionType;
		public TextView mQuestionCnt;
	}
	
	public interface OnCardItemClickListener {
		public void onCardClick(QuestionItem item);
		public void onLabelClick(QuestionItem item);
	}
	
	private HomeworkItem mHomeworkItem;
	
	private OnCardItemClickListener mCardClickListener;
	
	/**
	 * Offset added to every group's starting number; setStartIndex refreshes the cards.
	 */
	private int mStartIndex;
	
	public HomeworkContentCardAdapter(Context context, HomeworkItem homeworkItem, OnCardItemClickListener listener) {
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
			contentView = View.inflate(mContext, R.layout.layout_homework_content_card_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.mGridView = (GridView) contentView.findViewById(R.id.homework_content_card_item_gridview);
			viewHolder.mQuestionType = (TextView) contentView.findViewById(R.id.homework_content_card_item_questionType);
			viewHolder.mQuestionCnt = (TextView) contentView.findViewById(R.id.homework_content_card_item_questionCnt);
			
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		@SuppressWarnings("unchecked")
		List<QuestionItem> items = (List<QuestionItem>) getItem(position);
		// An empty group sets no header text and attaches no adapter.
		if (items.size() > 0) {
			QuestionItem item = items.get(0);
			viewHolder.mQuestionType.setText(QuestionTypes.getTypeName(item.mQuestionType));
			viewHolder.mQuestionCnt.setText(items.size() + "");
			
			// The group's type is read from its first question only.
			if (item.mQuestionType == 2 || item.mQuestionType == 9 || item.mQuestionType == 4) {
				viewHolder.mGridView.setVisibility(View.VISIBLE);
				// A new nested adapter is created on every bind, so its items and starting number
				// match the current position.
				HomeworkContentCardGridAdapter warpAdapter = new HomeworkContentCardGridAdapter(mContext, mHomeworkItem, mCardClickListener);
				warpAdapter.setItems(items);
				// The starting number is the question count of earlier groups plus mStartIndex.
				// With groups of 3 and 5 questions and mStartIndex 0, the third group starts at 8.
				warpAdapter.setStartIndex(getStartIndex(position) + mStartIndex);
				viewHolder.mGridView.setAdapter(warpAdapter);
			} else {
				viewHolder.mGridView.setVisibility(View.VISIBLE);
				HomeworkContentCardListAdapter listAdapter = new HomeworkContentCardListAdapter(mContext, mHomeworkItem, mCardClickListener);
				listAdapter.setItems(items);
				listAdapter.setStartIndex(getStartIndex(position) + mStartIndex);
				viewHolder.mGridView.setAdapter(listAdapter);
			}
			
		}
		
		return contentView;
	}

	private int getStartIndex(int pos) {
		// Sums the sizes of groups 0 to pos-1, so binding row pos takes pos lookups; pos 0 gives
		// 0.
		int index = 0;
		for (int i = 0; i < pos; i++) {
			@SuppressWarnings("unchecked")
			List<QuestionItem> items = (List<QuestionItem>) getItem(i);
			index += items.size();
		}
		return index;
	}

}
