/*
 * Renders question groups on a result screen. Each row is titled from its group's first question.
 * It shows the questions in a list when that question's type has sub-questions, and in a grid of
 * progress cells otherwise. The nested adapter stays on the recycled list or grid, and only its
 * items and index are replaced on each bind. Taps on grid cells go to the ResultItemClickListener
 * with the tapped question, its position in the group and the whole group. The list path hands the
 * same listener to its sub-item adapter.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.log.Logger;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.List;

public class ContentResultAdapter extends ArrayListAdapter<List<QuestionItem>> {

    /**
     * May be null; grid taps are then ignored.
     */
    private ResultItemClickListener listener;
    private HomeworkItem homework;

    public ContentResultAdapter(Context context, HomeworkItem homework, ResultItemClickListener listener) {
        super(context);
        this.listener = listener;
        this.homework = homework;
    }

    public interface ResultItemClickListener {
        void onResultItemClick(QuestionItem model, int position, List<QuestionItem> list);
    }

    private class ContentResultHolder {
        public TextView titleView;
        public ListView listView;
        public GridView gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentResultHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_homework_content_result_item, null);
            holder = new ContentResultHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.homework_content_item_title);
            holder.listView = (ListView) convertView.findViewById(R.id.homework_content_item_listview);
            holder.gridView = (GridView) convertView.findViewById(R.id.homework_content_item_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ContentResultHolder) convertView.getTag();
        }

        final List<QuestionItem> list = getItem(position);
        if (list.size() > 0) {
            QuestionItem loopItem = list.get(0);
            holder.titleView.setText(loopItem.getTitle());
            countResultItemsBefore(position);
            // The first question's type picks the layout for the whole group. The other view is
            // hidden so that a recycled row never shows both.
            if (QuestionTypes.hasSubQuestions(loopItem.type)) {
                holder.gridView.setVisibility(View.GONE);
                holder.listView.setVisibility(View.VISIBLE);
                // The cast holds because in this class the list only ever gets a
                // HomeworkResultSubItemAdapter and the grid only a ContentCardItemAdapter.
                HomeworkResultSubItemAdapter adapter = (HomeworkResultSubItemAdapter) holder.listView.getAdapter();
                if (adapter == null) {
                    adapter = new HomeworkResultSubItemAdapter(context, listener);
                    holder.listView.setAdapter(adapter);
                }
                adapter.setIndexOffset(loopItem.index);
                adapter.setItems(list);
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.listView.setVisibility(View.GONE);
                ContentCardItemAdapter adapter = (ContentCardItemAdapter) holder.gridView.getAdapter();
                if (adapter == null) {
                    // No card callback is passed; grid taps go through the click listener set
                    // below.
                    adapter = new ContentCardItemAdapter(context, homework, null);
                    holder.gridView.setAdapter(adapter);
                }
                adapter.setItems(list);
                // Called after setItems so that the refresh it triggers binds the new items.
                adapter.setCheckedIndex(loopItem.index);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        if (listener != null) {
                            // Any exception from the lookup or from the listener is logged and not
                            // thrown out of the click.
                            try {
                                QuestionItem model = list.get(i);
                                listener.onResultItemClick(model, i, list);
                            } catch (Exception e) {
                                Logger.error("", "", e);
                            }
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Counts the questions in groups 0 to count-1 and skips null groups. A question with
     * sub-questions counts as its number of sub-items, any other as one. Groups [A with 3
     * sub-items, B] and [C] give 5 for count 2.
     */
    private int countResultItemsBefore(int count) {
        int size = 0;
        for (int i = 0; i < count; i++) {
            List<QuestionItem> list = getItem(i);
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.size(); j++) {
                QuestionItem q = list.get(j);
                if (QuestionTypes.hasSubQuestions(q.type)) {
                    size += q.subItems.size();
                } else {
                    size += 1;
                }
            }
        }
        return size;
    }
}
