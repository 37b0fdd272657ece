/*
 * Fills one grid cell per question with its 1-based number plus a start offset and a circular bar
 * of its right rate. Each bar is sized to a square derived from the screen width.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.widgets.CircleProgressBar;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.utils.ActivityUtil;

public class HomeworkContentResultStateAdapter extends SingleTypeAdapter<QuestionItem> {

    /**
     * Offset added to each cell number, set by the owning adapter so numbers continue from earlier
     * questions.
     */
    private int mStartIndex;

    public HomeworkContentResultStateAdapter(Context context) {
        super(context);
    }

    public void setStartIndex(int startIndex) {
        this.mStartIndex = startIndex;

        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_homework_content_result_state_item, null);
            holder = new ViewHolder();
            holder.mIndexTxt = (TextView) convertView.findViewById(R.id.homework_content_result_sub_item_index);
            holder.mCircleProgressBar = (CircleProgressBar) convertView.findViewById(R.id.homework_content_result_sub_item_progressbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QuestionItem question = this.getItem(position);
        holder.mIndexTxt.setText("" + (position + 1 + mStartIndex));
        // mRightRate is treated as a fraction: negatives show as 0, and other values are scaled
        // and truncated, so 0.756 becomes 75.
        holder.mCircleProgressBar.setProgress(question.mRightRate < 0 ? 0 : (int) (question.mRightRate * 100));
        ViewGroup.LayoutParams lp = holder.mCircleProgressBar.getLayoutParams();
        // The square's side is a fifth of the screen width minus 20 dp, or minus 80 dp on screens
        // at least 1536 px wide. The width test reads the application context's metrics, while the
        // size uses this adapter's context.
        int width = this.mContext.getResources().getDisplayMetrics().widthPixels / 5 - ActivityUtil.dip2px(20);
        if (BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels >= 1536) {
            width = mContext.getResources().getDisplayMetrics().widthPixels / 5 - ActivityUtil.dip2px(80);
        }
        lp.width = width;
        lp.height = width;
        return convertView;
    }

    private class ViewHolder {
        public TextView mIndexTxt;
        public CircleProgressBar mCircleProgressBar;
    }
}
