/*
 * Lists question groups, each row showing the group's title and a line combining its question
 * count with how many people referenced it. Rows reuse their inflated view through a holder kept
 * in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class HotKnowledgeAdapter2 extends ArrayListAdapter<QuestionGroup> {
    public HotKnowledgeAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HotKnowledgeViewHolder holder = null;
        // A recycled view already carries its holder, so only new views inflate the layout and
        // look up the two text views.
        if (view != null) {
            holder = (HotKnowledgeViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.layout_hotknowledge_item, null);
            holder = new HotKnowledgeViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.title);
            holder.countText = (TextView) view.findViewById(R.id.questioncout_and_hot);
            view.setTag(holder);
        }

        QuestionGroup group = getItem(position);
        holder.titleText.setText(group.title);
        // For example, 10 questions and 25 references give "共10题  25人参考".
        holder.countText.setText("共" + group.questionCount + "题" + "  " + group.referenceCount + "人参考");
        return view;
    }

    class HotKnowledgeViewHolder {
        public TextView titleText;
        public TextView countText;
    }
}
