/*
 * Shows each string as a single-text row, one student name per row.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

/**
 * The names of the students who were given one label.
 */
public class CompositionTagAdapter extends ArrayListAdapter<String> {

    public CompositionTagAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // The TextView itself is stored as the tag, so a recycled row reuses it without any
        // lookup.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_composition_tag, null);
            name = (TextView) convertView.findViewById(R.id.hw_tag_student_name);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(getItem(position));
        return convertView;
    }
}
