/*
 * Binds each QuestionItem row of HomeworkQuestionListFragment's list, reusing recycled row views.
 * Selection state lives in the outer fragment: the check box is set from isQuestionSelected, and a
 * click asks toggleQuestionSelection for the opposite state.
 */
package com.cyvorio.teacher.modules.homework;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.QuestionAdapter;

/**
 * The questions of HomeworkQuestionListFragment; the check box adds a question to or removes it
 * from the draft.
 */
class QuestionListAdapter extends QuestionAdapter {

    private HomeworkQuestionListFragment outer;

    QuestionListAdapter(HomeworkQuestionListFragment outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.hw_item_group_question, null);
        }
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.hw_group_question_check);
        TextView index = (TextView) convertView.findViewById(R.id.hw_group_question_index);
        TextView content = (TextView) convertView.findViewById(R.id.hw_group_question_content);
        TextView section = (TextView) convertView.findViewById(R.id.hw_group_question_group);
        final QuestionItem item = getItem(position);
        // Numbering is one-based by list position.
        index.setText((position + 1) + ".");
        // content takes priority; questionContent is used when content is null or empty.
        String text = TextUtils.isEmpty(item.content) ? item.questionContent : item.content;
        // Html.fromHtml drops the markup so the row shows plain, trimmed text.
        content.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text).toString().trim());
        section.setText(item.sectionName == null ? "" : item.sectionName);
        // Read fresh on every bind, since a recycled view still carries the previous row's check
        // state.
        final boolean selected = outer.isQuestionSelected(item);
        check.setChecked(selected);
        // The check box must not take the row's click, or the item click never arrives.
        check.setFocusable(false);
        // A new listener is set on each bind and replaces the one from the row's previous item, so
        // it captures this item and its state at bind time.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outer.toggleQuestionSelection(!selected, item);
            }
        });
        return convertView;
    }
}
