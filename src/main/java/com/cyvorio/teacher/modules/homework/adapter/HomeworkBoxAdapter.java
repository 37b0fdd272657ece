/*
 * Shows box-corrected questions as one card per group. Each item is a list of questions of one
 * type, and its grid numbers the questions on from the cards above it. GroupHolder inflates and
 * caches a card with its own QuestionGridAdapter. startIndexOf gives each card its first number,
 * and grid taps go to the BoxCorrectListener. TeacherCorrectAdapter reuses GroupHolder and
 * startIndexOf.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

import java.util.List;

/**
 * One card per question type: the type name, the number of questions and a grid of numbered
 * questions. Numbering runs on across the cards.
 */
public class HomeworkBoxAdapter extends ArrayListAdapter<List<QuestionItem>> {

    /**
     * May be null, in which case grid taps do nothing.
     */
    private BoxCorrectListener listener;

    public HomeworkBoxAdapter(Context context, BoxCorrectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupHolder holder = GroupHolder.get(context, convertView);
        final List<QuestionItem> group = getItem(position);
        // Passing -1 as submitCount makes each question show its corrected count out of its own
        // answerCount.
        holder.bind(group, startIndexOf(this, position), -1);
        // This adapter never shows the total line, so it is hidden on every bind.
        holder.total.setVisibility(View.GONE);
        // The listener is set again on each bind, so a recycled grid's taps reach this card's
        // group, which is captured as final.
        holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (listener != null) {
                    listener.onQuestionClick(group.get(pos), pos, group);
                }
            }
        });
        return holder.root;
    }

    /**
     * Sums the sizes of the groups before position. For example, with group sizes 3 and 5,
     * position 2 gets 8, so that card's first question shows as 9. Null groups count as 0. Each
     * call loops over all earlier groups.
     */
    static int startIndexOf(ArrayListAdapter<List<QuestionItem>> adapter, int position) {
        int start = 0;
        for (int i = 0; i < position; i++) {
            List<QuestionItem> group = adapter.getItem(i);
            start += group == null ? 0 : group.size();
        }
        return start;
    }

    static class GroupHolder {
        View root;
        TextView total;
        TextView title;
        TextView count;
        GridView grid;
        QuestionGridAdapter gridAdapter;

        /**
         * A non-null convertView must be a root created here, because its tag is cast to
         * GroupHolder.
         */
        static GroupHolder get(Context context, View convertView) {
            if (convertView != null) {
                return (GroupHolder) convertView.getTag();
            }
            GroupHolder holder = new GroupHolder();
            holder.root = View.inflate(context, R.layout.hw_item_correct_group, null);
            holder.total = (TextView) holder.root.findViewById(R.id.hw_correct_total);
            holder.title = (TextView) holder.root.findViewById(R.id.hw_correct_group_title);
            holder.count = (TextView) holder.root.findViewById(R.id.hw_correct_group_count);
            holder.grid = (GridView) holder.root.findViewById(R.id.hw_correct_group_grid);
            // Each card owns one grid adapter, which is kept and refilled when the card is
            // recycled.
            holder.gridAdapter = new QuestionGridAdapter(context);
            holder.grid.setAdapter(holder.gridAdapter);
            holder.root.setTag(holder);
            return holder;
        }

        /**
         * A non-negative submitCount shows each question's corrected answers out of it, otherwise
         * out of the question's own answer count.
         */
        void bind(List<QuestionItem> group, int startIndex, int submitCount) {
            // An empty group gets a blank title; otherwise the first question's type name titles
            // the whole group.
            title.setText(group.isEmpty() ? "" : group.get(0).getQuestionTypeName());
            // For example, 5 questions show as "共5题".
            count.setText("共" + group.size() + "题");
            gridAdapter.startIndex = startIndex;
            gridAdapter.submitCount = submitCount;
            gridAdapter.setItems(group);
        }
    }

    static class QuestionGridAdapter extends ArrayListAdapter<QuestionItem> {
        /**
         * The number of the first question on this card minus one, added to each row position.
         */
        int startIndex;
        /**
         * -1 means no shared total; any value of 0 or more replaces each question's answerCount.
         */
        int submitCount = -1;

        QuestionGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.hw_item_correct_question, null);
            }
            TextView index = (TextView) convertView.findViewById(R.id.hw_correct_question_index);
            TextView state = (TextView) convertView.findViewById(R.id.hw_correct_question_state);
            QuestionItem item = getItem(position);
            // For example, startIndex 8 and position 0 show "9".
            index.setText(String.valueOf(startIndex + position + 1));
            // For example, submitCount 30 with 30 corrected shows "30/30" and marks the cell
            // selected.
            int all = submitCount >= 0 ? submitCount : item.answerCount;
            state.setText(item.correctedCount + "/" + all);
            // A total of 0 never selects the cell, so "0/0" is not shown as done.
            convertView.setSelected(all > 0 && item.correctedCount >= all);
            return convertView;
        }
    }
}
