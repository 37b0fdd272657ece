/*
 * Draws the question bank fragment's textbook sections as rows in the knowledge row layout, using
 * the fragment's activity as context.
 */
package com.cyvorio.teacher.modules.homework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

/**
 * The chapters and sections of the synchronised textbook.
 */
class TextbookAdapter extends ArrayListAdapter<SectionInfo.SectionItem> {

    TextbookAdapter(QuestionBankFragment outer) {
        super(outer.getActivity());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; because no holder is kept, the three child views
        // are looked up again on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_knowledge, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hw_knowledge_name);
        TextView count = (TextView) convertView.findViewById(R.id.hw_knowledge_count);
        View arrow = convertView.findViewById(R.id.hw_knowledge_arrow);
        SectionInfo.SectionItem item = getItem(position);
        // A non-empty sectionName wins; a null or empty one falls back to name.
        name.setText(item.sectionName != null && item.sectionName.length() > 0 ? item.sectionName : item.name);
        // For example, a questionCount of 12 shows as "12题".
        count.setText(item.questionCount + "题");
        // The arrow is shown on every section row, whether or not the section has children.
        arrow.setVisibility(View.VISIBLE);
        return convertView;
    }
}
