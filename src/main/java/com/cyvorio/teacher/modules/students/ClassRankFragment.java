/*
 * Shows a class's homework ranking of students in a list, fetches it from the server and lets the
 * teacher re-sort it or change its time range, give a student a coin, invite or add students and
 * open a student's details. The class comes from the "class" argument. The two filter choices are
 * read from per-class preferences and are the last two of the three parameters of every ranking
 * request. Requests go through loadData with one of three action codes; onProcess builds and runs
 * each request, and onGet, onGetCache and onFail turn results into list updates, dialogs or
 * toasts. One shared dialog field and one popup field hold whatever is on screen, so each new
 * dialog or popup first dismisses the one showing.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.ClassRankResult;
import com.cyvorio.teacher.base.bean.CoinGiveResult;
import com.cyvorio.teacher.base.bean.EarnGoldDetailData;
import com.cyvorio.teacher.base.bean.FilterData;
import com.cyvorio.teacher.base.bean.HomeworkSubmitResult;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.bean.StudentInfos;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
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
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollView;
import com.cyvorio.teacher.widgets.headerviewpager.InnerListView;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRankFragment extends BaseUIFragment<FragmentWidgetAccessor> implements HeaderScrollListener{

    /**
     * Set by setOuterScroller, possibly before the view exists, and handed to the list in
     * onViewCreatedImpl or straight away once the list exists.
     */
    protected OuterScroller headerScroller;
    protected int headerOffset;
    private InnerListView listView;
    /**
     * Read from the "class" argument in onCreateImpl; its classId keys the filter preferences and
     * goes into every ranking and coin request, so it must be set before initFilterOptions runs.
     */
    private ClassInfoItem classInfo;

    protected ClassRankAdapter adapter;

    /**
     * Last ranking result from cache or network; the coin handler in onGet edits its students in
     * place, so it must be non-null before a coin result arrives, which holds because coin buttons
     * exist only on rows built from it.
     */
    private ClassRankResult rankData;
    /**
     * Shared by every dialog this fragment opens; each show method dismisses the showing one and
     * then overwrites this field, and button handlers dismiss through the field rather than their
     * parameter.
     */
    private Dialog dialog;

    //筛选控件
    private RelativeLayout rateFilterView;
    private RelativeLayout dateFilterView;
    private TextView rateText;
    private TextView dateText;
    //筛选选项
    private ArrayList<FilterData.FilterOption> rateOptions;
    private ArrayList<FilterData.FilterOption> dateOptions;
    private FilterData.FilterOption selectedRate;
    /**
     * Never null after initFilterOptions, since both option lists are non-empty and a default is
     * picked before the stored value is matched.
     */
    private FilterData.FilterOption selectedDate;
    //筛选弹窗
    private PopupWindow filterPopup;

    /**
     * Action codes passed to loadData and echoed back to onProcess, onGet, onGetCache and onFail.
     * As final fields with constant initialisers they are compile-time constants, which the switch
     * case labels need.
     */
    private final int requestRank = 0;
    private final int requestGiveCoin = 1;
    private final int requestClassInfo = 2;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Must come before initFilterOptions, whose preference keys append classInfo.classId.
        classInfo = getArguments().getParcelable("class");
        initFilterOptions();
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_class_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle bundle) {
        super.onViewCreatedImpl(contentView, bundle);

        // Registered here and unregistered in onDestroyImpl; only the classinfo_changed action
        // leads to a reload.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_classgroupchange");
        filter.addAction("com.cyvorio.teacher_classinfo_changed");
        ReceiverUtil.registerReceiver(classChangeReceiver, filter);
        listView = (InnerListView) contentView.findViewById(R.id.listView);
        // A fully transparent selector and zero divider height leave row spacing and highlights to
        // the item layout's own divider views.
        listView.setSelector(new ColorDrawable(0));
        listView.setDividerHeight(0);
        // headerScroller may still be null here if setOuterScroller has not been called yet. A
        // later call reattaches through getListView.
        listView.attachOuterScroller(headerScroller, headerOffset);

        // The filter bar is a list header rather than a fixed view, so it scrolls with the rows;
        // its clicks go to the shared clickListener.
        RelativeLayout headerView = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_filter_tab_homework_rank, null);
        rateFilterView = (RelativeLayout) headerView.findViewById(R.id.filter_by_rate);
        dateFilterView = (RelativeLayout) headerView.findViewById(R.id.filter_by_date);
        rateText = (TextView) rateFilterView.findViewById(R.id.rate_text);
        dateText = (TextView) dateFilterView.findViewById(R.id.date_text);

        // Shows the titles of the options picked in initFilterOptions before any request
        // completes.
        updateFilterTexts();

        rateFilterView.setOnClickListener(clickListener);
        dateFilterView.setOnClickListener(clickListener);
        listView.addHeaderView(headerView);

        adapter = new ClassRankAdapter(getActivity());
        listView.setAdapter(adapter);

        // The first ranking load uses the restored filters; the same argument order, classId then
        // rate value then date value, is used by every requestRank call.
        loadData(requestRank,1, classInfo.classId, selectedRate.value, selectedDate.value);

    }

    /**
     * Builds both option lists and picks the current choices. The third FilterOption argument, 1
     * for rate and 2 for date, is the type that applyFilterOption uses to tell which selection to
     * replace.
     */
    private void initFilterOptions(){


        // Stored values default to "0" and "2", the same options picked below as fallbacks, so a
        // first visit sorts by the first rate option and shows the third date option.
        String rateOption = PreferenceUtils.getString("share_prefer_rate_filter_key" + classInfo.classId,"0");
        String dateOption = PreferenceUtils.getString("share_prefer_date_filter_key" + classInfo.classId, "2");
        rateOptions =  new ArrayList<>();
        dateOptions =  new ArrayList<>();
        rateOptions.add(new FilterData.FilterOption("按正确率排序", "0", 1));
        rateOptions.add(new FilterData.FilterOption("按提交率排序", "1", 1));

        dateOptions.add(new FilterData.FilterOption("查看昨天", "0", 2));
        dateOptions.add(new FilterData.FilterOption("查看本周", "1", 2));
        dateOptions.add(new FilterData.FilterOption("查看上周", "2", 2));
        dateOptions.add(new FilterData.FilterOption("查看上月", "3", 2));
        dateOptions.add(new FilterData.FilterOption("查看前3个月", "4", 2));


        selectedRate = rateOptions.get(0);
        selectedDate = dateOptions.get(2);


        // A stored value that matches no option leaves the default in place; for example a stored
        // date value "7" keeps dateOptions.get(2).
        for (int i = 0; i < rateOptions.size(); i++) {
            if (rateOptions.get(i).value.equals(rateOption)) {
                selectedRate = rateOptions.get(i);
                break;
            }
        }

        for (int i = 0; i < dateOptions.size(); i++) {
            if (dateOptions.get(i).value.equals(dateOption)) {
                selectedDate = dateOptions.get(i);
                break;
            }
        }


    }

    @Override
    public void setOuterScroller(OuterScroller headerScroller, int headerOffset) {
        // Reattaches only when the scroller or offset actually changes. Before the view exists,
        // getListView returns null and the values are stored for onViewCreatedImpl.
        if (headerScroller != this.headerScroller || headerOffset != this.headerOffset) {
            this.headerScroller = headerScroller;
            this.headerOffset = headerOffset;
            if (getListView() != null) {
                getListView().attachOuterScroller(this.headerScroller, this.headerOffset);
            }
        }
    }

    /**
     * May return null until onViewCreatedImpl has run, which setOuterScroller checks for.
     */
    public HeaderScrollView getListView() {
        return listView;
    }

    public void onPageSelected(int index, int indexInPage) {
    }

    @Override
    public DataRequest getCacheRequest(int action, int type, Object... params) {

        switch (action){
            case requestRank:
                return new DataRequest(ApiUrls.getHomeworkRankUrl(LoginUserHelper.getToken(),(String)params[0],
                        (String)params[1], (String)params[2]), new ClassRankResult());
            default:
                return super.getCacheRequest(action,type,params);
        }

    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        // The base result is ignored; each known action returns its own request result, and an
        // unknown action returns null.
        super.onProcess(action, type, params);
        switch (action){
            case requestRank:
                // params must be {classId, rate value, date value} in this order, matching every
                // loadData(requestRank, ...) call.
                String uri = ApiUrls.getHomeworkRankUrl(LoginUserHelper.getToken(),(String)params[0],
                        (String)params[1], (String)params[2]);
                return new ApiRequest<ClassRankResult>().get(uri, new ClassRankResult(), -1);
            case requestGiveCoin:
                uri = ApiUrls.getGrantToStudentUrl(LoginUserHelper.getToken());
                JSONObject json = new JSONObject();
                try {
                    // params must be {studentId, classId}, the order giveCoin passes them in.
                    json.put("to_student", (String) params[0]);
                    json.put("class_id", (String) params[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String body = json.toString();
                return new ApiRequest<CoinGiveResult>().post(uri, body, new CoinGiveResult());
            case requestClassInfo:
                // Takes no params; the class code comes from classInfo, which is why the invite
                // click passes an empty array.
                uri = ApiUrls.getStudentInviteContentUrl(LoginUserHelper.getToken(), classInfo.classCode);
                return new ApiRequest<ShareInfoResult>().get(uri,new ShareInfoResult(),-1);
        }
        return null;
    }

    @Override
    public void onGetCache(int action, int type, BaseResult result) {
        super.onGetCache(action, type, result);
        switch (action) {
            case requestRank:
                // Unavailable cached results are ignored, leaving whatever the list shows.
                if (result.isAvailable()) {
                    rankData = (ClassRankResult) result;
                    refreshStudentList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGet(int action, int type, BaseResult result, Object... params) {

        super.onGet(action, type, result, params);

        switch (action){
            case requestRank:
                if(result.isAvailable()){
                    rankData = (ClassRankResult) result;
                    refreshStudentList();

                }
                break;
            case requestGiveCoin:
                // Marks every row whose studentId matches the result and copies the new count,
                // then rebuilds the list so the row reads as sent. Integer.parseInt throws
                // NumberFormatException if coinCount is not a decimal integer.
                CoinGiveResult coinResult = (CoinGiveResult)result;

                for (int j = 0; j < rankData.students.size(); j++) {
                    if (rankData.students.get(j).studentId.equals(coinResult.studentId)) {
                        rankData.students.get(j).coinSent = true;
                        rankData.students.get(j).coinCount = Integer.parseInt(coinResult.coinCount);
                    }
                }
                refreshStudentList();
                showGiveCoinResult(coinResult);
                break;
            case requestClassInfo:
                ShareInfoResult shareInfoResult = (ShareInfoResult) result;
                // The share dialog gets the returned invitation content; its url is what the copy
                // button puts on the clipboard.
                showShareDialog(shareInfoResult.shareInfo);
                break;
        }
    }
    /**
     * Picks one follow-up: a reward task dialog when the result carries a task, otherwise a
     * message dialog when remainCount is "9", otherwise a toast with the remaining count, for
     * example remainCount "5" gives a toast ending in 5.
     */
    private void showGiveCoinResult(CoinGiveResult coinResult) {


        if (coinResult.rewardTask != null) {
            showRewardTaskDialog(coinResult.rewardTask);
        } else {
            if (coinResult.remainCount.equals("9")) {
                showCoinRewardDialog();
            } else {
                ToastUtils.postShortToast(getActivity(),
                        "成功发放1枚金币\n今天还剩" + coinResult.remainCount + "枚金币可发放");
            }
        }
    }

    private void showRewardTaskDialog(EarnGoldDetailData.RewardTask task) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Fills an empty description in place on the task object before the dialog is built from
        // it.
        if (TextUtils.isEmpty(task.description)) {
            task.description = "本周你已完成给学生发送金币奖励的任务，恭喜你";
        }
        // The title reads as finished over total, for example 3 and 5 give "已完成3/5".
        dialog = DialogHelper2.createTaskDialog(getActivity(), task.icon,
                "已完成" + task.finishedCount + "/" + task.totalCount, task.description);
        // The coin toast is deferred until this dialog closes, however it closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ToastUtils.postShortToast(getActivity(), "成功发放1枚金币");
            }

        });
        dialog.show();
    }

    private void showCoinRewardDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(),
                R.drawable.icon_dialog_message, "奖励金币成功",
                "您已成功奖励该同学1枚金币\n积累金币可以兑换奖品", "", "我知道了",
                new DialogHelper2.DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Dismisses through the field, which still points to this dialog because
                        // nothing replaces it while it is showing.
                        ClassRankFragment.this.dialog.dismiss();
                    }

                });
        dialog.show();
    }

    @Override
    public void onFail(int action, int type, BaseResult result, Object... params) {
        // Both branches call showContent; only non-share failures look at the error code.
        if (action == requestClassInfo) {
            showContent();
            ToastUtils.postShortToast(getActivity(), "获取分享数据失败");
        } else {
            showContent();
            // Posted to the handler so the dialogs and toasts run on its thread. Error code
            // "37006" opens showDailyLimitDialog, "37007" opens showNewTaskDialog and any other
            // code gives a generic toast; the ranking request shares this path.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (result.getErrorCode().equals("37006")) {
                        showDailyLimitDialog();
                    } else if (result.getErrorCode().equals("37007")) {
                        showNewTaskDialog();
                    } else {
                        ToastUtils.postShortToast(getActivity(), "网络请求失败，请重试");
                    }
                }
            });
        }
    }
    private void showNewTaskDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(),
                R.drawable.icon_dialog_message, "",
                "完成新手任务1~4\n即可给学生奖励金币", "领取任务", "确定",
                new DialogHelper2.DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Only button index 1 opens the web page, whose URL is read from the
                        // "new_task_url" preference at click time; every button then dismisses the
                        // dialog.
                        if (which == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", PreferenceUtils.getString("new_task_url"));
                            ActivityWebViewFragment webViewFragment =
                                    (ActivityWebViewFragment) ActivityWebViewFragment.newFragment(getActivity(), ActivityWebViewFragment.class, bundle);
                            navigateTo(webViewFragment);
                        }
                        ClassRankFragment.this.dialog.dismiss();
                    }

                });
        dialog.show();
    }
    private void showDailyLimitDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(),
                R.drawable.icon_dialog_message, "今日金币已发完",
                "每天每位老师最多可以发放10枚金币\n明天再来吧", "", "我知道了",
                new DialogHelper2.DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        ClassRankFragment.this.dialog.dismiss();
                    }

                });
        dialog.show();
    }

    /**
     * Copies the students into a new list, so the added placeholder or footer item never enters
     * rankData.students. For example three students give four items, the last a footer; no
     * students give a single empty item.
     */
    private void refreshStudentList() {

        // an empty placeholder item when there are no students, otherwise a footer item after the list
        if (rankData.students.size() == 0) {
            List<ClassRankResult.RankStudent> emptyList = new ArrayList<>();
            ClassRankResult.RankStudent emptyItem = new ClassRankResult.RankStudent();
            emptyItem.isEmptyItem = true;
            emptyList.add(emptyItem);
            adapter.setItems(emptyList);
        } else {
            List<ClassRankResult.RankStudent> showStudentList = new ArrayList<>();
            showStudentList.addAll(rankData.students);
            ClassRankResult.RankStudent footerItem = new ClassRankResult.RankStudent();
            footerItem.isFooterItem = true;
            showStudentList.add(footerItem);
            adapter.setItems(showStudentList);
        }

    }


    /**
     * Shared by the header filter views and the invite and add buttons in the adapter's empty and
     * footer rows, so one id switch covers both sources.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filter_by_rate:
                    showRateFilter(v);
                    break;
                case R.id.filter_by_date:
                    showDateFilter(v);
                    break;
                case R.id.invite_student_btn:
                    // Uses type 2 with no params; the response opens the share dialog from onGet.
                    loadData(requestClassInfo, 2, new Object[0]);
                    EventLogger.logEvent("b_class_invite_student",null);
                    break;
                case R.id.add_student_btn:
                    EventLogger.logEvent("b_class_add_student",null);
                    openAddStudent(classInfo);
                    break;
            }
        }

    };

    /**
     * Shows the rate popup at once when the anchor's window y lies strictly between 80 and 130 dp
     * converted to pixels. Otherwise it broadcasts a scroll-to-top request for this class and
     * opens the popup after the same delay.
     */
    private void showRateFilter(final View anchor) {
        final int anchorLocationY[] = new int[2];
        anchor.getLocationInWindow(anchorLocationY);
        int anchorLocationYStart = ActivityUtil.dip2px(getActivity(), 80);
        int resetPopShowingAnchorLocationYEnd = ActivityUtil.dip2px(getActivity(), 130);

        if(anchorLocationY[1] >anchorLocationYStart
                && anchorLocationY[1] < resetPopShowingAnchorLocationYEnd){
            showRateOptions(anchor);
        }else{

            // scroll the header to the top first and show the popup once it has moved
            int time = anchorLocationY[1] * 300/ActivityUtil.dip2px(getActivity(),408)+1;
            BroadcastSender.sendClassInfoScrollToTop(time, classInfo.classId);
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showRateOptions(anchor);
                }
            }, time);
        }
    }

    /**
     * Same placement rule and delay formula as showRateFilter, applied to the date popup.
     */
    private void showDateFilter(final View anchor) {
        int anchorLocationY[] = new int[2];
        anchor.getLocationInWindow(anchorLocationY);
        int anchorLocationYStart = ActivityUtil.dip2px(getActivity(), 80);
        int resetPopShowingAnchorLocationYEnd = ActivityUtil.dip2px(getActivity(), 130);

        if(anchorLocationY[1] >anchorLocationYStart
                && anchorLocationY[1] < resetPopShowingAnchorLocationYEnd){
            showDateOptions(anchor);
        }else{

            int time = anchorLocationY[1] * 300/ActivityUtil.dip2px(getActivity(),408)+1;
            BroadcastSender.sendClassInfoScrollToTop(time, classInfo.classId);
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDateOptions(anchor);
                }
            }, time);
        }
    }


    /**
     * Marks the rate tab as open with the app colour and an up arrow while the popup shows, then
     * restores the text colour and the down arrow when it closes.
     */
    private void showRateOptions(final View anchor) {
        if (rateOptions != null && rateOptions.size() > 0) {

            rateText.setTextColor(getResources().getColor(
                    R.color.color_main_app));
            setDrawableRight(rateText,R.drawable.icon_assign_paper_up);
            showFilterPopup(anchor, rateOptions,
                    selectedRate.value, new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            // getResources throws IllegalStateException when the fragment is no
                            // longer attached, which can happen if the popup closes after the
                            // fragment is gone; the catch absorbs it.
                            try {

                                rateText.setTextColor(getResources().getColor(
                                        R.color.color_text_primary));
                                setDrawableRight(rateText,R.drawable.icon_assign_paper_down);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
            );

        }
    }
    /**
     * Date counterpart of showRateOptions, with the same open and closed styling.
     */
    private void showDateOptions(final View anchor) {
        if (dateOptions != null && dateOptions.size() > 0) {

            dateText.setTextColor(getResources().getColor(
                    R.color.color_main_app));
            setDrawableRight(dateText,R.drawable.icon_assign_paper_up);
            showFilterPopup(anchor, dateOptions,
                    selectedDate.value, new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            try {

                                dateText.setTextColor(getResources().getColor(
                                        R.color.color_text_primary));
                                setDrawableRight(dateText,R.drawable.icon_assign_paper_down);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
            );

        }
    }


    /**
     * Only one filter popup exists at a time. Dismissing the previous one runs its own dismiss
     * listener, so switching tabs restores the old tab's styling before the new one is marked.
     */
    private void showFilterPopup(final View anchor,
                                 List<FilterData.FilterOption> options, String selectedOption,
                                 PopupWindow.OnDismissListener onDismissListener) {

        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        filterPopup = DialogHelper2.createFilterPopup(getActivity(),selectedOption,
                options, new DialogHelper2.FilterSelectListener() {

                    // Applies the choice before dismissing, so the reload starts with the new
                    // selection while the tab styling is restored.
                    @Override
                    public void onFilterSelected(FilterData.FilterOption option) {
                        applyFilterOption(option);
                        filterPopup.dismiss();
                    }

                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        filterPopup.dismiss();
                    }

                });
        // The dismiss listener is set right after showing, before any user action can close the
        // popup.
        filterPopup.showAsDropDown(anchor, 0, 1);
        filterPopup.setOnDismissListener(onDismissListener);



    }

    /**
     * The option's type decides which selection it replaces; the new value is stored under the
     * per-class key that initFilterOptions reads, so the choice survives reopening the fragment.
     * Any type still updates the labels and reloads with the current pair.
     */
    private void applyFilterOption(FilterData.FilterOption option) {
        if (option.type == 1) {
            selectedRate = option;
            PreferenceUtils.putString("share_prefer_rate_filter_key" + classInfo.classId, selectedRate.value);

            // Logs one analytics event per option value; a value outside the listed ones is
            // applied without an event.
            if (option.value.equals("0")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_correctrate", null);
            } else if (option.value.equals("1")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_submitrate", null);
            }
        } else if (option.type == 2) {
            selectedDate = option;
            PreferenceUtils.putString("share_prefer_date_filter_key" + classInfo.classId, selectedDate.value);

            if (option.value.equals("0")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_yestoday", null);
            } else if (option.value.equals("1")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_thisweek", null);
            } else if (option.value.equals("2")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_lastweek", null);
            } else if (option.value.equals("3")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_monthbefore", null);
            } else if (option.value.equals("4")) {
                EventLogger.logEvent(
                        "b_class_homework_rank_by_nearlythreemonth", null);
            }
        }
        updateFilterTexts();

        loadData(requestRank,1, classInfo.classId, selectedRate.value, selectedDate.value);

    }
    /**
     * Needs rateText and dateText, so it is only called after onViewCreatedImpl has found them.
     */
    private void updateFilterTexts() {
        if (selectedRate != null) {
            rateText.setText(selectedRate.title);
        }
        if (selectedDate != null) {
            dateText.setText(selectedDate.title);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so they are set first, using the
     * minimum width and the intrinsic height.
     */
    private void setDrawableRight(TextView tv,int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getIntrinsicHeight());
            tv.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void showShareDialog(final ShareContent content) {
        // The ids 0 to 3 match list positions, and onItemClick reads items by position; each key
        // must match a branch in shareTo.
        final List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
        items.add(new ShareMenuItem(0, R.drawable.icon_share_qq, "QQ好友",
                "QQ"));
        items.add(new ShareMenuItem(1,  R.drawable.icon_share_qqzone, "QQ空间",
                "QQZone"));
        items.add(new ShareMenuItem(2, R.drawable.icon_share_weichat,
                "微信好友", "WX"));
        items.add(new ShareMenuItem(3, R.drawable.icon_share_pyq,
                "微信朋友圈", "WXCircle"));

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // When isVirtualTokenEnabled returns true, picking a target only closes the dialog
                // and broadcasts a tip instead of sharing.
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    dialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                } else {
                    ShareMenuItem item = items.get(position);
                    shareTo(content, item.key);
                    dialog.dismiss();
                }
            }

        };
        dialog = DialogHelper2.createShareDialog(getActivity(), items,
                new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // Button 0 copies an invitation line with content.url to the clipboard and
                        // leaves the dialog open, or follows the same tip path as the items;
                        // button 1 closes the dialog.
                        switch (which) {
                            case 0:
                                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                                    ClassRankFragment.this.dialog.dismiss();
                                    BroadcastSender.sendVirtualTip();
                                } else {
                                    ClipboardManager cmb = (ClipboardManager) getActivity()
                                            .getSystemService(
                                                    Context.CLIPBOARD_SERVICE);
                                    cmb.setText("同学们快来加入我的班群"
                                            + (content.url)
                                            + "(分享自@示例团队 示例应用)");
                                    MobclickAgent.onEvent(BaseApp.getAppContext(), "b_share_copylinker");
                                    ToastUtils.postShortToast(getActivity(), "已复制到粘贴板");
                                }
                                break;
                            case 1:
                                ClassRankFragment.this.dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }, onItemListener);
        dialog.show();
    }

    private void shareTo(ShareContent content, String platForm) {
        // Looks up the share service by name from the activity; a platform key with no branch
        // below shares nothing and logs nothing.
        ShareService2 shareService2 = (ShareService2) getActivity().getSystemService(
                "service_share");
        if ("QQ".equals(platForm)) {
            shareService2.shareToQQ(getActivity(), content, null);
            EventLogger.logEvent("b_share_qq", null);
        } else if ("QQZone".equals(platForm)) {
            shareService2.shareToQZone(getActivity(), content, null);
            EventLogger.logEvent("b_share_qq_zone", null);
        } else if ("WX".equals(platForm)) {
            shareService2.shareToWX(getActivity(), content, null);
            EventLogger.logEvent("b_share_wx", null);
        } else if ("WXCircle".equals(platForm)) {
            shareService2.shareToWXCircle(getActivity(), content, null);
            EventLogger.logEvent("b_share_wx_circle", null);
        }
    }

    /**
     * The add-student screen gets the same class under the same "class" key this fragment reads.
     * After a student is added, the ranking reloads with the current filters and a group-change
     * broadcast carries the class id.
     */
    private void openAddStudent(ClassInfoItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", item);
        GroupAddStudentFragment fragment = (GroupAddStudentFragment)
                Fragment.instantiate(getActivity(), GroupAddStudentFragment.class.getName(), bundle);
        fragment.setOnAddListener(new GroupAddStudentFragment.OnStudentAddedListener() {
            @Override
            public void onAdded() {
                loadData(requestRank,1, classInfo.classId,selectedRate.value,selectedDate.value);
                BroadcastSender.sendClassGroupChangedWithId(classInfo.classId);
            }
        });
        navigateTo(fragment);
    }

    private void giveCoin(ClassRankResult.RankStudent student){
        // The params order, studentId then classId, is what onProcess reads for requestGiveCoin.
        loadData(requestGiveCoin,2, student.studentId, classInfo.classId);
    }

    /**
     * Renders three kinds of items from refreshStudentList: a footer after real students, a single
     * empty placeholder, and student rows with rank, name, percentages and click actions.
     */
    class ClassRankAdapter extends ArrayListAdapter<ClassRankResult.RankStudent> {

        public ClassRankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views are found once per new row and kept in the tag; a recycled row gets every
            // visibility reset below, because it may come from a different kind of item.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.layout_homework_rank_item, null);
                viewHolder.rankingText = (TextView) convertView
                        .findViewById(R.id.ranking);
                viewHolder.rankImg = (ImageView) convertView
                        .findViewById(R.id.rank_img);
                viewHolder.headImg = (ImageView) convertView.findViewById(R.id.student_head_photo);
                viewHolder.studentName = (TextView) convertView.findViewById(R.id.student_name);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.desc);
                viewHolder.goldCoinCount = (TextView) convertView
                        .findViewById(R.id.gold_coin_count);
                viewHolder.dividerLine = convertView
                        .findViewById(R.id.divider_line);
                viewHolder.coinLayout = (RelativeLayout) convertView
                        .findViewById(R.id.coin_layout);
                viewHolder.rightRate = (TextView) convertView
                        .findViewById(R.id.right_rate);
                viewHolder.submitRate = (TextView) convertView
                        .findViewById(R.id.submit_rate);
                viewHolder.inviteBtn = (TextView) convertView
                        .findViewById(R.id.invite_student_btn);
                viewHolder.addBtn = (TextView) convertView.findViewById(R.id.add_student_btn);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.homework_ranking_item);
                viewHolder.emptyLayout = (LinearLayout) convertView.findViewById(R.id.homework_rank_empty);
                viewHolder.emptyImg = (ImageView) convertView.findViewById(R.id.homework_rank_empty_img);
                viewHolder.emptyText = (TextView) convertView.findViewById(R.id.homework_rank_empty_txt);
                viewHolder.dividerBottom = convertView.findViewById(R.id.divider_line_buttom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ClassRankResult.RankStudent student = getItem(position);
            // Hidden by default and shown only on the last student row, since a recycled view may
            // still show it.
            viewHolder.dividerBottom.setVisibility(View.GONE);
            // The footer keeps the invite and add buttons but hides the empty-state text and image
            // that the placeholder item shows.
            if(student.isFooterItem){
                viewHolder.emptyLayout.setVisibility(View.VISIBLE);
                viewHolder.itemLayout.setVisibility(View.GONE);
                viewHolder.emptyText.setVisibility(View.GONE);
                viewHolder.emptyImg.setVisibility(View.GONE);
                viewHolder.inviteBtn.setOnClickListener(clickListener);
                viewHolder.addBtn.setOnClickListener(clickListener);
                viewHolder.addBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            }else if(student.isEmptyItem){
                viewHolder.emptyLayout.setVisibility(View.VISIBLE);
                viewHolder.emptyText.setVisibility(View.VISIBLE);
                viewHolder.emptyImg.setVisibility(View.VISIBLE);
                viewHolder.itemLayout.setVisibility(View.GONE);
                viewHolder.inviteBtn.setOnClickListener(clickListener);
                viewHolder.addBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                viewHolder.addBtn.setOnClickListener(clickListener);
            }else{
                // The footer is always last, so the last student sits at getCount() - 2; for
                // example three students and a footer give a count of 4 and the divider on
                // position 2.
                if(position == getCount() -2){
                    viewHolder.dividerBottom.setVisibility(View.VISIBLE);
                }
                viewHolder.emptyLayout.setVisibility(View.GONE);
                viewHolder.itemLayout.setVisibility(View.VISIBLE);

                // A new listener per bind captures this row's student; the details screen gets a
                // copy built from the rank entry plus the class id, name and grade.
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("b_studentlist_goto_info",null);
                        StudentInfos.Student studentInfo = new StudentInfos.Student();
                        studentInfo.studentId = student.studentId;
                        studentInfo.studentName = student.name;
                        studentInfo.icon = student.headPhoto;
                        studentInfo.chatUserId = student.userName;
                        studentInfo.school = student.schoolName;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("studentItem", studentInfo);
                        bundle.putString("classId", classInfo.classId);
                        bundle.putString("className", classInfo.className);
                        bundle.putString("grade", classInfo.grade);
                        StudentInfoFragment fragment =
                                (StudentInfoFragment) Fragment.instantiate(getActivity(),
                                        StudentInfoFragment.class.getName(), bundle);
                        // After a student is removed from the details screen, the ranking reloads
                        // with the current filters and a group-change broadcast is sent.
                        fragment.setKickListener(new StudentInfoFragment.OnKickListener() {
                            @Override
                            public void onKicked(StudentInfos.Student candidate) {
                                loadData(requestRank,1, classInfo.classId,selectedRate.value,selectedDate.value);
                                BroadcastSender.sendClassGroupChanged();
                            }
                        });
                        navigateTo(fragment);
                    }
                });

                ImageLoader.getInstance().displayImage(student.headPhoto, viewHolder.headImg, R.drawable.default_img,
                        new DefaultImageOptions());
                // Ranks "1", "2" and "3" swap the number for a medal image; any other rank string
                // is shown as text.
                if(student.rank.equals("1")){
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImg.setVisibility(View.VISIBLE);
                    viewHolder.rankImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_first));
                }else if(student.rank.equals("2")){
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImg.setVisibility(View.VISIBLE);
                    viewHolder.rankImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_second));
                }else if(student.rank.equals("3")){
                    viewHolder.rankingText.setVisibility(View.GONE);
                    viewHolder.rankImg.setVisibility(View.VISIBLE);
                    viewHolder.rankImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.icon_rank_third));
                }else{
                    viewHolder.rankingText.setVisibility(View.VISIBLE);
                    viewHolder.rankImg.setVisibility(View.GONE);
                    viewHolder.rankingText.setText(student.rank);
                }
                viewHolder.studentName.setText(student.name);
                // Rates are fractions truncated to whole percents by the int cast; for example
                // 0.876 shows as 87%.
                int correctRate = (int) (student.rightRate * 100.0);
                int submitRate = (int) (student.submitRate * 100.0);
                viewHolder.rightRate.setText(correctRate + "%");
                viewHolder.submitRate.setText(submitRate + "%");

                // coinSent both changes the label and disables the layout, and the click handler
                // checks it again at click time for a toast.
                if(student.coinSent){
                    viewHolder.goldCoinCount.setText("已发送");
                    viewHolder.coinLayout.setEnabled(false);
                }else{
                    viewHolder.goldCoinCount.setText("发金币");
                    viewHolder.coinLayout.setEnabled(true);
                }
                viewHolder.coinLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("b_class_give_gold_coin",null);
                        if (student.coinSent) {
                            ToastUtils.postShortToast(getActivity(), "今天已经向该同学发放过金币了");
                        }else{
                            giveCoin(student);
                        }
                    }
                });
                // No student row shows the coin layout, whatever coinSent holds.
                viewHolder.coinLayout.setVisibility(View.GONE);

                //隐藏第一项分隔线
                if (position == 0) {
                    // The first student row hides its top divider, so no line sits directly under
                    // the header.
                    viewHolder.dividerLine.setVisibility(View.GONE);
                } else {
                    viewHolder.dividerLine.setVisibility(View.VISIBLE);
                }

            }

            return convertView;
        }

        /**
         * Holds the views found once per inflated row. descText is looked up but never set in
         * getView.
         */
        class ViewHolder {
            public TextView rankingText;
            public ImageView headImg;
            public TextView studentName;
            public TextView descText;
            public TextView goldCoinCount;
            public View dividerLine;
            public RelativeLayout coinLayout;
            public ImageView rankImg;
            public TextView rightRate;
            public TextView submitRate;
            public TextView inviteBtn;
            public TextView addBtn;
            public RelativeLayout itemLayout;
            public LinearLayout emptyLayout;
            public ImageView emptyImg;
            public TextView emptyText;
            public View dividerBottom;
        }

    }

    @Override
    public void onError(Throwable throwable) {
        try {
            super.onError(throwable);
        } catch (Throwable throwable1) {
            throwable1.printStackTrace();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

        // Paired with the registration in onViewCreatedImpl; a popup still showing is dismissed so
        // it does not outlive the fragment.
        ReceiverUtil.unregisterReceiver(classChangeReceiver);
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    /**
     * On a class info change the ranking reloads with the filters currently selected, not the
     * stored defaults.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            final String action = intent.getAction();
            if ("com.cyvorio.teacher_classgroupchange".equals(action)) {

                // group changes need no reload here

            } else if ("com.cyvorio.teacher_classinfo_changed".equals(action)) {


                loadData(requestRank,1, classInfo.classId, selectedRate.value, selectedDate.value);
            }
        }
    };



}
