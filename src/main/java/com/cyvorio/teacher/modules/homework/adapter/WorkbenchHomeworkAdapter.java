/*
 * Renders homework rows for a workbench list as either a placeholder row that prompts the teacher
 * to assign homework or a real homework row. For real rows, getView picks a title (the custom
 * title or a publish/create date label, with the question count as a smaller styled span), a
 * status label, a submission or action label on the commit view, and an optional header that
 * needsMonthHeader works out from the neighbouring item. showYearMonth switches between two styles
 * for headers and row background. setFragment must be called before any row is bound, because
 * binding reads the fragment's activity. Rows are recycled, so the branches explicitly reset the
 * visibility, background, padding and colors they rely on.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.modules.common.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WorkbenchHomeworkAdapter extends ArrayListAdapter<HomeworkItem> {
    /**
     * Host fragment whose activity supplies the context for converting the commit view's top
     * margin to pixels. It must be set before the list is shown.
     */
    private BaseUIFragment fragment;
    /**
     * When true, rows can get month or pending headers and a white background. When false, headers
     * stay hidden, the first row's divider is hidden and rows use the workbench background
     * drawable.
     */
    public boolean showYearMonth = true;

    public WorkbenchHomeworkAdapter(Context context) {
        super(context);
    }

    public void setShowYearMonth(boolean showYearMonth) {
        this.showYearMonth = showYearMonth;
    }

    public void setFragment(BaseUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeworkItemHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_workbench_item_homework, null);
            holder = new HomeworkItemHolder();
            holder.yearMonth = (TextView) convertView.findViewById(R.id.homework_item_year_month);
            holder.divider = convertView.findViewById(R.id.item_divider_line);
            holder.title = (TextView) convertView.findViewById(R.id.homework_item_title);
            holder.deadline = (TextView) convertView.findViewById(R.id.homework_item_deadline);
            holder.status = (TextView) convertView.findViewById(R.id.homework_item_status);
            holder.commit = (TextView) convertView.findViewById(R.id.homework_item_commit);
            holder.redFlower = (ImageView) convertView.findViewById(R.id.homework_item_redflower);
            convertView.setTag(holder);
        } else {
            holder = (HomeworkItemHolder) convertView.getTag();
        }
        final HomeworkItem item = getItem(position);
        // New layout params are built on every bind: aligned right, below the status view, with a
        // 4dp top margin. A recycled row may have had its margin zeroed by the no-students branch
        // further down, so rebuilding them here restores the default.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.homework_item_status);
        layoutParams.setMargins(0, ActivityUtil.dip2px(fragment.getActivity(), 4.0F), 0, 0);
        holder.commit.setLayoutParams(layoutParams);

        // Placeholder rows ignore the homework fields and show a filled, enabled, button-style
        // commit view, with the header and status hidden.
        if (item.isPlaceholder) {
            holder.title.setText("暂无作业");
            holder.deadline.setText("布置的班级作业会在这里展示");
            holder.commit.setText("立即布置");
            holder.redFlower.setVisibility(View.GONE);

            holder.yearMonth.setVisibility(View.GONE);

            holder.commit.setTextColor(context.getResources().getColor(R.color.white));
            holder.commit.setBackgroundResource(R.drawable.bg_button_common);
            holder.commit.setPadding(ActivityUtil.dip2px(20.0F), ActivityUtil.dip2px(5.0F), ActivityUtil.dip2px(20.0F), ActivityUtil.dip2px(5.0F));
            holder.status.setVisibility(View.GONE);

            holder.commit.setEnabled(true);
        } else {
            if (!TextUtils.isEmpty(item.title)) {
                // Demo and scheduled homework show the bare title. Other items append the question
                // count after a slash.
                if (item.isDemo || item.isScheduled) {
                    holder.title.setText(item.title);
                } else {
                    String question = "共" + item.questionCount + "题";
                    String str = item.title + " / " + question;
                    // The spans start at the first occurrence of the count text. Example: title
                    // "Unit 3" with 5 questions gives "Unit 3 / 共5题", so beginIndex is 9 and both
                    // spans cover 9 to 12.
                    int beginIndex = str.indexOf(question);
                    SpannableString ss = new SpannableString(str);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_primary));
                    // The true flag makes 12 a dp size, so the count renders smaller than the
                    // title and in the primary text color.
                    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
                    ss.setSpan(colorSpan, beginIndex, beginIndex + question.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(sizeSpan, beginIndex, beginIndex + question.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.title.setText(ss);
                }
            } else {
                // Without a title, the label comes from the publish time, falling back to the
                // create time when publishTime is zero or negative. Times are in seconds, hence
                // the multiplication by 1000 before building the Date.
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日作业", Locale.getDefault());
                long time;
                if (item.publishTime > 0) {
                    time = item.publishTime;
                } else {
                    time = item.createTime;
                }
                String create = sdf.format(new Date(time * 1000));
                String question = "共" + item.questionCount + "题";
                String str = create + " / " + question;
                int beginIndex = str.indexOf(question);
                SpannableString ss = new SpannableString(str);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_primary));
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
                ss.setSpan(colorSpan, beginIndex, beginIndex + question.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ss.setSpan(sizeSpan, beginIndex, beginIndex + question.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.title.setText(ss);
            }
            // The commit view starts disabled for real rows; only the demo branch below enables it
            // again.
            holder.commit.setEnabled(false);
            // Scheduled items show their publish time followed by a suffix, and others show their
            // create time. Both are formatted against the current time in seconds.
            if (item.isScheduled) {
                holder.deadline.setText(TimeUtils.formatTime(item.publishTime, System.currentTimeMillis() / 1000) + "发布");
            } else {
                holder.deadline.setText(TimeUtils.formatTime(item.createTime, System.currentTimeMillis() / 1000));
            }

            // Status checks run in this order: scheduled shows the question count with no label
            // background, demo hides the status, needs-correction shows the red label, and a
            // deadline earlier than now (in seconds) shows the expired label; otherwise the status
            // is hidden. Each branch sets its own padding and background because a recycled row
            // may still carry another branch's styling.
            if (item.isScheduled) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setPadding(0, 0, 0, 0);
                holder.status.setText("共" + item.questionCount + "题");
                holder.status.setTextColor(context.getResources().getColor(R.color.color_text_primary));
                holder.status.setBackgroundDrawable(null);
            } else if (item.isDemo) {
                holder.status.setVisibility(View.GONE);
            } else if (item.needsCorrection) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("待批改");
                holder.status.setBackgroundResource(R.drawable.bg_red_label);
                holder.status.setTextColor(context.getResources().getColor(R.color.white));
                holder.status.setPadding(ActivityUtil.dip2px(7.0F), ActivityUtil.dip2px(2.0F), ActivityUtil.dip2px(7.0F), ActivityUtil.dip2px(2.0F));
            } else if (item.deadline < System.currentTimeMillis() / 1000) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("已截止");
                holder.status.setBackgroundResource(R.drawable.bg_unavaiable_label);
                holder.status.setTextColor(context.getResources().getColor(R.color.color_text_primary));
                holder.status.setPadding(ActivityUtil.dip2px(7.0F), ActivityUtil.dip2px(2.0F), ActivityUtil.dip2px(7.0F), ActivityUtil.dip2px(2.0F));
            } else {
                holder.status.setVisibility(View.GONE);
            }

            // Clears any button background and padding left over from a placeholder or demo row
            // before the commit text branches run. Only the demo branch puts them back.
            holder.commit.setBackgroundResource(0);
            holder.commit.setPadding(0, 0, 0, 0);

            if (item.isScheduled) {
                holder.commit.setText(TimeUtils.formatTime(item.deadline, System.currentTimeMillis() / 1000) + "截止");
                holder.commit.setTextColor(context.getResources().getColor(R.color.color_text_primary));
            } else if (item.isDemo) {
                holder.commit.setText("立即体验");
                holder.commit.setEnabled(true);
                holder.commit.setTextColor(context.getResources().getColor(R.color.white));
                holder.commit.setBackgroundResource(R.drawable.bg_button_common);
                holder.commit.setPadding(ActivityUtil.dip2px(20.0F), ActivityUtil.dip2px(5.0F), ActivityUtil.dip2px(20.0F), ActivityUtil.dip2px(5.0F));
            } else if (item.totalStudentCount == item.submittedCount) {
                holder.commit.setText("已全部提交");
                holder.commit.setTextColor(context.getResources().getColor(R.color.color_text_primary));
            } else {
                holder.commit.setTextColor(context.getResources().getColor(R.color.color_text_primary));
                String des = item.submittedCount + "/" + item.totalStudentCount + "人已提交";
                holder.commit.setText(des);
            }

            // The pending header appears only on the first row, and only for an item that needs
            // correction and belongs to the recent pending section. Other rows get a year-month
            // header when needsMonthHeader reports that a new month or section starts, and a shown
            // header always hides the divider line.
            if (item.needsCorrection && this.showYearMonth && position == 0 && item.isRecentPending) {
                holder.yearMonth.setText("近30天待批改");
                holder.yearMonth.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else if (this.needsMonthHeader(position) && this.showYearMonth && !item.isRecentPending) {
                holder.yearMonth.setText(TimeUtils.formatYearMonth(item.createTime));
                holder.yearMonth.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.yearMonth.setVisibility(View.GONE);
                // With headers off, the top row has no divider and every other header-less row
                // shows one.
                if (!this.showYearMonth && position == 0){
                    holder.divider.setVisibility(View.GONE);
                 }else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }

            // The flower image is loaded only when a URL is present. Otherwise the view is hidden
            // so that a recycled row does not keep an old image.
            if (TextUtils.isEmpty(item.redFlowerUrl)) {
                holder.redFlower.setVisibility(View.GONE);
            } else {
                holder.redFlower.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(item.redFlowerUrl, holder.redFlower, 0);
            }

            // With no students and not scheduled, the status is hidden and the commit view shows
            // an invite prompt in the app color. This reuses the params object already set on the
            // commit view and zeroes its top margin, which is why the params are rebuilt at the
            // start of every bind.
            if(item.totalStudentCount==0 && !item.isScheduled){
                holder.status.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.homework_item_status);
                layoutParams.setMargins(0, 0, 0, 0);
                holder.commit.setLayoutParams(layoutParams);
                holder.commit.setText("尚未邀请学生");
                holder.commit.setTextColor(context.getResources().getColor(R.color.color_main_app));
                holder.commit.setBackgroundDrawable(null);
            }
            // Demo rows replace the title and deadline text set above with fixed demo text.
            if (item.isDemo) {
                holder.title.setText("批改作业功能体验");
                holder.deadline.setText("高效批改作业操作规范");
            }
            if (!this.showYearMonth) {
                convertView.setBackgroundResource(R.drawable.bg_workbench_homework);
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        return convertView;
    }

    /**
     * Decides whether a row starts a new header group. Position 0 always does, and a row also does
     * when it is the first non-pending item after a recent-pending one. Otherwise the rows' create
     * times (seconds, converted to milliseconds) are compared by year and month in the default
     * time zone. Example: previous created 31 January and current 1 February differ in month, so
     * the result is true; two March items from different years differ in year, so it is also true.
     */
    private boolean needsMonthHeader(int position) {
        if (position == 0) {
            return true;
        }
        HomeworkItem current = this.getItem(position);
        HomeworkItem previous = this.getItem(position - 1);
        if (!current.isRecentPending && previous.isRecentPending) {
            return true;
        }
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(current.createTime * 1000L);
        Calendar previousDate = Calendar.getInstance();
        previousDate.setTimeInMillis(previous.createTime * 1000L);
        return previousDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)
                || currentDate.get(Calendar.MONTH) != previousDate
                .get(Calendar.MONTH);
    }

    /**
     * Caches the row's views in the view tag so that rebinding a recycled row skips findViewById.
     */
    class HomeworkItemHolder {
        public TextView yearMonth;
        public View divider;
        public TextView title;
        public TextView deadline;
        public TextView status;
        public TextView commit;
        public ImageView redFlower;
    }

}
