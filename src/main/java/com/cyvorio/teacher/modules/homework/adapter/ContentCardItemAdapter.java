/*
 * Draws one cell per question: a one-based number, a percentage label and a progress bar whose
 * height scales with the question's progress. For type 2 questions the homework's marking state
 * also counts: such a cell may show a pending-marking label and a correct icon. Binding a type 2
 * question can also set needsMark on the question, so getView writes to the model as well as
 * reading it. Other types show a percentage clamped at zero and never the icon. Cells reuse
 * recycled views through a holder stored in the view's tag.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

public class ContentCardItemAdapter extends ArrayListAdapter<QuestionItem> {

    private Context context2;
    private ContentCardAdapter.ContentCardCallback callback;
    private HomeworkItem homework;

    private int checkedIndex;

    public ContentCardItemAdapter(Context context, HomeworkItem homeworkItem, ContentCardAdapter.ContentCardCallback callback) {
        super(context);
        this.context2 = context;
        this.callback = callback;
        this.homework = homeworkItem;
    }

    /**
     * Both callers set the items before this, and notifyDataSetChanged then makes the grid rebind
     * every visible cell.
     */
    public void setCheckedIndex(int index) {
        checkedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentCardItemHolder holder = null;
        if (convertView == null) {
            holder = new ContentCardItemHolder();
            convertView = View.inflate(context2, R.layout.layout_homework_content_card_list_item_new, null);
            holder.layoutView = convertView.findViewById(R.id.homework_content_card_list_item_layout);
            holder.numberView = (TextView) convertView.findViewById(R.id.homework_content_card_list_item_no);
            holder.rateView = (TextView) convertView.findViewById(R.id.homework_content_card_list_item_progress_rate);
            holder.progressView = (ImageView) convertView.findViewById(R.id.homework_content_card_list_item_progress);
            holder.correctView = (ImageView) convertView.findViewById(R.id.homework_content_card_list_item_correct);
            holder.backgroundView = (ImageView) convertView.findViewById(R.id.homework_content_card_list_item_bg);
            convertView.setTag(holder);
        } else {
            holder = (ContentCardItemHolder) convertView.getTag();
        }

        QuestionItem data = getItem(position);
        // The stored index is zero-based, so index 0 shows as 1.
        holder.numberView.setText((data.index + 1) + "");

        if (data.type == 2) {
            float rate = data.progress;
            // While the homework is being corrected, a question with no correct answers yet shows
            // the smaller pending-marking label in the main app color. It also hides the progress
            // bar and shows the correct icon.
            if (homework.correcting && data.correctCount == 0) {
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                holder.rateView.setText("待批改");
                holder.rateView.setTextColor(context2.getResources().getColor(R.color.color_main_app));

                holder.progressView.setVisibility(View.GONE);
                holder.correctView.setVisibility(View.VISIBLE);

                data.needsMark = true;
            } else {
                holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // Otherwise the percentage shows at 14dp. For example, correctCount 3 of
                // totalCount 5 with progress 0.5 shows "50%" with both bar and icon visible and
                // sets needsMark. 5 of 5 hides the icon and leaves needsMark as it was.
                if (data.correctCount < data.totalCount) {
                    holder.rateView.setText((int) (rate * 100) + "%");
                    holder.rateView.setTextColor(context2.getResources().getColor(R.color.color_text_main));

                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.correctView.setVisibility(View.VISIBLE);

                    data.needsMark = true;
                } else {
                    holder.rateView.setText((int) (rate * 100) + "%");
                    holder.rateView.setTextColor(context2.getResources().getColor(R.color.color_text_main));

                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.correctView.setVisibility(View.GONE);

                }
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.progressView.getLayoutParams();
            // The bar reaches 50dp at progress 1.0. Progress 0.4 gives dip2px(20), which is
            // converted to pixels.
            params.height = ActivityUtil.dip2px(rate * 50);
            holder.progressView.setLayoutParams(params);

        } else {
            float rate = data.progress;
            // A negative progress shows as 0% with a zero-height bar.
            if (rate < 0) {
                rate = 0;
            }
            // The icon has to be hidden here because the recycled cell may come from a type 2
            // question that showed it.
            holder.correctView.setVisibility(View.GONE);
            holder.rateView.setText((int) (rate * 100) + "%");
            holder.rateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            holder.rateView.setTextColor(context2.getResources().getColor(R.color.color_text_main));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.progressView.getLayoutParams();
            params.height = ActivityUtil.dip2px(rate * 50);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setLayoutParams(params);
        }

        return convertView;
    }

    class ContentCardItemHolder {
        public View layoutView;
        public TextView numberView;
        public TextView rateView;
        public ImageView progressView;
        public ImageView correctView;
        public ImageView backgroundView;
    }
}
