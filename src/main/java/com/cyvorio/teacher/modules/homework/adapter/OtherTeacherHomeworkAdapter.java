/*
 * Lists question groups with three lines per row: the title, the teacher's name beside the school
 * name, and the question and reference counts. Each row reuses its inflated view through a holder
 * kept in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class OtherTeacherHomeworkAdapter extends ArrayListAdapter<QuestionGroup> {
    public OtherTeacherHomeworkAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OtherTeacherViewHolder holder = null;
        // Recycled views reuse the holder from their tag, so findViewById runs only when a row is
        // first inflated.
        if (view != null) {
            holder = (OtherTeacherViewHolder) view.getTag();
        } else {
            view = View.inflate(context, R.layout.layout_otherteacher_homework_item, null);
            holder = new OtherTeacherViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.homework_title);
            holder.teacherText = (TextView) view.findViewById(R.id.teacher_name_school);
            holder.countText = (TextView) view.findViewById(R.id.question_count_hot);
            view.setTag(holder);
        }
        QuestionGroup group = getItem(position);
        holder.titleText.setText(group.title);
        // The two names are joined with two spaces; string concatenation turns a null field into
        // the text "null".
        holder.teacherText.setText(group.teacherName+"  "+group.schoolName);
        // For example, 8 questions and 3 references give "共8题  3人参考".
        holder.countText.setText("共"+group.questionCount+"题"+"  "+group.referenceCount+"人参考");
        return view;
    }

    class OtherTeacherViewHolder {
        public TextView titleText;
        public TextView teacherText;
        public TextView countText;
    }
}
