/*
 * Renders one grid cell per question, showing a display number, a percentage label and a bar whose
 * height follows the question's right rate. Inflated cells are reused through a holder kept in the
 * view's tag. The number is the position plus one plus an offset, and setIndexOffset redraws the
 * grid when that offset changes.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

/**
 * 作业结果每个题目的状态（得分率）
 */
public class HomeworkResultStateAdapter extends ArrayListAdapter<QuestionItem> {

    /**
     * Added to every displayed number so numbering can continue from earlier questions; it starts
     * at zero.
     */
    private int indexOffset;

    public HomeworkResultStateAdapter(Context context) {
        super(context);
    }

    public void setIndexOffset(int offset) {
        // Setting the offset redraws all cells so their numbers pick up the new value.
        indexOffset = offset;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ResultStateViewHolder holder = null;
        // Only fresh views inflate the layout and look up children; recycled ones already carry
        // their holder in the tag.
        if (view == null) {
            view = View.inflate(context,
                    R.layout.layout_homework_content_result_state_item, null);
            holder = new ResultStateViewHolder();
            holder.indexText = (TextView) view
                    .findViewById(R.id.homework_content_result_sub_item_index);
            holder.rateText = (TextView) view
                    .findViewById(R.id.homework_content_card_list_item_progress_rate);
            holder.progressBar = (ImageView) view
                    .findViewById(R.id.homework_content_card_list_item_progress);
            view.setTag(holder);
        } else {
            holder = (ResultStateViewHolder) view.getTag();
        }

        QuestionItem item = getItem(position);
        // 序号
        holder.indexText.setText("" + (position + 1 + indexOffset));
        // 正确率
        float rate = item.rightRate < 0 ? 0 : item.rightRate;
        // Negative rates are clamped to 0 first, and the int cast truncates, so a rate of 0.856
        // shows "85%".
        holder.rateText.setText((int) (rate * 100) + "%");
        // The cast requires the bar's parent in the item layout to be a RelativeLayout.
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.progressBar
                .getLayoutParams();
        // The bar is rate times 50 dp tall, converted to pixels; for example, a rate of 0.5 gives
        // 25 dp and a clamped rate of 0 gives 0.
        l.height = ActivityUtil.dip2px(rate * 50);
        holder.progressBar.setLayoutParams(l);
        return view;
    }

    /**
     * Holds the three views found once per inflated cell so rebinding skips the lookups.
     */
    private class ResultStateViewHolder {

        public TextView indexText;
        public ImageView progressBar;
        public TextView rateText;
    }

}
