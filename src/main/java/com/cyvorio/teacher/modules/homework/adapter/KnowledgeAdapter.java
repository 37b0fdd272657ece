/*
 * Draws knowledge tree nodes as rows, with child views cached in a ViewHolder stored as the row's
 * tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.KnowledgeNode;
import com.solsabex.framework.app.adapter.ArrayListAdapter;

/**
 * One row per tree node: its name, its question count and an arrow when it has children.
 */
public class KnowledgeAdapter extends ArrayListAdapter<KnowledgeNode> {

    public KnowledgeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is created only for a new row; recycled rows take it back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.hw_item_knowledge, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.hw_knowledge_name);
            holder.count = (TextView) convertView.findViewById(R.id.hw_knowledge_count);
            holder.arrow = (ImageView) convertView.findViewById(R.id.hw_knowledge_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KnowledgeNode node = getItem(position);
        // Knowledge lists fill name, section lists fill title.
        holder.name.setText(TextUtils.isEmpty(node.name) ? node.title : node.name);
        // For example, a questionCount of 7 shows as "7题".
        holder.count.setText(node.questionCount + "题");
        // Null or empty children hide the arrow with GONE, so leaf rows show no arrow and keep no
        // space for one.
        holder.arrow.setVisibility(node.children != null && !node.children.isEmpty() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView count;
        ImageView arrow;
    }
}
