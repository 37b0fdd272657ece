/*
 * Builds the rows of a homework timeline list, one row per item, with date grouping, submission
 * and correction info, deadline styling and a download control. getView reuses each inflated row
 * through a ViewHolder stored in the view's tag, and rebinds every field on each call. isNewMonth
 * and isNewDay compare an item's creation time with the item before it, so headers only group
 * correctly when items of the same month or day sit next to each other. Download state is read
 * from PreferenceUtils for each row. A click on the download area moves the item to its next
 * state, saves that state and redraws the whole list.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.services.downloader.DownloadService;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.base.SingleTypeAdapter;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.utils.Utils;
import com.cyvorio.teacher.widgets.CircleProgressBar;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.utils.ActivityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeworkSummaryAdapter extends SingleTypeAdapter<HomeworkItem> {

    /**
     * Called from each row's more view. While it is null, those clicks do nothing.
     */
    private OnItemMoreClickListener mMoreClickListener;

    /**
     * Obtained once in the constructor and shared by getView and every row's download click
     * handler, which start or cancel preloads through it.
     */
    private DownloadService mDownloadService;

	public HomeworkSummaryAdapter(Context context) {
		super(context);
        // Looked up by a custom service name on the application context, not on the context passed
        // in.
        mDownloadService = (DownloadService) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_downloader"); // download service
	}


    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated. Recycled rows get them back
		// from the tag.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.layout_homework_summary_item, null);
			holder = new ViewHolder();
			holder.mMonthTxt = (TextView) convertView.findViewById(R.id.homework_summary_item_month);
            holder.mMonthPanel = convertView.findViewById(R.id.homework_summary_month_panel);
            holder.mDayTxt = (TextView) convertView.findViewById(R.id.homework_summary_item_day);
            holder.mDayDotView = convertView.findViewById(R.id.homework_summary_day_dot);
			holder.mClassNameTxt = (TextView) convertView.findViewById(R.id.homework_summary_classname);
			holder.mHomeworkStatusTxt = (TextView) convertView.findViewById(R.id.homework_summary_homeworkstatus);
			holder.mSubmitInfoTxt = (TextView) convertView.findViewById(R.id.homework_summary_submitinfo);
            holder.mRightRateTxt = (TextView) convertView.findViewById(R.id.homework_summary_rightrate);
            holder.mRightRateTxtLabel1 = (TextView) convertView.findViewById(R.id.homework_summary_rightrate_label1);
            holder.mRightRateTxtLabel2 = (TextView) convertView.findViewById(R.id.homework_summary_rightrate_label2);
            holder.mNoCommitPanel = convertView.findViewById(R.id.homework_summary_nocommitpanel);
            holder.mRightRatePanel = convertView.findViewById(R.id.homework_summary_rightratepanel);
            holder.mHeaderHint = convertView.findViewById(R.id.homework_summary_item_header_hint);
            holder.mKnowledgePointTxt = (TextView) convertView.findViewById(R.id.homework_summary_knowledgepoint);
            holder.mMoreView = convertView.findViewById(R.id.homework_summary_more);
            holder.mPanelView = convertView.findViewById(R.id.homework_summary_panel);
            holder.mCorrectMark = convertView.findViewById(R.id.homework_summary_correctmark);
            holder.mDayPanel = convertView.findViewById(R.id.homework_summary_day_panel);
            holder.mDownloadContainer = convertView.findViewById(R.id.homework_summary_download_container);
            holder.mDownloadMark = (ImageView) convertView.findViewById(R.id.homework_summary_download);
            holder.mDownloadProgress = (CircleProgressBar) convertView.findViewById(R.id.homework_summary_download_progress);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listeners created below act on the item bound in this call.
		final HomeworkItem item = getItem(position);

        // The params object is changed in place. Both branches set both margins, because a
        // recycled row would otherwise keep the previous row's values.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) holder.mDayPanel.getLayoutParams();

        // The month header shows on the first row and whenever the year or month differs from the
        // previous item. The day panel gets a 3dp top margin under a header and 10dp otherwise.
        if(isNewMonth(position)){
            holder.mMonthPanel.setVisibility(View.VISIBLE);
            holder.mMonthTxt.setText(TimeUtils.formatYearMonth(item.mCreateTs));
            rl.topMargin = ActivityUtil.dip2px(3);
            rl.bottomMargin = ActivityUtil.dip2px(3);

        }else{
            holder.mMonthPanel.setVisibility(View.GONE);
            rl.topMargin = ActivityUtil.dip2px(10);
            rl.bottomMargin = ActivityUtil.dip2px(3);
        }

        // Only the first row of a day shows the dot and the relative day text. Other rows use
        // INVISIBLE rather than GONE so the dot still takes its space.
        if(isNewDay(position)){
            holder.mDayDotView.setVisibility(View.VISIBLE);
            holder.mDayTxt.setText(TimeUtils.getTimeWithoutMonthString(item.mCreateTs, System.currentTimeMillis() / 1000));
        }else{
            holder.mDayDotView.setVisibility(View.INVISIBLE);
            holder.mDayTxt.setText(TimeUtils.formatDate(item.mCreateTs));
        }

		holder.mClassNameTxt.setText(item.mClassName);

        // With no submissions the right-rate panel is swapped for the no-submission panel.
        if (item.mCommitedNum <= 0){
            holder.mRightRatePanel.setVisibility(View.GONE);
            holder.mNoCommitPanel.setVisibility(View.VISIBLE);
        }else{
            holder.mNoCommitPanel.setVisibility(View.GONE);
            holder.mRightRatePanel.setVisibility(View.VISIBLE);
        }
        holder.mSubmitInfoTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_commit, 0, 0, 0);
		// For example, 30 students with 27 submitted shows "3人未交". Submitted counts at or above
		// the student count show "全部已交", and a student count of 0 or less shows "0人".
		if(item.mStudentCnt <= 0){
			holder.mSubmitInfoTxt.setText("0人");
		}else{
            if(item.mCommitedNum < item.mStudentCnt){
                holder.mSubmitInfoTxt.setText((item.mStudentCnt - item.mCommitedNum) + "人未交");
            }else{
                holder.mSubmitInfoTxt.setText("全部已交");
            }
		}

        // Cross-multiplication compares mNeedCorrectNum/mStudentCnt with
        // mCorrectedNum/mCommitedNum without dividing. For example, 4, 10, 2 and 10 give 40 > 20,
        // so the mark shows. With zero submissions the left side is 0 and the mark stays hidden
        // for non-negative counts.
        if (item.mNeedCorrectNum * item.mCommitedNum > item.mCorrectedNum * item.mStudentCnt) {
            holder.mCorrectMark.setVisibility(View.VISIBLE);
        } else {
            holder.mCorrectMark.setVisibility(View.GONE);
        }

        // Must run on every bind, because it also recolors the class name and rate texts that a
        // recycled row still carries.
        setHomeworkStatus(item, holder);

        // The rate fraction is truncated to a whole percent, so 0.876 shows as 87.
        holder.mRightRateTxt.setText((int)(item.mRightRate * 100.0) + "");

        // Shows only the first section name, or a placeholder when the list is null or empty.
        holder.mKnowledgePointTxt.setText(((item.mSectionName == null) || (item.mSectionName.size() == 0)) ? "暂无章节" : item.mSectionName.get(0));

		// A new listener is set on each bind and replaces the one for whatever item this view
		// showed before.
		holder.mMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mMoreClickListener != null){
					mMoreClickListener.onMoreClick(item);
				}
			}
		});

        //下载状态处理
        int dlStatus = PreferenceUtils.getPreloadState(item.mHomeworkId);
        // The saved state overrides the in-memory one. When it changes to 2, the preload is
        // started again, for example after the item list has been rebuilt.
        if (dlStatus != item.mDownloadStatus) {
            item.mDownloadStatus = dlStatus;
            if (dlStatus == 2) { //if downloading, start it
                mDownloadService.preLoadHomework(Utils.getToken(), item.mHomeworkId);
            }
        }
        // Status 1 shows the start icon at 0 progress. Status 2 shows pause with mDlProgress
        // scaled, so 0.5 becomes 50. Status 3 shows pause and keeps the old progress. Status 4
        // shows done. Any other value leaves the icon and progress as they were.
        if (item.mDownloadStatus == 1) {
            holder.mDownloadMark.setImageResource(R.drawable.download_start);
            holder.mDownloadProgress.setProgress(0);
            holder.mDownloadProgress.setVisibility(View.VISIBLE);
        } else if (item.mDownloadStatus == 2) {
            holder.mDownloadMark.setImageResource(R.drawable.download_pause);
            holder.mDownloadProgress.setProgress((int) (item.mDlProgress * 100));
            holder.mDownloadProgress.setVisibility(View.VISIBLE);
        } else if (item.mDownloadStatus == 3) {
            holder.mDownloadMark.setImageResource(R.drawable.download_pause);
            holder.mDownloadProgress.setVisibility(View.VISIBLE);
        } else if (item.mDownloadStatus == 4) {
            holder.mDownloadMark.setImageResource(R.drawable.download_done);
            holder.mDownloadProgress.setProgress(100);
            holder.mDownloadProgress.setVisibility(View.GONE);
        }
        holder.mDownloadMark.setVisibility(View.GONE);
        holder.mDownloadProgress.setVisibility(View.GONE);
        holder.mDownloadContainer.setVisibility(View.GONE);
        // Each click advances the state: 1 goes to 2 and starts, 2 goes to 3 and cancels, 3 goes
        // to 2 and resumes. Status 4 and other values stay the same but are still saved and
        // redrawn.
        holder.mDownloadContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.mDownloadStatus == 1) {
                    item.mDownloadStatus = 2; //setting to downloading
                    mDownloadService.preLoadHomework(Utils.getToken(), item.mHomeworkId);
                } else if (item.mDownloadStatus == 2) {
                    item.mDownloadStatus = 3;
                    List<HomeworkItem> list = new ArrayList<>();
                    list.add(item);
                    mDownloadService.cancelPreloadHomework(list);
                } else if (item.mDownloadStatus == 3) {
                    item.mDownloadStatus = 2;
                    mDownloadService.preLoadHomework(Utils.getToken(), item.mHomeworkId);
                }
                // Saving here makes the preference read at the next bind match the item, so that
                // read does not start the preload a second time.
                PreferenceUtils.setPreloadState(item.mHomeworkId, item.mDownloadStatus);
                notifyDataSetChanged();
            }
        });

		return convertView;
	}

	/**
	 * mDeadLineTs is in seconds, so it is scaled to milliseconds before comparing with the clock.
	 * An open deadline shows the countdown in green, and a passed one shows "已截止" in yellow. Both
	 * branches set every style because rows are recycled.
	 */
	private void setHomeworkStatus(HomeworkItem item, ViewHolder holder){
        if (item.mDeadLineTs * 1000L > System.currentTimeMillis()) {
            holder.mHomeworkStatusTxt.setText("截止到 " + TimeUtils.formatTime(item.mDeadLineTs, System.currentTimeMillis() / 1000));

            holder.mClassNameTxt.setTextColor(0xff46b789);
            holder.mRightRateTxt.setTextColor(0xff46b789);
            holder.mRightRateTxtLabel1.setTextColor(0xff46b789);
            holder.mRightRateTxtLabel2.setTextColor(0xff46b789);

            holder.mHomeworkStatusTxt.setTextColor(0xff969696);
            holder.mHomeworkStatusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_dealline, 0, 0, 0);
            holder.mHeaderHint.setBackgroundResource(R.drawable.homework_summary_unfinish);
        } else {
            holder.mHomeworkStatusTxt.setText("已截止");

            holder.mClassNameTxt.setTextColor(0xffffd148);
            holder.mRightRateTxt.setTextColor(0xffffd148);
            holder.mRightRateTxtLabel1.setTextColor(0xffffd148);
            holder.mRightRateTxtLabel2.setTextColor(0xffffd148);

            holder.mHomeworkStatusTxt.setTextColor(0xffffd148);
            holder.mHomeworkStatusTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.homework_finish, 0, 0, 0);
            holder.mHeaderHint.setBackgroundResource(R.drawable.homework_summary_finish);
        }

	}
	
	/**
	 * Uses the default Calendar and time zone. Position 0 always starts a month. Items on Jan 31
	 * and Feb 1 give true, and so do the same month in different years.
	 */
	private boolean isNewMonth(int position){
		if(position == 0){
			return true;
		}else{
			HomeworkItem item = getItem(position);
			HomeworkItem itemLast = getItem(position - 1);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(item.mCreateTs * 1000L);
			Calendar calendarLast = Calendar.getInstance();
			calendarLast.setTimeInMillis(itemLast.mCreateTs * 1000L);
            return !(calendarLast.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendarLast.get(Calendar.MONTH));
        }
	}

    /**
     * Year and month are checked along with DATE, because the same day number in two different
     * months must still count as a new day.
     */
    private boolean isNewDay(int position){
        if(position == 0){
            return true;
        }else{
            HomeworkItem item = getItem(position);
            HomeworkItem itemLast = getItem(position - 1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.mCreateTs * 1000L);
            Calendar calendarLast = Calendar.getInstance();
            calendarLast.setTimeInMillis(itemLast.mCreateTs * 1000L);
            return !(calendarLast.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendarLast.get(Calendar.MONTH) && calendar.get(Calendar.DATE) == calendarLast.get(Calendar.DATE));
        }
    }
	
	/**
	 * Holds the child views found at inflation, so rebinding avoids findViewById calls.
	 */
	class ViewHolder{
		public View mMonthPanel;
        public View mPanelView;
		public TextView mMonthTxt;
		public TextView mDayTxt;
        public View mDayDotView;
		public TextView mClassNameTxt;
		public TextView mHomeworkStatusTxt;
		public TextView mSubmitInfoTxt;
        public TextView mRightRateTxt;
        public TextView mKnowledgePointTxt;
        public TextView mRightRateTxtLabel1;
        public TextView mRightRateTxtLabel2;
        public View mNoCommitPanel;
        public View mRightRatePanel;
        public View mHeaderHint;
        public View mMoreView;
        public View mCorrectMark;
        public View mDayPanel;
        public View mDownloadContainer;
        public ImageView mDownloadMark;
        public CircleProgressBar mDownloadProgress;

	}
	
	/**
	 * Replaces any earlier listener. Passing null turns off the more-view callback.
	 */
	public void setOnItemMoreClickListener(OnItemMoreClickListener listener){
		mMoreClickListener = listener;
	}
	
	/**
	 * Receives the item of the row whose more view was clicked.
	 */
	public interface OnItemMoreClickListener{
		public void onMoreClick(HomeworkItem item);
	}
}
