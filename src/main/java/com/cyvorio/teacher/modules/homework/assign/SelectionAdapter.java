/*
 * List adapter for the setting page's selection rows. Each row shows the item's name plus a mark,
 * and a tap passes the item to outer.saveSelection. Rows are recycled through convertView, so
 * every call rebinds the text, the mark and the click listener; otherwise a reused row would keep
 * the old item.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.TeachItem;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

/**
 * The books of the chosen teaching aid; the saved one is marked, and a tap saves the row.
 */
class SelectionAdapter extends ArrayListAdapter<TeachItem> {

    private AssignSettingFragment outer;

    SelectionAdapter(AssignSettingFragment outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_assist_selection, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hw_assist_name);
        ImageView mark = (ImageView) convertView.findViewById(R.id.hw_assist_mark);
        final TeachItem item = getItem(position);
        name.setText(item.getName());
        // Example: if selectedAssist has the value "5", a row with the value "5" is marked. A row
        // with a null value is never marked, and no row is marked while selectedAssist is null.
        boolean selected = outer.selectedAssist != null && item.getValue() != null
                && item.getValue().equals(outer.selectedAssist.getValue());
        // INVISIBLE, unlike GONE, keeps the mark's space in the layout.
        mark.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outer.saveSelection(item);
            }
        });
        return convertView;
    }
}
