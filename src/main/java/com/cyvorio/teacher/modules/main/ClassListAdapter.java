/*
 * Shows a private copy of the class list as item_main_class_group rows, filling in a name, a class
 * code and a status label for each. setItems replaces the copy and redraws the list, and each
 * row's position doubles as its id.
 */
package com.cyvorio.teacher.modules.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the class-group tab: grade and class name, class code, and the transfer state
 * (status 1 being handed over, 2 waiting for this teacher to accept).
 */
class ClassListAdapter extends BaseAdapter {

    private final MainClassGroupFragment fragment;
    private final Context context;
    private List<ClassInfoItem> items = new ArrayList<ClassInfoItem>();

    ClassListAdapter(MainClassGroupFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public void setItems(List items) {
        // The list is copied, so later changes to the caller's list do not alter the rows. A null
        // list becomes empty.
        this.items = items == null ? new ArrayList<ClassInfoItem>() : new ArrayList<ClassInfoItem>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, so every field below is set again for each row.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_main_class_group, null);
        }
        ClassInfoItem item = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.class_item_name);
        TextView code = (TextView) convertView.findViewById(R.id.class_item_code);
        TextView status = (TextView) convertView.findViewById(R.id.class_item_status);
        String gradeName = QuestionTypes.getGradeName(item.grade);
        // Null parts become empty. For example, a grade with no grade name leaves only the class
        // name.
        name.setText((gradeName == null ? "" : gradeName) + (item.className == null ? "" : item.className));
        code.setText(context.getString(R.string.class_item_code, item.classCode == null ? "" : item.classCode));
        // Only statuses 1 and 2 show the label. Any other value hides it, which also clears a
        // label left on a recycled row.
        if (item.status == 1) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.class_item_transferring);
        } else if (item.status == 2) {
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.class_item_to_accept);
        } else {
            status.setVisibility(View.GONE);
        }
        return convertView;
    }
}
