/*
 * Shows teacher-corrected questions grouped by type, reusing HomeworkBoxAdapter's GroupHolder and
 * startIndexOf for the cards and running numbers. When a homework is given, each question's
 * progress is counted out of its submitCount. The first card can carry a line giving totalCount.
 * Grid taps go to the TeacherCorrectListener.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

import java.util.List;

/**
 * The teacher-corrected question types, laid out as HomeworkBoxAdapter does, with a line above
 * the first card telling how many questions the box corrects.
 */
public class TeacherCorrectAdapter extends ArrayListAdapter<List<QuestionItem>> {

    private HomeworkItem homework;
    private TeacherCorrectListener listener;
    /**
     * Stays 0 until set; 0 or less keeps the line hidden.
     */
    private int totalCount;

    public TeacherCorrectAdapter(Context context, HomeworkItem homework, TeacherCorrectListener listener) {
        super(context);
        this.homework = homework;
        this.listener = listener;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        // Redraws the list so the first card picks up the new count.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkBoxAdapter.GroupHolder holder = HomeworkBoxAdapter.GroupHolder.get(context, convertView);
        final List<QuestionItem> group = getItem(position);
        holder.bind(group, HomeworkBoxAdapter.startIndexOf(this, position),
                homework != null ? homework.submitCount : -1);
        // For example, a totalCount of 6 on the first card shows "另有6道题由盒子批改".
        if (position == 0 && totalCount > 0) {
            holder.total.setVisibility(View.VISIBLE);
            holder.total.setText("另有" + totalCount + "道题由盒子批改");
        } else {
            // The line is hidden on every other card, because a recycled holder may still be
            // showing it.
            holder.total.setVisibility(View.GONE);
        }
        // Reset on every bind so the tap uses this card's group.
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
}
