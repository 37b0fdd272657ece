/*
 * Shows one homework's overview screen: title, deadline, correct rate, submission and revision
 * counts, a list of question groups and an optional activity banner. From here the user can rename
 * the homework, move its deadline, urge students who have not submitted, share it, collect it and
 * open per-question analysis. The HomeworkItem passed in the arguments fills the header at once. A
 * delayed request (id 1, or id 6 first when studentCount is 0) then fetches the full
 * HomeworkDetail, which bindHomeworkDetail spreads over the views and splits into typed question
 * groups for the adapter. Each server call is keyed by an integer id that onPreAction, onProcess,
 * onGet and onFail match on, so a new request needs a branch in each. A broadcast receiver and an
 * update listener are registered during creation and removed in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.HomeworkPageResult;
import com.cyvorio.teacher.base.bean.HomeworkSubmitResult;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.base.BaseGuideFragment;
import com.cyvorio.teacher.modules.homework.adapter.ContentCardAdapter;
import com.cyvorio.teacher.modules.homework.adapter.ContentResultAdapter;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.DataHolderProvider;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.students.ReviseWrongStudentFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业包详情
 */
public class HomeworkOverviewFragment extends BaseGuideFragment {

    /**
     * Most header views are found in a header layout that is inflated and added to subjectiveList,
     * not in the root layout; the activity views and the urge bar are looked up in the root view.
     */
    private TextView titleView;
    private TextView deadlineView;
    private TextView rateView;
    private TextView commitNumView;

    private TextView totalQuestionCountView;
    private TextView alreadyReviseCountView;
    private TextView totalStudentCountView;
    private TextView needReviseCountView;
    private View deadlineLayout;
    private TextView endView;
    private View commitLayout;
    private ListView subjectiveList;

    private TextView activityTitleView;
    private TextView activityDescView;
    private View activityLayout;
    private ImageView activityIconView;
    private ImageView activityMoreView;

    /**
     * Receives groupedQuestions from bindHomeworkDetail; row clicks go to questionClickListener.
     */
    private ContentResultAdapter questionAdapter;

    /**
     * Number of answer slots computed in bindHomeworkDetail, with each sub-question counted
     * separately; passed as "count" to the analysis screen.
     */
    private int questionCount;
    /**
     * Read from the "homeworkItem" argument in onCreateViewImpl and edited in place when the
     * deadline, title or status changes, after which the data holder is told through
     * updateHomework or updateHomeworkStatus.
     */
    private HomeworkItem homeworkItem;

    private Dialog deadlineDialog;
    /**
     * Deadline in seconds picked in editDeadline, held until request 2 succeeds, when onGet copies
     * it into homeworkItem.endTime.
     */
    private long newDeadline;

    private android.widget.LinearLayout questionCountLayout;
    /**
     * Starts true and is set false by filterByType when any matched question has fewer corrections
     * than answers; nothing in this class sets it back to true.
     */
    private boolean allCorrected = true;
    private LinearLayout urgeLayout;
    private TextView urgeButton;

    private ShareService2 shareService;

    private DataHolderProvider homeworkService;

    /**
     * Channel key of the last share row chosen, kept from requestShare until request 7 returns so
     * onGet can pick the matching share method.
     */
    private String shareChannel;
    private Dialog shareDialog;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // These services come from the activity. The update listener added below is removed in
        // onDestroyImpl.
        shareService = (ShareService2) getActivity().getSystemService("service_share");
        homeworkService = (DataHolderProvider) getActivity().getSystemService("com.cyvorio.wb_homeworkservice");
        setSlideable(true);

        updateService = (UpdateChecker) getActivity().getSystemService("com.cyvorio.wb_update");
        updateService.getNotifier().addListener(updateListener);
    }

    /**
     * 更新服务,注册,反注册
     */
    UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable(final boolean force, AppVersionInfo info) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUpdateStatus(final boolean force, final int status) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Status 1 shows the "already latest version" toast and 2 the "check failed"
                    // toast; any other value shows nothing. The check itself is started from the
                    // unknown-question-type page in onGet.
                    if (status == 1) {
                        ToastUtils.postShortToast(getActivity(), "当前已是最新版本");
                    } else if (status == 2) {
                        ToastUtils.postShortToast(getActivity(), "检测失败");
                    }
                }
            });
        }
    };

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // The "homeworkItem" argument must be present, because the lines below dereference it
        // without a null check.
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        // With a publish time, given in seconds, the title text shrinks to size 18 and gains a
        // subtitle: the time from publishTime to now, both cast to int seconds, followed by "布置"
        // (assigned).
        if (homeworkItem.publishTime > 0) {
            getUIFragmentHelper().getTitleBar().setTextSize(18);
            getUIFragmentHelper().getTitleBar().setTitle("作业概览", TimeUtils.formatTime((int) homeworkItem.publishTime,
                    (int) (System.currentTimeMillis() / 1000)) + "布置");
        } else getUIFragmentHelper().getTitleBar().setTitle("作业概览");
        return View.inflate(getActivity(), R.layout.layout_homework_overview, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle bundle) {
        super.onViewCreatedImpl(rootView, bundle);
        urgeLayout = (LinearLayout) rootView.findViewById(R.id.homework_commit_urge_layout);
        View headerView = View.inflate(getActivity(), R.layout.layout_homework_overview_header, null);
        subjectiveList = (ListView) rootView.findViewById(R.id.homework_overview_subjective_list);
        questionAdapter = new ContentResultAdapter(getActivity(), homeworkItem, questionClickListener);
        // addHeaderView runs before setAdapter; on older Android releases ListView throws when a
        // header is added after the adapter is set.
        subjectiveList.addHeaderView(headerView);
        subjectiveList.setAdapter(questionAdapter);
        deadlineView = (TextView) headerView.findViewById(R.id.homework_overview_deadline);
        rateView = (TextView) headerView.findViewById(R.id.homework_overview_rate);
        commitNumView = (TextView) headerView.findViewById(R.id.homework_overview_commitnum);
        totalQuestionCountView = (TextView) headerView.findViewById(R.id.total_question_count);

        questionCountLayout = (android.widget.LinearLayout) headerView.findViewById(R.id.question_count_layout);
        deadlineLayout = headerView.findViewById(R.id.homework_overview_deadline_layout);
        endView = (TextView) headerView.findViewById(R.id.homework_overview_end);
        deadlineLayout.setOnClickListener(clickListener);
        commitLayout = headerView.findViewById(R.id.homework_overview_commit_layout);
        commitLayout.setOnClickListener(clickListener);
        headerView.findViewById(R.id.homework_overview_revise_layout).setOnClickListener(clickListener);
        alreadyReviseCountView = (TextView) headerView.findViewById(R.id.already_revise_count);
        totalStudentCountView = (TextView) headerView.findViewById(R.id.total_student_count);
        needReviseCountView = (TextView) headerView.findViewById(R.id.need_revise_count);
        headerView.findViewById(R.id.homework_overview_title_layout).setOnClickListener(clickListener);
        titleView = (TextView) headerView.findViewById(R.id.homework_overview_title);
        urgeButton = (TextView) rootView.findViewById(R.id.homework_commit_urge_btn);
        urgeButton.setOnClickListener(clickListener);

        activityLayout = rootView.findViewById(R.id.homework_overview_activity_layout);
        activityTitleView = (TextView) rootView.findViewById(R.id.homework_overview_activity_title);
        activityDescView = (TextView) rootView.findViewById(R.id.homework_overview_activity_desc);
        activityIconView = (ImageView) rootView.findViewById(R.id.homework_overview_activity_icon);
        activityMoreView = (ImageView) rootView.findViewById(R.id.homework_overview_activity_more);

        // Outside guide mode the first request waits 200 ms. With no students known, it first asks
        // for the unsubmitted students (id 6), which chains to the detail request (id 1) in both
        // onGet and onFail.
        if (!needShowGuide()) {
            if (homeworkItem.studentCount == 0) {  // 学生数为0时先查询未提交作业的学生
                urgeLayout.setVisibility(View.GONE);
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(6, 2, homeworkItem.homeworkId);
                    }
                }, 200L);
            } else {  // 查询作业详情
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(1, 1,
                                homeworkItem.homeworkId);
                    }
                }, 200L);
            }
        } else {
            // Guide mode skips the network and binds detail parsed from local guide data.
            loadOverview();
        }
        // Sets the initial urge-bar state from the passed item. It is hidden with no students,
        // shown and enabled when some have not submitted (for example 28 of 30), and hidden when
        // all have. Request 6 can reveal it later in the zero-student case.
        if (homeworkItem.studentCount == 0) {
            urgeLayout.setVisibility(View.GONE);
        } else if (homeworkItem.studentCount == 0 || homeworkItem.studentCount != homeworkItem.submitCount) {
            // 存在未提交学生
            urgeLayout.setVisibility(View.VISIBLE);
            urgeButton.setEnabled(true);
        } else {
            // 班级无未提交学生
            urgeLayout.setVisibility(View.GONE);
        }

        titleView.setText(homeworkItem.title);
        // endTime is in seconds, so it is scaled to milliseconds before the clock comparison; the
        // ended badge shows once the deadline is now or past.
        if (homeworkItem.endTime * 1000 <= System.currentTimeMillis()) {
            endView.setVisibility(View.VISIBLE);
        } else {
            endView.setVisibility(View.GONE);
        }
        deadlineView.setText(TimeUtils.formatDate(homeworkItem.endTime));

        // rightRate is clamped into 0..1 before formatting, so -0.2 is passed as 0 and 1.3 as 1;
        // bindHomeworkDetail repeats this clamp for server data.
        double rate = homeworkItem.rightRate;
        if (rate < 0) {
            rate = 0;
        } else if (rate > 1) {
            rate = 1;
        }
        rateView.setText(EmailValidator.formatPercent(rate) + "%");

        // A zero or negative count shows "尚未邀请学生" (no students invited yet) in the main app
        // colour; otherwise it shows submitted/total, for example "提交 28/30".
        if (homeworkItem.studentCount <= 0) {
            commitNumView.setText("尚未邀请学生");
            commitNumView.setTextColor(getActivity().getResources().getColor(R.color.color_main_app));
        } else {
            commitNumView.setText("提交 " + homeworkItem.submitCount + "/" + homeworkItem.studentCount);
            commitNumView.setTextColor(getActivity().getResources().getColor(R.color.color_text_main));
        }


        // The activity section appears only when the item carries an icon; the description and the
        // click target are filled later by bindHomeworkDetail.
        if (!TextUtils.isEmpty(homeworkItem.activityIcon)) {
            ImageLoader.getInstance().displayImage(homeworkItem.activityIcon, activityIconView, 0);
            activityTitleView.setText(homeworkItem.activityTitle);
            activityLayout.setVisibility(View.VISIBLE);
        }

        // The collect icon starts uncollected and is set from detail.isCollected once
        // bindHomeworkDetail runs.
        getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectListener);

        // This receiver is unregistered in onDestroyImpl together with the update listener.
        IntentFilter filter = new IntentFilter();
        // Correction and class-group changes trigger a background refresh (id 3); the urge action
        // only disables the urge button.
        filter.addAction("com.cyvorio.teacher.action_homeworkcorrectchange");
        filter.addAction("com.cyvorio.teacher.action_urge_homework_commit");
        filter.addAction("com.cyvorio.teacher_classgroupchange");
        ReceiverUtil.registerReceiver(changeReceiver, filter);
    }

    @Override
    public void loadOverview() {
        super.loadOverview();
        HomeworkDetail result = new HomeworkDetail(5);
        result.parse(getGuideData(2));
        bindHomeworkDetail(result);
        setGuideClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VirtualAnswerDialog.getInstance(getActivity()).showUncorrectedAnswer(getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Opens analysis for the first question of the subjective-type groups,
                        // which relies on the guide data yielding at least one question of those
                        // types.
                        QuestionItem item = getAllQuestions().get(0);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("questionGroup", groupedQuestions);
                        bundle.putSerializable("questionItem", item);
                        bundle.putSerializable("homeworkItem", homeworkItem);
                        bundle.putInt("count", questionCount);
                        QuestionAnalyizeFragment fragment = (QuestionAnalyizeFragment) Fragment.instantiate(getActivity(), QuestionAnalyizeFragment.class.getName(), bundle);
                        navigateTo(fragment);
                    }
                });
            }
        });
    }

    @Override
    public List<ShareMenuItem> getMenuItems() {
        List<ShareMenuItem> list = new ArrayList<ShareMenuItem>();
        list.add(new ShareMenuItem(0, R.drawable.icon_share_homework, ""));
        return list;
    }

    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        super.onMenuItemClick(item);
        EventLogger.logEvent("b_share_in_homework_overview", null);
        showShareDialog();
    }

    private void showShareDialog() {
        // Row positions equal the ShareMenuItem ids 0 to 4. onItemClick uses the position for the
        // teacher check and the id as the request parameter.
        final List<ShareMenuItem> shareItems = new ArrayList<ShareMenuItem>();
        shareItems.add(new ShareMenuItem(0, R.drawable.icon_share_txls, "同校老师", "Teacher"));
        shareItems.add(new ShareMenuItem(1, R.drawable.icon_share_weichat, "微信好友", "WX"));
        shareItems.add(new ShareMenuItem(2, R.drawable.icon_share_pyq, "朋友圈", "WXPYQ"));
        shareItems.add(new ShareMenuItem(3, R.drawable.icon_share_qq, "QQ好友", "QQ"));
        shareItems.add(new ShareMenuItem(4, R.drawable.icon_share_qqzone, "QQ空间", "QQZone"));

        // A share dialog still on screen is dismissed before the field is replaced, so only one is
        // tracked.
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // While the virtual token is enabled, no share happens: the dialog closes and a
                // tip broadcast is sent instead.
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    shareDialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                    return;
                }
                final ShareMenuItem item = shareItems.get(i);
                // Position 0 stays in the app and opens the same-school teacher share; the other
                // rows go through request 7. For example, the third row stores "WXPYQ" in
                // shareChannel and sends share_channel_type "2", which is its id.
                if (i == 0) {
                    EventLogger.logEvent("b_share_overview_teacher", null);
                    openTeacherShare();
                } else {
                    requestShare(item.key, item.id);
                }
                shareDialog.dismiss();
            }
        };
        // shareDialog is assigned before show, so the dismiss calls in the listener find it set.
        shareDialog = DialogHelper2.createListDialog(getActivity(), "", shareItems, clickListener);
        shareDialog.show();
    }

    private void openTeacherShare() {
        // Navigates with only the homework id; no share request is sent on this path.
        Bundle args = new Bundle();
        args.putString("homework_id", homeworkItem.homeworkId);
        HomeworkShareTeacherFragment fragment = (HomeworkShareTeacherFragment) newFragment(getActivity(), HomeworkShareTeacherFragment.class, args);
        navigateTo(fragment);
    }

    private void requestShare(String channelType, int id) {
        // The key stays in a field for onGet, while the numeric id travels as params[0] of request
        // 7.
        shareChannel = channelType;
        loadData(7, 2, id);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Shared by the title, deadline, commit and revise rows of the header and by the urge
            // button in the root view.
            switch (view.getId()) {
                case R.id.homework_overview_title_layout:
                    editHomeworkName();
                    break;
                case R.id.homework_overview_deadline_layout:
                    editDeadline();
                    break;
                case R.id.homework_overview_commit_layout: {
                    Bundle bundle = new Bundle();
                    // Passes the urge button's current enabled state along with the item to the
                    // detail screen.
                    bundle.putBoolean("isEnabled_UrgeBtn", urgeButton.isEnabled());
                    bundle.putSerializable("homeworkItem", homeworkItem);
                    HomeworkDetailFragment fragment = (HomeworkDetailFragment) Fragment.instantiate(getActivity(), HomeworkDetailFragment.class.getName(), bundle);
                    navigateTo(fragment);
                }
                break;
                case R.id.homework_overview_revise_layout:
                    EventLogger.logEvent("b_homework_open_revise", null);
                    openReviseStudents();
                    break;
                case R.id.homework_commit_urge_btn:
                    // Request 5 takes no params; onProcess reads the homework id directly from
                    // homeworkItem.
                    loadData(5, 2);
            }
        }
    };

    private View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                BroadcastSender.sendVirtualTip();
                return;
            }
            // Collecting needs a loaded detail with at least one question. In guide mode, or
            // before the first detail load succeeds, homeworkDetail is null and only the toast
            // appears.
            if (homeworkDetail == null || homeworkDetail.questionList.size() <= 0) {
                ToastUtils.postShortToast(getActivity(), "未找到题目，无法收藏");
                return;
            }


            EventLogger.logEvent("b_homework_collect", null);

            // Request 8 asks for the opposite of homeworkDetail.isCollected; the local flag and
            // the icon flip only when onGet sees success.
            loadData(8, 2);
        }
    };


    BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Correction and class-group broadcasts refresh through id 3, whose failures onFail
            // drops silently. The urge broadcast only disables the button if it is still enabled.
            if (intent != null && (intent.getAction().equals(
                    "com.cyvorio.teacher.action_homeworkcorrectchange") || intent.getAction().equals("com.cyvorio.teacher_classgroupchange"))) {
                loadData(3, 1, homeworkItem.homeworkId);
            } else if (intent != null && intent.getAction().equals("com.cyvorio.teacher.action_urge_homework_commit") && urgeButton.isEnabled()) {
                urgeButton.setEnabled(false);
            }
        }
    };

    private ContentResultAdapter.ResultItemClickListener questionClickListener = new ContentResultAdapter.ResultItemClickListener() {
        @Override
        public void onResultItemClick(QuestionItem clickQuestion, int position, List<QuestionItem> list) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("questionGroup", groupedQuestions);
            bundle.putSerializable("questionItem", clickQuestion);
            bundle.putSerializable("homeworkItem", homeworkItem);
            bundle.putInt("count", questionCount);
            QuestionAnalyizeFragment fragment = (QuestionAnalyizeFragment) Fragment.instantiate(getActivity(), QuestionAnalyizeFragment.class.getName(), bundle);
            navigateTo(fragment);
        }
    };

    private ContentCardAdapter.ContentCardCallback subjectiveListener = new ContentCardAdapter.ContentCardCallback() {
    };

    private UpdateChecker updateService;

    @Override
    public void onPreAction(int id, int actionType) {

        // Picks a loading indicator per id. Id 1 calls super and shows the full-page loader only
        // while no detail exists, so later loads keep the content visible. Ids 2, 7 and 8 show the
        // plain loader, and 5 shows it with an urging message. Ids 3 and 6 show none.
        if (id == 1 && homeworkDetail == null) {
            super.onPreAction(id, actionType);
            getUIFragmentHelper().getLoadingView().showPageLoading();
        } else if (id == 2) {
            getUIFragmentHelper().getLoadingView().showLoading();
        } else if (id == 5) {
            getUIFragmentHelper().getLoadingView().showLoading("催作业中...");
        } else if (id == 7) {
            getUIFragmentHelper().getLoadingView().showLoading();
        } else if (id == 8) {
            getUIFragmentHelper().getLoadingView().showLoading();
        }
    }

    @Override
    public void onRequestFinished(int id, int actionType, BaseResult result) {
        super.onRequestFinished(id, actionType, result);
        // Id 1 results are bound here as well as in onGet; this path neither stores homeworkDetail
        // nor checks hasUnknownType.
        if (id == 1) {
            bindHomeworkDetail((HomeworkDetail) result);
        }
    }

    @Override
    public void onGet(int id, int actionType, BaseResult result) {
        super.onGet(id, actionType, result);
        // showContent runs before any id-specific handling, whatever the id.
        showContent();
        if (id == 1 || id == 3) {
            HomeworkDetail result2 = (HomeworkDetail) result;
            // A detail with an unknown question type replaces the page with an empty view whose
            // button calls checkAsync(true); nothing is bound and homeworkDetail is left
            // unchanged.
            if (((HomeworkDetail) result).hasUnknownType) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "存在未知题型，请更新版本！", "", "检查更新", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        UpdateChecker service = (UpdateChecker) getService("com.cyvorio.wb_update");
                        service.checkAsync(true);
                    }
                });
                return;
            }
            if (result2 == null) {
                this.onFail(id, actionType, result);
                return;
            }

            // Only successful detail loads (ids 1 and 3) set homeworkDetail, which
            // collectListener, request 8, toggleCollect and onPanelClosed read.
            this.homeworkDetail = result2;
            bindHomeworkDetail(result2);

        } else if (id == 2) {
            // Request 2 succeeded: newDeadline becomes the item's endTime, the ended badge is
            // re-evaluated with the same seconds-to-milliseconds check, and the data holder is
            // told to refresh this homework.
            ToastUtils.postShortToast(BaseApp.getAppContext(), "重置作业截止时间成功");
            deadlineView.setText(TimeUtils.formatDate(newDeadline));
            homeworkItem.endTime = newDeadline;
            if (homeworkItem.endTime * 1000 <= System.currentTimeMillis()) {
                endView.setVisibility(View.VISIBLE);
            } else {
                endView.setVisibility(View.GONE);
            }

            homeworkService.getDataHolder().updateHomework(homeworkItem.homeworkId);
        } else if (id == 5) {
            urgeButton.setEnabled(false);
            ToastUtils.postShortToast(getActivity(), "已给未提交作业同学发送作业提醒");
        } else if (id == 6) {
            HomeworkSubmitResult homeworkResult = (HomeworkSubmitResult) result;
            // Request 6: a non-empty unsubmitted list reveals the urge bar that was hidden for
            // zero students; the detail load (id 1) follows either way.
            if (homeworkResult.unDoList != null && homeworkResult.unDoList.size() > 0) {
                urgeLayout.setVisibility(View.VISIBLE);
                urgeButton.setEnabled(true);
            }
            loadData(1, 1, homeworkItem.homeworkId);
        } else if (id == 7) {
            // Request 7 shares only when the result is available and a channel key was stored; an
            // empty image URL is replaced with a fixed default image. A key not matched below,
            // such as "Teacher", shares nothing.
            if (result.isAvailable()) {
                ShareInfoResult shareResult = (ShareInfoResult) result;
                ShareContent shareContent = shareResult.shareInfo;
                if (!TextUtils.isEmpty(shareChannel)) {
                    if (TextUtils.isEmpty(shareContent.imageUrl))
                        shareContent.imageUrl = "http://images.example/new_teacher.png";
                    if ("QQ".equals(shareChannel)) {
                        EventLogger.logEvent("b_share_overview_qq", null);
                        shareService.shareToQQ(getActivity(), shareContent, null);
                    } else if ("QQZone".equals(shareChannel)) {
                        EventLogger.logEvent("b_share_overview_qq_zone", null);
                        shareService.shareToQZone(getActivity(), shareContent, null);
                    } else if ("WX".equals(shareChannel)) {
                        EventLogger.logEvent("b_share_overview_wx", null);
                        shareService.shareToWX(getActivity(), shareContent, null);
                    } else if ("WXPYQ".equals(shareChannel)) {
                        EventLogger.logEvent("b_share_overview_wx_circle", null);
                        shareService.shareToWXCircle(getActivity(), shareContent, null);
                    }
                }
            }
        } else if (id == 8) {
            // Request 8 succeeded, so the local collect state is flipped to match the value that
            // was sent.
            toggleCollect();
        }
    }

    @Override
    public void onFail(int id, int actionType, BaseResult result) {
        // A failed request 6 still falls through to the detail load, and a failed request 3 is
        // swallowed so a background refresh leaves the screen as it is; other ids use the base
        // handling.
        if (id == 6) {
            loadData(1, 1, homeworkItem.homeworkId);
        } else if (id != 3) {
            super.onFail(id, actionType, result);
        }
    }

    private HomeworkDetail homeworkDetail;

    @Override
    public DataRequest getCacheRequest(int id, int actionType, Object ... params) {
        // Only request 1 supplies a cache request, using the same detail URL and parser as
        // onProcess; other ids defer to the base class.
        if (id == 1) {
            String url = ApiUrls.getHomeworkDetailUrl(LoginUserHelper.getToken(), (String) params[0]);
            return new DataRequest(url, new HomeworkDetail(5));
        } else {
            return super.getCacheRequest(id, actionType, params);
        }
    }

    @Override
    public BaseResult onProcess(int id, int actionType, Object ... params) {
        // Builds and runs the network call for the given id, reading params by position; an id
        // with no branch here returns null.
        super.onProcess(id, actionType, params);
        String url;
        BaseResult result = null;
        if (id == 1 || id == 3) {
            url = ApiUrls.getHomeworkDetailUrl(LoginUserHelper.getToken(), (String) params[0]);
            result = new ApiRequest<HomeworkDetail>()
                    .get(url, new HomeworkDetail(5), -1L);
        } else if (id == 2) {
            url = ApiUrls.getResetDeadlineUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                // params[0] is the homework id and params[1] the new end time as a decimal string
                // of seconds, as editDeadline passes them; the reply is parsed with
                // HomeworkPageResult.
                jsonObject.put("homework_id", (String) params[0]);
                jsonObject.put("end_time", (String) params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = TextUtils.isEmpty(jsonObject.toString()) ? null
                    : new ApiRequest<BaseResult>().post(url,
                    jsonObject.toString(), new HomeworkPageResult());
        } else if (id == 5) {
            url = ApiUrls.getUrgeHomeworkUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("homework_id", homeworkItem.homeworkId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = TextUtils.isEmpty(jsonObject.toString()) ? null
                    : new ApiRequest<BaseResult>().post(url,
                    jsonObject.toString(), new BaseResult());
        } else if (id == 6) {
            url = ApiUrls.getUnsubmittedStudentsUrl(LoginUserHelper.getToken(), (String) params[0]);
            result = new ApiRequest<HomeworkSubmitResult>()
                    .get(url, new HomeworkSubmitResult(), -1L);
        } else if (id == 7) {
            url = ApiUrls.getShareInfoUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                // share_item_type is fixed at 11, and the channel type is the row id as text, for
                // example "3" for the fourth row.
                jsonObject.put("share_item_type", 11);
                jsonObject.put("share_item_id", homeworkItem.homeworkId);
                jsonObject.put("share_channel_type", String.valueOf(params[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = new ApiRequest<ShareInfoResult>().post(url,
                    jsonObject.toString(), new ShareInfoResult());
        } else if (id == 8) {
            url = ApiUrls.getCollectUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source_type", 50);
                jsonObject.put("source_id", homeworkItem.homeworkId);
                // is_collect requests the opposite state: "0" when currently collected and "1"
                // otherwise. homeworkDetail must already be set, which collectListener checks
                // before sending.
                jsonObject.put("is_collect", homeworkDetail.isCollected ? "0" : "1");
                jsonObject.put("from_type", 5);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            result = new ApiRequest<BaseResult>().post(url,
                    jsonObject.toString(), new BaseResult());
        }
        return result;
    }

    private void openReviseStudents() {
        Bundle args = new Bundle();
        args.putString("homework_id", homeworkItem.homeworkId);
        args.putBoolean("isfromwrongbook", false);
        ReviseWrongStudentFragment fragment = (ReviseWrongStudentFragment) newFragment(getActivity(), ReviseWrongStudentFragment.class, args);
        navigateTo(fragment);
    }

    public void toggleCollect() {
        // Flips the local flag, swaps the title-bar icon, shows a toast and broadcasts a
        // personal-group change; it sends nothing to the server itself.
        homeworkDetail.isCollected = !homeworkDetail.isCollected;
        if (homeworkDetail.isCollected) {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_collect, collectListener);
            ToastUtils.postShortToast(getActivity(), "收藏作业成功！");
        } else {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectListener);
            ToastUtils.postShortToast(getActivity(), "取消收藏成功！");
        }

        BroadcastSender.sendPersonGroupChanged();

    }

    private void editHomeworkName() {
        Bundle bundle = new Bundle();
        // Opens the name editor in type 7 with the current title and id; the callback then writes
        // the saved name into homeworkItem and the header and refreshes the data holder.
        bundle.putString("groupname", homeworkItem.title);
        bundle.putString("groupid", homeworkItem.homeworkId);
        bundle.putInt("type", 7);
        bundle.putString("title", "作业名称");
        QuestionGroupNameFragment fragment = ((QuestionGroupNameFragment) Fragment.instantiate(getActivity(), QuestionGroupNameFragment.class.getName(), bundle));
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {

            @Override
            public void onNameSaved(QuestionGroup group) {
                homeworkItem.title = group.groupName;
                titleView.setText(homeworkItem.title);
                homeworkService.getDataHolder().updateHomework(homeworkItem.homeworkId);
                EventLogger.logEvent("b_homework_rename", null);
            }
        });
        navigateTo(fragment);
    }

    private void editDeadline() {
        // An open deadline dialog is closed first so only one is tracked.
        if (deadlineDialog != null && deadlineDialog.isShowing()) {
            deadlineDialog.dismiss();
        }
        deadlineDialog = DialogHelper2.createDateTimeDialog(getActivity(), homeworkItem.endTime,
                new DialogHelper2.DateSelectListener() {

                    @Override
                    public void onDateSelected(long date) {
                        // Picked dates are in seconds, and a date earlier than now is rejected
                        // with a toast while the dialog stays open. With the clock at 1000 s,
                        // picking 999 is rejected and picking 1000 is accepted.
                        if (date < System.currentTimeMillis() / 1000) {
                            ToastUtils.postShortToast(getActivity(), "无法选择过去的时间");
                        } else {
                            newDeadline = date;
                            // The date is sent as a string because onProcess casts params[1] to
                            // String.
                            loadData(2, 2, homeworkItem.homeworkId,
                                    "" + date);

                            if (deadlineDialog != null && deadlineDialog.isShowing()) {
                                deadlineDialog.dismiss();
                            }
                        }
                    }
                });
        deadlineDialog.show();
    }

    private void openActivityWeb(String title, String url) {
        // Called only from the activity banner, with the fixed title "活动" (activity).
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        navigateTo((ActivityWebViewFragment) Fragment.instantiate(
                getActivity(), ActivityWebViewFragment.class.getName(), bundle));
    }

    private void bindHomeworkDetail(final HomeworkDetail detail) {
        // detail must be non-null. Each field overwrites the header only when present, so an
        // endTime of 0 or an empty title keeps the value taken from the HomeworkItem.
        if (detail.endTime > 0) {
            deadlineView.setText(TimeUtils.formatDate(detail.endTime));
        }

        if (!TextUtils.isEmpty(detail.title)) {
            titleView.setText(detail.title);
        }
        // A later detail without an icon leaves the section as it was; the banner becomes
        // clickable only when an activity URL exists.
        if (!TextUtils.isEmpty(detail.activityIcon)) {
            activityLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(detail.activityIcon, activityIconView, 0);
            activityTitleView.setText(detail.activityTitle);
            activityDescView.setText(detail.activityDesc);
            activityDescView.setBackgroundResource(R.drawable.bg_homework_overview_activity_desc);
            if (!TextUtils.isEmpty(detail.activityUrl)) {
                activityMoreView.setVisibility(View.VISIBLE);
                activityLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        openActivityWeb("活动", detail.activityUrl);
                    }
                });
            } else {
                activityMoreView.setVisibility(View.GONE);
            }
        }

        double rate = detail.rightRate;
        if (rate < 0) {
            rate = 0;
        } else if (rate > 1) {
            rate = 1;
        }
        rateView.setText(EmailValidator.formatPercent(rate) + "%");

        if (detail.studentCount <= 0) {
            commitNumView.setText("尚未邀请学生");
            commitNumView.setTextColor(getActivity().getResources().getColor(R.color.color_main_app));
        } else {
            commitNumView.setText("提交 " + detail.submitCount + "/" + detail.studentCount);
            commitNumView.setTextColor(getActivity().getResources().getColor(R.color.color_text_main));
        }

        // Revision counts are shown only when both strings are present, as revised followed by
        // "/total", for example "3" and "/30".
        if (!TextUtils.isEmpty(detail.reviseTotalCount) && !TextUtils.isEmpty(detail.revisedCount)) {
            totalStudentCountView.setText("/" + detail.reviseTotalCount);
            alreadyReviseCountView.setText(detail.revisedCount);
        }
        if (!TextUtils.isEmpty(detail.needReviseCount)) {
            needReviseCountView.setText(detail.needReviseCount + "人待订正");
        }
        // Questions are flattened into QuestionTypes order and then split into objective and
        // subjective type groups; in groupedQuestions the objective groups come first, followed by
        // the subjective ones.
        List<QuestionItem> allQuestions = flattenQuestions(detail.questionList);
        if (allQuestions == null) {
            return;
        }

        questionGroups = groupSubjective(allQuestions);
        groupedQuestions = groupObjective(allQuestions);
        groupedQuestions.addAll(questionGroups);

        // An empty grouping leaves the adapter's previous items in place.
        if (questionAdapter != null && !groupedQuestions.isEmpty()) {
            questionAdapter.setItems(groupedQuestions);
        }

        // Each sub-question counts as one: items with 4, 0 and 0 sub-questions give 4 + 1 + 1 = 6.
        questionCount = 0;
        for (int len = 0; len < allQuestions.size(); len++) {
            QuestionItem itemData = allQuestions.get(len);
            if (itemData.subQuestions != null && itemData.subQuestions.size() != 0) {
                questionCount += itemData.subQuestions.size();
            } else {
                questionCount++;
            }

        }

        // The count row is hidden when nothing was counted.
        if (questionCount > 0) {
            totalQuestionCountView.setText("(" + questionCount + "道)");
            questionCountLayout.setVisibility(View.VISIBLE);
        } else {
            questionCountLayout.setVisibility(View.GONE);
        }

        // The title-bar icon follows the server's collect state.
        if (detail.isCollected) {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_collect, collectListener);
        } else {
            getUIFragmentHelper().getTitleBar().setRightIcon(R.drawable.icon_group_uncollect, collectListener);
        }

    }

    /**
     * Subjective-type groups from the last bind; getAllQuestions reads only these.
     */
    private List<List<QuestionItem>> questionGroups;
    /**
     * Objective groups followed by questionGroups; handed to the adapter and passed as
     * "questionGroup" to the analysis screen.
     */
    private ArrayList<List<QuestionItem>> groupedQuestions;

    /**
     * 重组题目,按批次显示顺序
     */
    private ArrayList<QuestionItem> flattenQuestions(List<QuestionItem> allQuestions) {
        // Keeps only questions whose type appears in QuestionTypes.getTypes, ordered by that list
        // and by input order within a type. startIndex is the running slot position: a plain item
        // takes one slot and a sub-question type takes one per sub-question, so plain, three-sub,
        // plain items get 0, 1 and 4.
        ArrayList<QuestionItem> result = new ArrayList<QuestionItem>();
        int[] types = QuestionTypes.getTypes();
        List<QuestionItem> list = null;
        int curPos = 0;
        for (int i = 0; i < types.length; i++) {
            list = filterByType(allQuestions, types[i]);
            for (int j = 0; j < list.size(); j++) {
                QuestionItem item = list.get(j);
                item.startIndex = curPos;
                if (QuestionTypes.hasSubQuestions(item.questionType)) {
                    curPos += item.subQuestions.size();
                } else {
                    curPos++;
                }
                result.add(item);
            }
        }
        return result;
    }

    public List<List<QuestionItem>> groupSubjective(List<QuestionItem> allQuestions) {
        List<List<QuestionItem>> result = new ArrayList<List<QuestionItem>>();

        // Types are gathered in this fixed order and empty ones are skipped, so group order
        // follows the array rather than the input.
        int[] types = new int[]{2, 9, 8, 4};

        List<QuestionItem> list = null;
        for (int i = 0; i < types.length; i++) {
            list = filterByType(allQuestions, types[i]);
            if (list != null && !list.isEmpty()) {
                result.add(list);
            }
        }

        return result;
    }

    public ArrayList<List<QuestionItem>> groupObjective(List<QuestionItem> allQuestions) {
        ArrayList<List<QuestionItem>> result = new ArrayList<>();
        // Uses the same scheme with the objective type list; a question whose type is in neither
        // array never reaches the adapter.
        int[] types = new int[]{11, 12, 13, 0, 1, 3, 7, 5, 6};

        List<QuestionItem> list = null;
        for (int i = 0; i < types.length; i++) {
            list = filterByType(allQuestions, types[i]);
            if (list != null && !list.isEmpty()) {
                result.add(list);
            }
        }
        return result;
    }

    private List<QuestionItem> filterByType(List<QuestionItem> list, int type) {
        // Returns a new list of matches in input order and, as a side effect, may clear
        // allCorrected, so each call, including the repeated ones from the grouping methods, can
        // change that flag.
        List<QuestionItem> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            QuestionItem item = list.get(i);
            if (item.questionType == type) {
                items.add(item);
                if (item.correctedCount < item.answerCount) {
                    allCorrected = false;
                }
            }
        }

        return items;
    }

    public ArrayList<QuestionItem> getAllQuestions() {
        // Concatenates only the subjective groups, in group order; before the first bind it
        // returns an empty list.
        ArrayList<QuestionItem> allQuestions = new ArrayList<>();

        if (questionGroups != null && questionGroups.size() > 0) {
            for (int i = 0; i < questionGroups.size(); i++) {
                allQuestions.addAll(questionGroups.get(i));
            }
        }
        return allQuestions;
    }

    /**
     * Removes the receiver from onViewCreatedImpl and the listener from onCreateImpl. updateService is
     * null-checked because onCreateImpl may not have run.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        ReceiverUtil.unregisterReceiver(changeReceiver);

        if (updateService != null) {
            updateService.getNotifier().removeListener(updateListener);
        }
    }

    @Override
    public void onPanelClosed(View parentView) {
        super.onPanelClosed(parentView);
        // On closing, copies the server's status into the local item and data holder only when the two differ.
        if (homeworkItem != null && homeworkDetail != null
                && homeworkItem.status != homeworkDetail.status) {
            homeworkItem.status = homeworkDetail.status;
            homeworkService.getDataHolder().updateHomeworkStatus(homeworkItem.homeworkId, homeworkItem.status);
        }
    }

}
