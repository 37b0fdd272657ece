/*
 * Binds a list of question groups to rows built from one item layout. Each row shows the group's
 * name and a summary line made from its question count and reference count, and a holder kept in
 * the view tag caches the two text views.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;

public class TestPaperAdapter extends ArrayListAdapter<QuestionGroup>{
    public TestPaperAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TestPaperHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder attached. Otherwise the holder is read back from the tag and only the text is
        // rebound.
        if (convertView == null) {
            holder = new TestPaperHolder();
            convertView = View.inflate(context, R.layout.layout_test_paper_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.hotCount = (TextView) convertView.findViewById(R.id.count_hot);
            convertView.setTag(holder);
        } else {
            holder = (TestPaperHolder) convertView.getTag();
        }
        QuestionGroup item = getItem(position);
        holder.title.setText(item.name);
        holder.hotCount.setText("共" + item.questionCount + "题 "+item.referenceCount + "人参考");
        return convertView;
    }

    private class TestPaperHolder {
        public TextView title;
        public TextView hotCount;
    }
}
