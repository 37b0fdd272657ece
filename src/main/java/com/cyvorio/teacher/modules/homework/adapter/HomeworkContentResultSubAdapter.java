/*
 * Lists questions as rows, and each row holds its own grid of HomeworkContentResultStateAdapter
 * cells. A question of type 5, 6 or 7 puts its sub questions in the grid; any other question
 * becomes a one-cell grid of itself. Cell numbers start from the offset set by the parent plus the
 * cells of all earlier rows. A divider follows every row but the last, and grid clicks go to the
 * shared OnQuestionClickListener along with the list the grid shows.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.solsabex.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class HomeworkContentResultSubAdapter extends SingleTypeAdapter<QuestionItem>  {

    private HomeworkContentResultAdapter.OnQuestionClickListener mQuestionClickListener;

    /**
     * Number of questions before this list, passed in by HomeworkContentResultAdapter.
     */
    private int mStartIndex;

    public HomeworkContentResultSubAdapter(Context context, HomeworkContentResultAdapter.OnQuestionClickListener listener) {
        super(context);
        this.mQuestionClickListener = listener;
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_homework_content_result_sub_item, null);
            holder = new ViewHolder();
            holder.mGridView = (GridView) convertView.findViewById(R.id.homework_content_item_gridview);
            holder.mDevideView = convertView.findViewById(R.id.homework_content_item_devide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QuestionItem item = this.getItem(position);

        // Reuses the grid adapter from a recycled row; this grid is only ever given a state
        // adapter, so the cast holds.
        ListAdapter adapter = holder.mGridView.getAdapter();
        HomeworkContentResultStateAdapter stateAdapter = null;
        if (adapter == null) {
            stateAdapter = new HomeworkContentResultStateAdapter(mContext);
            holder.mGridView.setAdapter(stateAdapter);
        } else {
            stateAdapter = (HomeworkContentResultStateAdapter) adapter;
        }

        // Builds the grid's list: the sub questions for types 5, 6 and 7, otherwise a fresh
        // one-item list, so grid positions map straight into it for clicks.
        final List<QuestionItem> items;
        if (item.mQuestionType == 6
                || item.mQuestionType == 5
                || item.mQuestionType == 7) {
            items = item.mSubQuestions;
        } else {
            items = new ArrayList<QuestionItem>();
            items.add(item);
        }
        stateAdapter.setItems(items);

        // Only the last row hides its divider; both branches set visibility because rows are
        // recycled.
        if (this.getCount() == (position + 1)) {
            holder.mDevideView.setVisibility(View.GONE);
        } else {
            holder.mDevideView.setVisibility(View.VISIBLE);
        }
        // Example: with mStartIndex 4, and earlier rows holding a type 5 question with 2 sub
        // questions plus a plain question, this row's offset is 4 + 3 = 7, so its first cell reads
        // 8.
        stateAdapter.setStartIndex(this.getStartIndex(position) + mStartIndex);

        // Clicks look up the cell in the list shown by the grid. Any exception from the lookup or the
        // listener is logged and the click is dropped.
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mQuestionClickListener != null) {
                    try {
                        QuestionItem subitem = items.get(position);
                        mQuestionClickListener.onQuestionClick(subitem, position, items);
                    } catch (Exception e) {
                        Logger.error("","",e);
                    }
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public GridView mGridView;
        public View mDevideView;
    }

    /**
     * Counts cells in rows before position with the same rule as the grid list: the sub question
     * count for types 5, 6 and 7, and one otherwise.
     */
    private int getStartIndex(int position) {
        int startIndex = 0;
        for (int i = 0; i < position; i++) {
            QuestionItem item = this.getItem(i);
            if (item.mQuestionType == 6
                    || item.mQuestionType == 5
                    || item.mQuestionType == 7) {
                startIndex += item.mSubQuestions.size();
            } else {
                startIndex ++;
            }
        }
        return startIndex;
    }
}
