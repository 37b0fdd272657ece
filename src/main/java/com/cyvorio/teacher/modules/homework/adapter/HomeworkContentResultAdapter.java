/*
 * Renders one row per group, where each adapter item is a list of QuestionItem titled by its first
 * entry's question type name. A row whose first question is type 5, 6 or 7 delegates to a nested
 * HomeworkContentResultSubAdapter list. Any other row shows a HomeworkContentResultStateAdapter
 * grid with one cell per question. Both nested adapters get a running start index so question
 * numbers continue across rows. Clicks reach one OnQuestionClickListener with the clicked
 * question, its index in the group, and the group list.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.solsabex.framework.log.Logger;

import java.util.List;

public class HomeworkContentResultAdapter extends SingleTypeAdapter<List<QuestionItem>> {

    /**
     * Receives the clicked question, its position in the list passed with it, and that list.
     */
    public interface OnQuestionClickListener {
        void onQuestionClick(QuestionItem item, int index, List<QuestionItem> list);
    }

    private OnQuestionClickListener mQuestionClickListener;

    public HomeworkContentResultAdapter(Context context, OnQuestionClickListener listener) {
        super(context);
        this.mQuestionClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_homework_content_result_item, null);
            holder = new ViewHolder();
            holder.mTitleTxt = (TextView) convertView.findViewById(R.id.homework_content_item_title);
            holder.mQuestionCntTxt = (TextView) convertView.findViewById(R.id.homework_content_item_questioncnt);
            holder.mListView = (ListView) convertView.findViewById(R.id.homework_content_item_listview);
            holder.mGridView = (GridView) convertView.findViewById(R.id.homework_content_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final List<QuestionItem> items = this.getItem(position);
        // An empty list clears the row.
        if (items.size() > 0) {
            final QuestionItem item = items.get(0);
            holder.mTitleTxt.setText(item.getQuestionTypeName());
            // The start index is the number of questions in all earlier rows, so numbering
            // continues across rows; the count shown uses the same rule for this row alone.
            final int startIndex = getStartIndex(position);
            holder.mQuestionCntTxt.setText(getQuestionCnt(position) + "道");

            // question types 6, 5 and 7 carry sub questions and are shown as a nested list
            if (item.mQuestionType == 6
                    || item.mQuestionType == 5
                    || item.mQuestionType == 7) {
                holder.mGridView.setVisibility(View.GONE);
                holder.mListView.setVisibility(View.VISIBLE);

                // Reuses the nested adapter left on a recycled row instead of creating a new one;
                // the cast holds because only this branch ever sets this ListView's adapter.
                ListAdapter adapter = holder.mListView.getAdapter();
                HomeworkContentResultSubAdapter subAdapter = null;
                if (adapter == null) {
                    subAdapter = new HomeworkContentResultSubAdapter(mContext, mQuestionClickListener);
                    holder.mListView.setAdapter(subAdapter);
                } else {
                    subAdapter = (HomeworkContentResultSubAdapter) adapter;
                }
                subAdapter.setStartIndex(startIndex);
                subAdapter.setItems(items);
            } else {
                holder.mGridView.setVisibility(View.VISIBLE);
                holder.mListView.setVisibility(View.GONE);

                // Same reuse as the list branch; this GridView is only ever given a state adapter.
                ListAdapter adapter = holder.mGridView.getAdapter();
                HomeworkContentResultStateAdapter stateAdapter = null;
                if (adapter == null) {
                    stateAdapter = new HomeworkContentResultStateAdapter(mContext);
                    holder.mGridView.setAdapter(stateAdapter);
                } else {
                    stateAdapter = (HomeworkContentResultStateAdapter) adapter;
                }
                stateAdapter.setStartIndex(startIndex);
                stateAdapter.setItems(items);
                // The listener closes over this row's items, so it is replaced on every bind. The
                // grid position indexes straight into the group because the grid shows one cell
                // per question.
                holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mQuestionClickListener != null) {
                            try {
                                QuestionItem item = items.get(position);
                                mQuestionClickListener.onQuestionClick(item, position, items);
                            } catch (Exception e) {
                                Logger.error("","",e);
                            }
                        }
                    }
                });
            }
        } else {
            // Hides both nested views and drops the grid listener so a recycled row keeps no stale
            // content or clicks.
            holder.mTitleTxt.setText("");
            holder.mQuestionCntTxt.setText("");
            holder.mListView.setVisibility(View.GONE);
            holder.mGridView.setVisibility(View.GONE);
            holder.mGridView.setOnItemClickListener(null);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView mTitleTxt;
        public TextView mQuestionCntTxt;

        public ListView mListView;
        public GridView mGridView;
    }

    /**
     * Counts questions in all rows before position: types 5, 6 and 7 add their sub question count,
     * any other question adds one, and null groups add nothing. Example: with rows [[A type 1, B
     * type 6 with 3 subs], [C]], row 1 gets start index 4, so the grid numbers C as 5.
     */
    private int getStartIndex(int position) {
        int startIndex = 0;
        for (int i = 0; i < position; i++) {
            List<QuestionItem> items = this.getItem(i);
            if (items != null) {
                for (int j = 0; j < items.size(); j++) {
                    QuestionItem item = items.get(j);
                    if (item.mQuestionType == 6
                            || item.mQuestionType == 5
                            || item.mQuestionType == 7) {
                        startIndex += item.mSubQuestions.size();
                    } else {
                        startIndex ++;
                    }
                }
            }
        }
        return startIndex;
    }

    /**
     * Applies the counting rule of getStartIndex to one row. Each item is tested on its own, so a
     * mixed row adds sub question counts only for its type 5, 6 and 7 entries. The group must be
     * non-null here.
     */
    private int getQuestionCnt(int position) {
        List<QuestionItem> items = this.getItem(position);
        int cnt = 0;
        for (int i = 0; i < items.size(); i++) {
            QuestionItem item = items.get(i);
            if (item.mQuestionType == 6
                    || item.mQuestionType == 5
                    || item.mQuestionType == 7) {
                cnt += item.mSubQuestions.size();
            } else {
                cnt++;
            }
        }
        return cnt;
    }
}
