/*
 * Shows one red-packet gold-earning activity: a header with countdown, totals and task tiles above
 * a paged list of teachers who joined, plus rule, invite-sharing and red-packet popup flows. Each
 * loadData(what, type) call is matched on what in onProcess, onGet and onFail: 0 fetches the
 * detail, 1 fetches a further page of teachers and 2 fetches red-packet info. Every detail result,
 * success or failure, chains a what-2 request, which either shows the stored detail error in the
 * empty view or opens the red-packet screen. The detail object in data is shared state: fillHeader
 * renders it, countdownTask mutates its time fields every minute, and later handlers read its
 * share content, rule link and teachers.
 */
package com.cyvorio.teacher.modules.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageOptions;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.EarnGoldDetailData;
import com.cyvorio.teacher.base.bean.JoinTeacherList;
import com.cyvorio.teacher.base.bean.RedPkgOpenResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnGoldDetailFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Shown when the detail's tipHidden is false, and forced visible with an "ended" text when all
     * three countdown texts are "00".
     */
    private TextView tipMustCoreTeacher;
    private TextView subTitle;
    private TextView tips;
    private TextView remainDay;
    private TextView remainHour;
    private TextView remainMinute;
    private TextView inviteTeacherView;
    /**
     * Lives in the fragment's own layout, while the header widgets below come from headerView,
     * which is added to this list as a header row.
     */
    private LoadMoreListView listView;
    private TextView noTeacher;
    private TextView goldTotalCount;
    private LinearLayout taskContainer;
    private TextView completeProgressState;
    private TextView completeCount;
    private View headerView;

    private JoinTeacherAdapter adapter;
    private String activityId;
    private int type;
    /**
     * Page value sent with what-1 requests; starts at -1 and is replaced only by a positive page
     * from the detail or by the page of a non-empty teacher page.
     */
    private int page = -1;

    /**
     * Holds whichever dialog is current, whether the task dialog or the share dialog, so a new one
     * can dismiss the old and onPauseImpl can close it.
     */
    private Dialog shareDialog;

    /**
     * Empty after a successful detail load and set to the server error code after a failed one;
     * the what-2 handler reads it to decide whether to show the error view.
     */
    private String detailErrorCode;

    /**
     * Null until the first successful detail load; the list scroll listener and onResumeImpl check
     * for null, and countdownTask relies on it already being set.
     */
    private EarnGoldDetailData data;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // getArguments() must be non-null and carry "activityId" and "type"; both are sent with
        // the detail request and the id also keys the task-finished preference.
        activityId = getArguments().getString("activityId");
        type = getArguments().getInt("type");
        return View.inflate(getActivity(), R.layout.layout_activity_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Title bar text comes from the logged-in user, not from the activity detail.
        getUIFragmentHelper().getTitleBar().setTitle(LoginUserHelper.getLoginUser().title);
        getUIFragmentHelper().getTitleBar().getTitleText().setTextColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleBarBgColor(getActivity().getResources().getColor
                (R.color.color_bg_redpacket));
        getUIFragmentHelper().getTitleBar().setBackBtnDrawable(R.drawable.bt_title_back);

        headerView = View.inflate(getActivity(), R.layout.layout_activity_detail_header, null);

        subTitle = (TextView) headerView.findViewById(R.id.sub_title);
        goldTotalCount = (TextView) headerView.findViewById(R.id.gold_totalcount);
        tips = (TextView) headerView.findViewById(R.id.tips);
        remainDay = (TextView) headerView.findViewById(R.id.remain_day);
        remainHour = (TextView) headerView.findViewById(R.id.remain_hour);
        remainMinute = (TextView) headerView.findViewById(R.id.remain_minute);
        taskContainer = (LinearLayout) headerView.findViewById(R.id.task_container);
        completeProgressState = (TextView) headerView.findViewById(R.id.complete_progress_state);
        completeCount = (TextView) headerView.findViewById(R.id.complete_count);
        noTeacher = (TextView) headerView.findViewById(R.id.no_teacher);

        tipMustCoreTeacher = (TextView) view.findViewById(R.id.tip_must_core_teacher);
        inviteTeacherView = (TextView) view.findViewById(R.id.invite_teacher);
        listView = (LoadMoreListView) view.findViewById(R.id.listView);

        listView.addHeaderView(headerView);

        adapter = new JoinTeacherAdapter(getActivity());
        listView.setAdapter(adapter);
        // Loads the next teacher page only after a detail has arrived with a non-empty first
        // batch, so an empty activity never triggers paging.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (data == null) {
                    return;
                }
                if (data.teachers.size() > 0) {
                    loadData(1, 2);
                }
            }
        });
        // Initial detail request; type 1 is the only case onPreAction passes to the base class,
        // and it separates this load from the background requests that use type 2.
        loadData(0, 1);
    }

    /**
     * The type parameter here is the request type from loadData and shadows the field of the same
     * name.
     */
    @Override
    public void onPreAction(int what, int type) {
        if (what != 0) {
            return;
        }
        // Only a what-0 request with type 1 reaches the base pre-action; paging, red-packet and
        // any other what-0 request with another type skip it.
        if (type == 1) {
            super.onPreAction(what, type);
        }
    }

    @Override
    public BaseResult onProcess(int what, int type, Object... param) {
        // The JSON body is built per branch; what 2 ignores it and uses a GET with only the token
        // in the URL.
        JSONObject postJson = new JSONObject();
        BaseResult result = null;
        if (what == 0) {
            try {
                postJson.put("activityId", activityId);
                // this.type is required because the method parameter also named type would
                // otherwise be sent.
                postJson.put("type", this.type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = new ApiRequest<EarnGoldDetailData>().post(ApiUrls.getEarnGoldDetailUrl(LoginUserHelper
                    .getToken()), postJson.toString(), new EarnGoldDetailData());
        } else if (what == 1) {
            try {
                postJson.put("activityId", activityId);
                // For example, after a detail with page 2, the next scroll-triggered request posts
                // page 2, and a returned page of 3 moves the cursor forward.
                postJson.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = new ApiRequest<JoinTeacherList>().post(ApiUrls.getJoinTeacherListUrl(LoginUserHelper
                            .getToken()), postJson.toString(),
                    new JoinTeacherList());
        } else if (what == 2) {
            String url = ApiUrls.getRedPkgInfoUrl(LoginUserHelper.getToken());
            result = new ApiRequest<RedPkgOpenResult>().get(url, new RedPkgOpenResult());
        }
        // Stays null for any what other than 0, 1 or 2.
        return result;
    }

    @Override
    public void onGet(int what, int type, BaseResult baseResult, Object... param) {
        super.onGet(what, type, baseResult, param);
        if (what == 0) {
            // Clearing the code before the red-packet request means a later success hides a
            // previously stored error from the what-2 handler.
            detailErrorCode = "";
            loadData(2, 2);//请求显示红包
            // Removing before posting keeps a single minute tick pending even when a reload
            // happens while one is already queued.
            HandlerUtils.getHandler().removeCallbacks(countdownTask);
            HandlerUtils.postDelayed(countdownTask, 1000 * 60);
            this.data = (EarnGoldDetailData) baseResult;
            fillHeader(data);
            inviteTeacherView.setOnClickListener(inviteClickListener);
            if (!TextUtils.isEmpty(data.ruleUrl)) {
                getUIFragmentHelper().getTitleBar().setRightTextButton("规则", R.drawable.bg_sharp_3_white_stroke, 14,
                        getResources().
                                getColor(R.color.white), new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "规则");
                                bundle.putString("url", data.ruleUrl);
                                ActivityWebViewFragment fragment = (ActivityWebViewFragment)
                                        BaseUIFragment.newFragment(getActivity(), ActivityWebViewFragment
                                                .class, bundle);
                                navigateTo(fragment);
                            }
                        });
            }
            // The first teacher batch comes with the detail; setItems replaces the adapter's list
            // only when that batch is non-empty.
            if (data.teachers.size() == 0) {
                noTeacher.setVisibility(View.VISIBLE);
                listView.setLoadingFootVisible(false);
            } else {
                noTeacher.setVisibility(View.GONE);
                listView.setLoadingFootVisible(true);
                listView.setMakeWorkViewVisible(false);
                adapter.setItems(data.teachers);
            }
        } else if (what == 1) {
            JoinTeacherList teacherList = (JoinTeacherList) baseResult;
            // An empty page turns the loading footer off, which ends paging from the user's point
            // of view.
            if (teacherList.items.size() > 0) {
                // Appending after the page update keeps the cursor in step with what has been
                // shown.
                page = teacherList.page;
                adapter.addItems(teacherList.items);
            } else {
                listView.setLoadingFootVisible(false);
            }
        } else if (what == 2) {
            RedPkgOpenResult redPkgOpenResult = (RedPkgOpenResult) baseResult;
            // A non-empty detailErrorCode means the detail request failed. The empty view then
            // shows the error hint, or the default "activity ended" text when the code has no hint.
            if (!TextUtils.isEmpty(detailErrorCode)) {
                String errorHint = ErrorManager.getInstance().getErrorHint(
                        detailErrorCode, "本期红包活动已结束！");
                getUIFragmentHelper().getEmptyView().showEmpty(errorHint);
            }

            // The popup opens regardless of whether the detail load succeeded.
            if (redPkgOpenResult.showPopup) {
                showRedPkgPopup(redPkgOpenResult);
            }
        }
    }

    /**
     * Logs the popup event, then opens the open-red-packet screen without animation, passing the
     * packet id, description and total coin as arguments.
     */
    private void showRedPkgPopup(RedPkgOpenResult redPkgOpenResult) {

        EventLogger.logEvent("b_redpkg_activity_pop_redpkg", null);

        Bundle bundle = new Bundle();
        bundle.putString("pkgId", redPkgOpenResult.pkgId);
        bundle.putString("desc", redPkgOpenResult.desc);
        bundle.putString("totalcoin", redPkgOpenResult.totalCoin);
        bundle.putBoolean("isfrommain", false);
        ActivityOpenRedPkgFragment fragment = (ActivityOpenRedPkgFragment) ActivityOpenRedPkgFragment.newFragment(
                getActivity(), ActivityOpenRedPkgFragment.class, bundle, BaseUIFragment.AnimType
                        .ANIM_NONE);
        // Closing the red-packet screen reloads the detail with type 1 so the header reflects the
        // opened packet; that reload again ends in a what-2 request.
        fragment.setOnCloseListener(new ActivityOpenRedPkgFragment.OnCloseListener() {
            @Override
            public void onClose() {
                loadData(0, 1);
            }
        });
        navigateTo(fragment);
    }

    @Override
    public void onFail(int what, int type, BaseResult baseResult, Object... param) {
        super.onFail(what, type, baseResult, param);
        if (what == 0) {
            // Only the initial or reload request with type 1 hides the loading footer here.
            if (type == 1) {
                listView.setLoadingFootVisible(false);
            }
            // Stored so the following what-2 handler can show the matching hint in the empty view.
            detailErrorCode = baseResult.getErrorCode();
            loadData(2, 2);//请求显示红包
        } else if (what == 1) {
            // A failed page load hides the footer; page is left unchanged.
            listView.setLoadingFootVisible(false);
        }
    }

    private void fillHeader(EarnGoldDetailData data) {
        // A zero or negative page leaves the cursor at its previous value.
        if (data.page > 0) {
            page = data.page;
        }
        if (data.tipHidden) {
            tipMustCoreTeacher.setVisibility(View.GONE);
        } else {
            tipMustCoreTeacher.setVisibility(View.VISIBLE);
        }

        // The texts, not the numeric fields, are compared, so the check holds only when the server
        // or the countdown has written all three as "00".
        if (data.minutesText.equals("00") && data.hoursText.equals("00") && data
                .daysText.equals("00")) {
            tipMustCoreTeacher.setVisibility(View.VISIBLE);
            tipMustCoreTeacher.setText("本期活动已结束!");
        }
        subTitle.setText(data.subTitle);
        goldTotalCount.setText(data.totalGold);
        // An empty earnedCoin or a value of "1" shows only the countdown caption; any other value,
        // such as "50", prefixes a line saying 50 gold was earned.
        if (TextUtils.isEmpty(data.earnedCoin) || "1".equals(data.earnedCoin)) {
            tips.setText("本期红包领取倒计时");
        } else {
            tips.setText("已获x" + data.earnedCoin + "金币奖励\n本期红包领取倒计时");
        }
        remainDay.setText(data.daysText);
        remainHour.setText(data.hoursText);
        remainMinute.setText(data.minutesText);
        completeProgressState.setText(data.progressText);
        completeCount.setText(data.finishedCount + "/" + data.totalCount + "已完成");

        // Clearing first keeps repeat detail loads from stacking duplicate task tiles.
        taskContainer.removeAllViews();
        if (data.tasks.size() > 0) {
            for (int i = 0; i < data.tasks.size(); i++) {
                View taskItem = View.inflate(getActivity(), R.layout.activity_redpkg_task_item,
                        null);
                ImageView taskIcon = (ImageView) taskItem.findViewById(R.id.task_icon);
                TextView taskName = (TextView) taskItem.findViewById(R.id.task_name);
                TextView taskEarnCount = (TextView) taskItem.findViewById(R.id
                        .task_earngold_count);
                TextView taskCompleteState = (TextView) taskItem.findViewById(R.id
                        .task_complete_state);
                TextView taskInfo = (TextView) taskItem.findViewById(R.id.task_info_detail);

                final EarnGoldDetailData.RewardTask task = data.tasks.get(i);
                ImageLoader.getInstance().displayImage(task.iconUrl, taskIcon, R
                        .drawable.profile_icon_default, new ImageOptions());
                taskName.setText(task.name);
                taskEarnCount.setText("贡献" + task.coins + "金币");
                // For finishedCount "3" and totalCount "5" the text is "3/5" and the span colors
                // chars 0 to 1, just the finished part; both counts are strings here.
                SpannableString progressText = new SpannableString(task.finishedCount + "/" + task
                        .totalCount);
                progressText.setSpan(
                        new ForegroundColorSpan
                                (getActivity().getResources().getColor(R.color.color_bg_redpacket)),
                        0, task.finishedCount
                                .length(),
                        Spannable
                                .SPAN_INCLUSIVE_INCLUSIVE);
                taskCompleteState.setText(progressText);
                // The flag is keyed per activity, so each activity can trigger its automatic
                // dialog once on this device.
                final boolean isFinished =
                        PreferenceUtils.getBoolean("key_redpkg_task_finish_activityid" +
                                activityId, false);
                // Only the first task can open the dialog automatically, and only when its
                // finished and total strings are equal; setting the flag before showing stops
                // later reloads from repeating it.
                if (i == 0 && task.finishedCount.equals(task.totalCount) && !isFinished) {
                    PreferenceUtils.putBoolean("key_redpkg_task_finish_activityid" + activityId,
                            true);
                    showTaskFinishDialog(task);
                }
                // Tapping a task's info view reopens the same dialog at any time, without checking
                // the flag.
                taskInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTaskFinishDialog(task);
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Zero width with weight 1 makes every task tile share the container width
                // equally.
                params.weight = 1;
                params.width = 0;
                taskContainer.addView(taskItem, params);
            }
        }
    }

    /**
     * 显示任务完成情况，给予提示。
     */
    private void showTaskFinishDialog(final EarnGoldDetailData.RewardTask task) {
        // Any open dialog is dismissed first so only one dialog is on screen.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = DialogHelper2.createTaskDialog(getActivity(), task.iconUrl, "已完成" +
                task.finishedCount + "/" + task.totalCount, task.desc);
        shareDialog.show();
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // The tick is restarted on resume only once a detail exists, because countdownTask reads
        // data without a null check.
        if (data != null) {
            HandlerUtils.getHandler().removeCallbacks(countdownTask);
            HandlerUtils.postDelayed(countdownTask, 1000 * 60);
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Stopping the tick while paused means time spent in the background is not counted down
        // locally; the next detail reload resets the values.
        HandlerUtils.getHandler().removeCallbacks(countdownTask);
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Runs once a minute, decrementing the numeric fields in data and their two-digit texts, with
     * borrowing. For example, 1 day 0 hours 0 minutes becomes 0 days 23 hours 59 minutes, and
     * minute 5 becomes "05". When days, hours and minutes are all zero it does not repost, so the
     * countdown stops.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (data.minutes != 0) {
                data.minutes--;
                String text = String.valueOf(data.minutes);
                if (text.length() == 1) {
                    text = "0" + text;
                }
                data.minutesText = text;
                remainMinute.setText(data.minutesText);
                // Each branch that changes a value reposts itself, which keeps the minute chain
                // running.
                HandlerUtils.postDelayed(countdownTask, 1000 * 60);
            } else {
                if (data.hours != 0) {
                    data.minutes = 59;
                    data.minutesText = "59";
                    data.hours--;
                    String text = String.valueOf(data.hours);
                    if (text.length() == 1) {
                        text = "0" + text;
                    }
                    data.hoursText = text;
                    remainMinute.setText(data.minutesText);
                    remainHour.setText(data.hoursText);
                    HandlerUtils.postDelayed(countdownTask, 1000 * 60);
                } else {
                    if (data.days != 0) {
                        data.minutes = 59;
                        data.minutesText = "59";
                        data.hours = 23;
                        data.hoursText = "23";
                        data.days--;
                        String text = String.valueOf(data.days);
                        if (text.length() == 1) {
                            text = "0" + text;
                        }
                        data.daysText = text;
                        remainMinute.setText(data.minutesText);
                        remainHour.setText(data.hoursText);
                        remainDay.setText(data.daysText);
                        HandlerUtils.postDelayed(countdownTask, 1000 * 60);
                    }
                }
            }
        }
    };

    /**
     * Attached only after a successful detail load, so taps before that do nothing; it acts only
     * on the invite view's id.
     */
    private View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.invite_teacher:
                    EventLogger.logEvent("b_redpkg_activity_invite", null);
                    showInviteDialog();
                    break;
            }
        }
    };

    private void showInviteDialog() {
        // Without share content from the detail, only a toast is shown.
        if (data.shareContent == null) {
            ToastUtils.postShortToast(getActivity(), "邀请数据请求失败！");
        } else {
            final List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
            // The key of each item, not its position, chooses the channel in shareTo; the list
            // order must match the clicked index used below.
            shareItems.add(new ShareMenuItem(0, R.drawable.icon_share_qq, "QQ好友", "QQ"));
            shareItems.add(new ShareMenuItem(1, R.drawable.icon_share_qqzone, "QQ空间", "QQZone"));
            shareItems.add(new ShareMenuItem(2, R.drawable.icon_share_weichat, "微信好友", "WX"));
            shareItems.add(new ShareMenuItem(3, R.drawable.icon_share_pyq,
                    "微信朋友圈", "WXCircle"));

            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            AdapterView.OnItemClickListener itemClickListener =
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long
                                l) {
                            // When the virtual token mode is on, the dialog closes and a broadcast
                            // is sent instead of sharing.
                            if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                                shareDialog.dismiss();
                                BroadcastSender.sendVirtualTip();
                                return;
                            }
                            ShareMenuItem shareMenuItem = shareItems.get(i);
                            shareTo(data.shareContent, shareMenuItem.key);
                            shareDialog.dismiss();
                        }
                    };
            shareDialog = DialogHelper2.createShareDialog(getActivity(), shareItems,
                    "分享邀请到", itemClickListener);
            shareDialog.show();
        }
    }

    /**
     * The share service is looked up by name from the hosting activity and cast to ShareService2.
     * Each recognized key shares to its channel and logs a matching event, and an unrecognized key
     * does nothing.
     */
    private void shareTo(ShareContent shareContent, String itemChannel) {
        ShareService2 shareService = (ShareService2) getActivity()
                .getSystemService("service_share");
        if ("QQ".equals(itemChannel)) {
            shareService.shareToQQ(
                    getActivity(),
                    shareContent,
                    null);
            EventLogger.logEvent("b_share_qq", null);
        } else if ("QQZone".equals(itemChannel)) {
            shareService.shareToQZone(
                    getActivity(),
                    shareContent,
                    null);
            EventLogger.logEvent("b_share_qq_zone", null);
        } else if ("WX".equals(itemChannel)) {
            shareService.shareToWX(getActivity(), shareContent,
                    null);
            EventLogger.logEvent("b_share_wx", null);
        } else if ("WXCircle".equals(itemChannel)) {
            shareService.shareToWXCircle(
                    getActivity(),
                    shareContent,
                    null);
            EventLogger.logEvent("b_share_wx_circle", null);
        }
    }

    /**
     * Binds each joined teacher row: avatar, name, contributed gold and a status chip styled one
     * way when the teacher has reached the target and another while still in progress.
     */
    public class JoinTeacherAdapter extends ArrayListAdapter<EarnGoldDetailData.JoinTeacherItem> {

        public JoinTeacherAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // New rows are inflated once and cache their child views in a ViewHolder tag; recycled
            // rows reuse it, so every field must be set on each call.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.layout_joinlist_item, null);
                holder.headPhoto = (ImageView) view.findViewById(R.id.headphoto);
                holder.teacherName = (TextView) view.findViewById(R.id.teachername);
                holder.gold = (TextView) view.findViewById(R.id.gold);
                holder.joinStatus = (TextView) view.findViewById(R.id.join_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EarnGoldDetailData.JoinTeacherItem item = getItem(i);
            ImageLoader.getInstance().displayImage(item.avatarUrl, holder.headPhoto, R
                    .drawable.profile_icon_default, new ImageOptions());
            holder.teacherName.setText(item.teacherName);
            holder.gold.setText("已贡献" + item.gold + "金币");
            // Both branches set the text, color and background, so a recycled row never keeps the
            // previous teacher's style.
            if (item.reached) {
                holder.joinStatus.setText("已达标");
                holder.joinStatus.setTextColor(context.getResources().getColor(R.color
                        .color_main_activity));
                holder.joinStatus.setBackgroundResource(R.drawable
                        .bg_sharp_30_yellow_stroke);
            } else {
                holder.joinStatus.setText("进行中");
                holder.joinStatus.setTextColor(context.getResources().getColor(R.color
                        .color_button_unenabled));
                holder.joinStatus.setBackgroundResource(R.drawable
                        .bg_sharp_30_unable_stroke);
            }
            return view;
        }

        class ViewHolder {
            public ImageView headPhoto;
            public TextView teacherName;
            public TextView gold;
            public TextView joinStatus;
        }
    }

}
