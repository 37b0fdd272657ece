/*
 * Renders each question as a row holding a nested grid of HomeworkResultStateAdapter cells. A
 * question type with sub-questions shows one cell per sub-question, and any other type shows the
 * question itself as a single cell. The nested adapter is created once per row view and then
 * reused, with its items and numbering offset replaced on every bind. Taps on grid cells go to the
 * ResultItemClickListener with the tapped question, the cell position and the list that cell came
 * from.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.log.Logger;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业结果
 */
public class HomeworkResultSubItemAdapter extends ArrayListAdapter<QuestionItem> {

    /**
     * May be null, in which case grid taps do nothing.
     */
    private ContentResultAdapter.ResultItemClickListener itemListener;

    private int indexOffset;

    public HomeworkResultSubItemAdapter(Context context, ContentResultAdapter.ResultItemClickListener listener) {
        super(context);
        itemListener = listener;
    }

    public void setIndexOffset(int offset) {
        indexOffset = offset;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ResultSubItemViewHolder holder = null;
        if (view == null) {
            view = View.inflate(context,
                    R.layout.layout_homework_content_result_sub_item, null);
            holder = new ResultSubItemViewHolder();
            holder.gridView = (GridView) view.findViewById(R.id.homework_content_item_gridview);
            holder.divider = view.findViewById(R.id.homework_content_item_devide);
            view.setTag(holder);
        } else {
            holder = (ResultSubItemViewHolder) view.getTag();
        }

        final QuestionItem item = getItem(position);
        // The grid keeps its adapter across recycling, so a non-null adapter here is the one built
        // when this row view was first created.
        HomeworkResultStateAdapter resultAdapter = (HomeworkResultStateAdapter) holder.gridView.getAdapter();
        HomeworkResultStateAdapter adapter;
        if (resultAdapter == null) {
            adapter = new HomeworkResultStateAdapter(context);
            holder.gridView.setAdapter(adapter);
        } else {
            adapter = resultAdapter;
        }
        // 含小题的题型显示所有小题，否则只显示题目本身
        if (QuestionTypes.hasSubQuestions(item.questionType)) {
            adapter.setItems(item.subQuestions);
        } else {
            // Wrapping the lone question in a one-element list makes the grid show exactly one
            // cell for it.
            List<QuestionItem> subQuestionItems = new ArrayList<>();
            subQuestionItems.add(item);
            adapter.setItems(subQuestionItems);
        }
        // Only the last row hides its divider; with 3 items, position 2 hides it and positions 0
        // and 1 show it.
        if (getCount() == position + 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // startIndex shifts the grid's numbering, so with a startIndex of 4 the first cell reads
        // 5.
        adapter.setIndexOffset(item.startIndex);
        // A new listener is set on every bind so the captured item is the row's current question,
        // not the one a recycled view showed before.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemListener != null) {
                    try {
                        if (QuestionTypes.hasSubQuestions(item.questionType)) {
                            // The grid position indexes subQuestions directly because those same
                            // items were given to the grid above.
                            QuestionItem question = item.subQuestions.get(position);
                            itemListener.onResultItemClick(question, position, item.subQuestions);
                        } else {
                            ArrayList<QuestionItem> questions = new ArrayList<>();
                            questions.add(item);
                            itemListener.onResultItemClick(item, position, questions);
                        }
                    } catch (Exception e) {
                        // Any exception from the lookup or the listener, such as an index past the
                        // end of subQuestions, is logged and dropped, so the tap has no further
                        // effect.
                        Logger.error("", "", e);
                    }
                }
            }
        });
        return view;
    }

    private class ResultSubItemViewHolder {
        public GridView gridView;
        public View divider;
    }


}
