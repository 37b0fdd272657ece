/*
 * Shows one card per question, numbered from a start offset that can be changed later. Each card
 * shows its positive and negative tag counts and a correction progress bar measured against the
 * homework's committed count. A card switches to an empty look when the question has no
 * submissions. Taps go to the listener given at construction. The label panel always reports a
 * label click; the rest of the card reports a card click only when there are submissions, and
 * shows a toast otherwise.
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

/***
 * 批改作业的卡片区域
 */
public class HomeworkContentCardListAdapter extends SingleTypeAdapter<QuestionItem> {

    /**
     * Its committed count is the denominator of every card's progress and is read on each bind.
     */
    private HomeworkItem mHomeworkItem;
    /**
     * Offset added to each 1-based card number; it stays zero until setStartIndex is called.
     */
    private int mStartIndex;

    private HomeworkContentCardAdapter.OnCardItemClickListener mCardClickListener;

    public HomeworkContentCardListAdapter(Context context, HomeworkItem homeworkItem,
                                          HomeworkContentCardAdapter.OnCardItemClickListener listener) {
        super(context);
        this.mHomeworkItem = homeworkItem;

        this.mCardClickListener = listener;
    }

    /**
     * Redraws the cards because the number on every card depends on this offset.
     */
    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_homework_content_card_list_item, null);
            holder = new ViewHolder();
            holder.mIndexTxt = (TextView) convertView.findViewById(R.id.homework_content_card_list_item_index);
            holder.mPositiveLabelTxt = (TextView) convertView.findViewById(R.id.homework_content_card_list_item_positivecnt);
            holder.mNegativeLabelTxt = (TextView) convertView.findViewById(R.id.homework_content_card_list_item_negativecnt);
            holder.mCorrectProgress = (ProgressBar) convertView.findViewById(R.id.homework_content_card_list_item_correctprogress);
            holder.mLabelPanel = convertView.findViewById(R.id.homework_content_card_list_item_labelpanel);
            holder.mNormalView = convertView.findViewById(R.id.homework_content_card_list_item_normal);
            holder.mEmptyView = convertView.findViewById(R.id.homework_content_card_list_item_empty);
            holder.mEmtpyTxt = convertView.findViewById(R.id.homework_content_card_list_item_empty_txt);
            holder.mProgressPanel = convertView.findViewById(R.id.homework_content_card_list_item_progress_panel);
            holder.mMainPanel = convertView.findViewById(R.id.homework_content_card_list_item_mainpanel);
            holder.mTopPanel = convertView.findViewById(R.id.homework_content_card_list_item_top_panel);
            holder.mBottomPanel = convertView.findViewById(R.id.homework_content_card_list_item_bottom_panel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only screens at least 1536 px wide get computed panel heights: the top is a fifth of
        // half the width, and the bottom is 21/48 of that. On a 1600 px screen vW is 800, the top
        // is 160 and the bottom is 160*21/48 = 70. Narrower screens keep the layout's own heights.
        int width = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
        if (width >= 1536) {
            int vW = width / 2;
            int unitHeight = (int) (vW / 5f);
            holder.mTopPanel.getLayoutParams().height = unitHeight;
            holder.mBottomPanel.getLayoutParams().height = (int) ((unitHeight * 21f) / 48f);
        }
        final QuestionItem item = this.getItem(position);
        // Example: with mStartIndex 10, the first card reads 11.
        holder.mIndexTxt.setText("" + (position + 1 + this.mStartIndex));
        // A null tag list counts as zero tags.
        if (item.mPositiveTags != null) {
            holder.mPositiveLabelTxt.setText("" + item.mPositiveTags.size());
        } else {
            holder.mPositiveLabelTxt.setText("0");
        }

        if (item.mNegativeTags != null) {
            holder.mNegativeLabelTxt.setText("" + item.mNegativeTags.size());
        } else {
            holder.mNegativeLabelTxt.setText("0");
        }

        // Both branches set every visibility and selected flag, because a recycled view may come
        // from a card in the other state. Zero or negative submissions show the empty view and
        // mark the main and bottom panels selected.
        if (item.mSubmitNum <= 0) {
            holder.mNormalView.setVisibility(View.GONE);
            holder.mProgressPanel.setVisibility(View.GONE);
            holder.mEmptyView.setVisibility(View.VISIBLE);
            holder.mEmtpyTxt.setVisibility(View.VISIBLE);
            holder.mMainPanel.setSelected(true);
            holder.mBottomPanel.setSelected(true);
        } else {
            holder.mNormalView.setVisibility(View.VISIBLE);
            holder.mProgressPanel.setVisibility(View.VISIBLE);
            holder.mEmptyView.setVisibility(View.GONE);
            holder.mEmtpyTxt.setVisibility(View.GONE);
            holder.mMainPanel.setSelected(false);
            holder.mBottomPanel.setSelected(false);
        }

        // Integer percent of corrected answers over the homework's committed count, truncated: 7
        // of 30 gives 700/30 = 23. A zero committed count, or a null homework item, throws inside
        // the try and leaves the bar at 0.
        int progress = 0;
        try {
            progress = item.mCorrectedNum * 100 / mHomeworkItem.mCommitedNum;
        } catch (Exception e) {

        }
        holder.mCorrectProgress.setMax(100);
        holder.mCorrectProgress.setProgress(progress);

        // Listeners are set again on each bind so they capture the item now at this position, not
        // the one a recycled view last showed.
        holder.mLabelPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCardClickListener != null) {
                    mCardClickListener.onLabelClick(item);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same submission test as the empty look, so an empty card never reaches
                // onCardClick.
                if (item.mSubmitNum <= 0) {
                    ToastUtils.postShortToast(mContext, "暂时没有学生作答");
                } else if (mCardClickListener != null) {
                    mCardClickListener.onCardClick(item);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView mIndexTxt;

        public TextView mPositiveLabelTxt;
        public TextView mNegativeLabelTxt;

        public ProgressBar mCorrectProgress;

        public View mLabelPanel;

        public View mNormalView;

        public View mEmptyView;
        public View mEmtpyTxt;

        public View mProgressPanel;

        public View mMainPanel;

        public View mTopPanel;
        public View mBottomPanel;
    }
}
