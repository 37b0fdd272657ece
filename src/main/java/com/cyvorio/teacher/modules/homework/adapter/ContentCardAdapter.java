/*
 * Lays out a card of questions grouped by type. Each row takes one group, labels it with the type
 * name of its first question and fills a grid with a new item adapter for that group. The item
 * adapter gets a running index: the number of questions in all earlier groups plus a fixed offset,
 * so the numbering stays continuous across the card.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.List;

public class ContentCardAdapter extends ArrayListAdapter<List<QuestionItem>> {
    private ContentCardCallback callback;
    private HomeworkItem homework;

    // 当前题目偏移
    private int offset;

    public interface ContentCardCallback {

    }

    /**
     * No context goes to the parent adapter, so getView inflates views from the parent view's
     * context.
     */
    protected ContentCardAdapter(HomeworkItem homework) {
        super(null);
        this.homework = homework;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentCardHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_homework_content_card_item, null);
            holder = new ContentCardHolder();
            holder.gridView = (GridView) convertView.findViewById(R.id.homework_content_card_item_gridview);
            holder.questionTypeView = (TextView) convertView.findViewById(R.id.homework_content_card_item_questionType);
            convertView.setTag(holder);
        } else {
            holder = (ContentCardHolder) convertView.getTag();
        }

        List<QuestionItem> list = getItem(position);

        if (list.size() > 0) {
            // 设置题型
            QuestionItem firstQuestionItem = list.get(0);
            holder.questionTypeView.setText(QuestionTypes.getTypeName(firstQuestionItem.type));
            // 设置题列表容器
            holder.gridView.setVisibility(View.VISIBLE);
            ContentCardItemAdapter adapter = new ContentCardItemAdapter(parent.getContext(), homework, callback);
            adapter.setItems(list);
            adapter.setCheckedIndex(countItemsBefore(position) + offset);
            holder.gridView.setAdapter(adapter);

        }

        return convertView;
    }

    /**
     * Walks groups 0 to count-1 on every call and adds up their sizes. With groups of 3 and 4
     * questions, the row at position 2 gets 7 before the offset is added.
     */
    private int countItemsBefore(int count) {
        int size = 0;
        for (int i = 0; i < count; i++) {
            List<QuestionItem> list = getItem(i);
            size += list.size();
        }
        return size;
    }

    private class ContentCardHolder {

        public TextView questionTypeView;
        public GridView gridView;
    }
}
