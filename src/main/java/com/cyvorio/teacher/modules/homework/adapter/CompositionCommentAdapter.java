/*
 * Builds the rows of class comment labels. Each row shows the label text and how many students
 * were given it, with a background chosen by the label's type. Child views are cached in a
 * ViewHolder stored as the row's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.LabelItemBean;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

/**
 * The class-wide comment labels with the number of students given each; type 0 is a positive
 * label, any other type a negative one.
 */
public class CompositionCommentAdapter extends ArrayListAdapter<LabelItemBean> {

    public CompositionCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built once per inflated row; recycled rows take it back from the tag and
        // skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_composition_comment, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.hw_comment_text);
            holder.count = (TextView) convertView.findViewById(R.id.hw_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LabelItemBean item = getItem(position);
        // Non-empty content is preferred; null or empty content falls back to labelName.
        holder.text.setText(TextUtils.isEmpty(item.content) ? item.labelName : item.content);
        // Only type 0 gets the positive background; for example, type 1 or -1 gets the negative
        // one.
        holder.text.setBackgroundResource(item.type == 0 ? R.drawable.hw_label_positive_bg
                : R.drawable.hw_label_negative_bg);
        // For example, a count of 3 shows as "3人".
        holder.count.setText(item.count + "人");
        return convertView;
    }

    private static class ViewHolder {
        TextView text;
        TextView count;
    }
}
