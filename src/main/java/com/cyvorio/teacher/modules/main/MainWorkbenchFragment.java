/*
 * Renders the teacher home screen: a pull-to-refresh list of the teacher's classes, with pending
 * class transfers above it, an optional red-packet card, and a dismissible task card at the
 * bottom. Network work goes through the base class's numbered requests, chained 6 → 5 → 1 → 2. Id
 * 6 (title-bar entry) runs first, then id 5 (red packet), then id 1 (class list), then id 2 (task
 * card). The red-packet result is stored before the class list renders so updateClassData can
 * decide whether to show the card. Broadcasts, login events and homework selection changes all
 * re-enter the chain, and every listener registered at creation is removed in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ClassListBean;
import com.cyvorio.teacher.base.bean.EarnGoldInfo;
import com.cyvorio.teacher.base.bean.QuestionCategoryCount;
import com.cyvorio.teacher.base.bean.RedPkgOpenResult;
import com.cyvorio.teacher.base.bean.TaskCardData;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.dao.ScoreTable;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.activities.ActivityOpenRedPkgFragment;
import com.cyvorio.teacher.modules.activities.MainEarngoldFragment;
import com.cyvorio.teacher.modules.homework.HomeworkOverviewFragment;
import com.cyvorio.teacher.modules.homework.adapter.WorkbenchHomeworkAdapter;
import com.cyvorio.teacher.modules.homework.correct2.DataHolderProvider;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionSelectionListener;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.modules.profile.AddGradeClassFragment;
import com.cyvorio.teacher.modules.profile.classes.ClassTransferProcessFragment;
import com.cyvorio.teacher.modules.students.MainClassFragment;
import com.cyvorio.teacher.widgets.AccuracListView;
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.cyvorio.teacher.widgets.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWorkbenchFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Preference key under which openHomework records whether the last opened homework was the
     * virtual sample.
     */
    private static final String PREFS_VIRTUAL_HOMEWORK = "prefs_virtual_homework";

    /**
     * Service whose data holder notifies homeworkListener. Looked up in onCreateImpl and detached
     * in onDestroyImpl.
     */
    private DataHolderProvider homeworkService;
    private LoginService loginService;
    /**
     * Holds cached questions and per-category counts. Filled from ScoreTable in onViewCreatedImpl
     * and completed by ensureHomeworkCache.
     */
    private HomeworkRepository homeworkCacheService;

    private SwipeRefreshLayout refreshLayout;
    private ListView classListView;
    private ClassListAdapter classAdapter;

    /**
     * Last class list passed to updateClassData, from cache or from the network.
     */
    private ClassListBean classListData;
    /**
     * First list header. Rebuilt by showTransferClasses with one row per class whose status is 2
     * or 1.
     */
    private LinearLayout transferContainer;
    /**
     * Second list header. Holds only the red-packet card, and only while redPkgInfo reports a
     * packet.
     */
    private LinearLayout classContainer;

    /**
     * Persistent count of how many times the task card was closed. loadTaskCardIfNeeded stops
     * requesting the card once the count exceeds 1.
     */
    private static final String PREFS_TASK_CLOSE_TIMES = "prefs_task_close_count";
    private RelativeLayout bottomLayout;
    private ImageView taskIcon;
    private ImageView taskCloseButton;
    private TextView taskTitle;
    private TextView taskDesc;
    private TextView taskButton;
    /**
     * Set when the task card is closed in this fragment instance, so it is not requested again
     * before the fragment is recreated.
     */
    private boolean taskClosed;
    private View emptyView;
    /**
     * The class-transfer dialog currently shown, kept so a new dialog can replace it and
     * onDestroyImpl can dismiss it.
     */
    private Dialog dialog;

    /**
     * False while a class-list request (id 1) is in flight and true once it finishes, successfully
     * or not. loadTaskCardIfNeeded requests the task card only while this is true.
     */
    private boolean dataLoaded = false;
    private View redPkgCard;
    /**
     * Result of the last successful id 5 request. Read both when the class list is rendered and
     * when the red-packet card is clicked.
     */
    private RedPkgOpenResult redPkgInfo;

    /**
     * Reloads the class list after a login. Logout is ignored here.
     */
    LoginStateListener2 loginListener = new LoginStateListener2() {
        @Override
        public void onLogout(UserItem user) {
        }

        @Override
        public void onLogin(UserItem user) {
            // The reload is posted through HandlerUtils rather than run inside the login callback.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(1, 2, new Object[0]);
                }
            });
        }
    };

    /**
     * 处理修改问题的逻辑
     */
    private QuestionSelectionListener homeworkListener = new QuestionSelectionListener() {

        // Every selection change (select, deselect or forced change) reloads the class list with
        // the same request, so the per-class homework previews pick up the change.
        @Override
        public void onSelect(String questionId) {
            loadData(1, 2, new Object[0]);
        }

        @Override
        public void onDeselect(String questionId) {
            loadData(1, 2, new Object[0]);

        }

        @Override
        public void onSelectWithFlag(String questionId, boolean forceChange) {
            loadData(1, 2, new Object[0]);
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Maps each action registered in onViewCreatedImpl to a reload. Red-packet changes
            // restart at id 5, so the class list is rebuilt afterwards by the id 5 callbacks;
            // every other action reloads the class list directly.
            String action = intent.getAction();
            if ("com.cyvorio.teacher_homework_refresh".equals(action)) {
                loadData(1, 1, new Object[0]);
            } else if ("com.cyvorio.teacher_classgroupchange".equals(action)) {
                loadData(1, 2, new Object[0]);
            } else if ("com.cyvorio.teacher_class_transfer_changed".equals(action)) {
                loadData(1, 2, new Object[0]);
            } else if ("com.cyvorio.teacher_classinfo_changed".equals(action)) {
                // A deletion first calls popAll before the class list is reloaded.
                if (intent.getBooleanExtra("class_delete", false)) {
                    popAll();
                }
                loadData(1, 1, new Object[0]);
            } else if ("com.cyvorio.teacher_redpkg_opened".equals(action)) {
                loadData(5, 2, new Object[0]);
            }
        }
    };

    /**
     * 初始化各类service
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Looks up three services by name and attaches the two listeners. Each registration here
        // is paired with a removal in onDestroyImpl, which null-checks both services.
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        homeworkCacheService = (HomeworkRepository) getActivity()
                .getSystemService("com.knownbox.teacher_makehomework");
        homeworkService = (DataHolderProvider) getActivity().getSystemService(
                "com.cyvorio.wb_homeworkservice");
        homeworkService.getDataHolder().addListener(homeworkListener);
        loginService = (LoginService) getActivity().getSystemService(
                "com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_workbench,
                null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Right title-bar text opens class creation, and the left text gets a gold-coin icon. The
        // left text's click handler is only set later, when id 6 reports an entry.
        getUIFragmentHelper().getTitleBar().setTitle("首页");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getTitleBar().setRightText("建班", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createClassGroup();
            }
        });
        getUIFragmentHelper().getTitleBar().getTitleLeftText().setCompoundDrawablePadding(ActivityUtil.dip2px(5.0F));
        getUIFragmentHelper().getTitleBar().getTitleLeftText().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_gold_coin), null, null, null);

        // The refresh listener starts the chain at id 5, so a pull refreshes the red packet and
        // then the class list, but not the id 6 title-bar entry.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.workbench_swipe);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main_app));
        refreshLayout.setOnRefreshListener(refreshListener);
        emptyView = view.findViewById(R.id.workbench_empty);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.homework_bottom_layout);
        taskIcon = (ImageView) view.findViewById(R.id.homework_card_icon);
        taskCloseButton = (ImageView) view.findViewById(R.id.homework_card_close);
        taskTitle = (TextView) view.findViewById(R.id.homework_card_title);
        taskDesc = (TextView) view.findViewById(R.id.homework_card_desc);
        taskButton = (TextView) view.findViewById(R.id.homework_card_btn);

        // Header order matters: transfer rows are added first and appear above the red-packet
        // container, and both appear above the adapter's class rows.
        classListView = (ListView) view.findViewById(R.id.workbench_listview);
        classAdapter = new ClassListAdapter();
        transferContainer = new LinearLayout(getActivity());
        classContainer = new LinearLayout(getActivity());
        classContainer.setOrientation(LinearLayout.VERTICAL);
        classListView.addHeaderView(transferContainer);
        classListView.addHeaderView(classContainer);

        // The red-packet card is created once and reused. updateClassData detaches it with
        // removeAllViews before re-adding it, because an Android view can have only one parent.
        redPkgCard = View.inflate(getActivity(), R.layout.layout_redpkg_card, null);
        redPkgCard.setBackgroundColor(getResources().getColor(R.color.color_main_background));
        redPkgCard.setPadding(ActivityUtil.dip2px(13.0F), ActivityUtil.dip2px(18.0F), ActivityUtil.dip2px(13.0F), ActivityUtil.dip2px(5.0F));
        redPkgCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing unless the last id 5 result reported a packet. Otherwise the
                // packet id, description and total coin are passed to the open-packet screen,
                // flagged as launched from the main screen.
                if (redPkgInfo != null && redPkgInfo.hasRedPkg) {
                    EventLogger.logEvent("b_main_redpkg_card", null);
                    Bundle args = new Bundle();
                    args.putString("pkgId", redPkgInfo.pkgId);
                    args.putString("desc", redPkgInfo.desc);
                    args.putString("totalcoin", redPkgInfo.totalCoin);
                    args.putBoolean("isfrommain", true);
                    ActivityOpenRedPkgFragment fragment = (ActivityOpenRedPkgFragment) ActivityOpenRedPkgFragment.newFragment(getActivity(), ActivityOpenRedPkgFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
                    navigateTo(fragment);
                }
            }
        });
        // This local footer view is separate from the emptyView field, which
        // showVirtualUserEmptyView() and showNoClassEmptyView() fill.
        View footerView = View.inflate(getActivity(), R.layout.layout_basket_footer_empty, null);
        classListView.addFooterView(footerView);
        classListView.setAdapter(classAdapter);

        // The submit button logs an event and sends a main-tab broadcast with index 1 instead of
        // navigating itself.
        view.findViewById(R.id.workbench_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("b_main_makeout_homework", null);
                        BroadcastSender.sendMainTab(1, "");
                    }
                });

        // With a virtual token the virtual-user empty view is shown and no request chain is
        // started. Otherwise loading begins at id 6, which leads on to ids 5, 1 and 2.
        if (VirtualAnswerDialog.getInstance(getActivity())
                .isVirtualTokenEnabled()) {
            showVirtualUserEmptyView();
        } else {
            loadData(6, 2, new Object[0]);
        }

        ScoreTable scoreTable = DataBaseManager.getInstance().getTable(
                ScoreTable.class);
        // Cached questions must be added before ensureHomeworkCache runs, since it only walks what
        // the repository already holds.
        homeworkCacheService.addQuestions(scoreTable.queryAll());
        ensureHomeworkCache();

        // Registers exactly the five actions that refreshReceiver handles. The receiver is
        // unregistered in onDestroyImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_homework_refresh");
        filter.addAction("com.cyvorio.teacher_classgroupchange");
        filter.addAction("com.cyvorio.teacher_class_transfer_changed");
        filter.addAction("com.cyvorio.teacher_classinfo_changed");
        filter.addAction("com.cyvorio.teacher_redpkg_opened");
        ReceiverUtil.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Makes sure every category referenced by a cached question has a count entry in the
     * repository. Existing entries are left untouched. Questions without a category are skipped.
     */
    private void ensureHomeworkCache() {
        List<QuestionItem> questionItems = homeworkCacheService
                .getQuestions();
        // An empty or missing question list leaves the repository unchanged.
        if (questionItems == null || questionItems.size() <= 0) {
            return;
        }
        for (int i = 0; i < questionItems.size(); i++) {
            QuestionItem questionItem = questionItems.get(i);
            if (questionItem.hasCategory) {
                String categoryid = questionItem.categoryId;
                QuestionCategoryCount categoryCount = homeworkCacheService
                        .getHomeworkInfo(categoryid);
                // Several questions sharing one category create only one entry, since the second
                // lookup finds the entry the first one stored.
                if (categoryCount == null) {
                    categoryCount = new QuestionCategoryCount();
                    categoryCount.categoryId = categoryid;
                    homeworkCacheService.putHomeworkInfo(categoryid,
                            categoryCount);
                }
            }
        }
    }

    /**
     * Fills the shared empty view for a virtual user. The button sends the virtual tip broadcast
     * instead of opening any screen. Does nothing if the empty view was not found.
     */
    private void showVirtualUserEmptyView() {
        if (emptyView != null) {
            Button button = (Button) emptyView
                    .findViewById(R.id.empty_button);
            ImageView image = (ImageView) emptyView
                    .findViewById(R.id.emtpy_image);
            TextView hint = (TextView) emptyView.findViewById(R.id.empty_hint);
            TextView hint2 = (TextView) emptyView
                    .findViewById(R.id.empty_hint2);
            button.setText("免注册登录");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BroadcastSender.sendVirtualTip();
                }
            });
            hint.setText("各类考卷真题、教材同步题库");
            hint2.setText("轻松出题、高效批改");
            image.setImageResource(R.drawable.icon_empty_nodata);
            hint2.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the same empty view for a user with no classes. Its button runs createClassGroup,
     * which also handles the virtual-token case.
     */
    private void showNoClassEmptyView() {
        if (emptyView != null) {
            Button button = (Button) emptyView
                    .findViewById(R.id.empty_button);
            ImageView image = (ImageView) emptyView
                    .findViewById(R.id.emtpy_image);
            TextView hint = (TextView) emptyView.findViewById(R.id.empty_hint);
            TextView hint2 = (TextView) emptyView
                    .findViewById(R.id.empty_hint2);
            button.setText("创建班群");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createClassGroup();
                }
            });
            hint.setText("建班群 邀学生 留作业");
            hint2.setText("作业盒子用起来");
            image.setImageResource(R.drawable.icon_empty_nodata);
            hint2.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the server list by status. Status 0 rows go to the adapter; status 2 and status 1
     * rows go to the transfer header. Any other status is not displayed, but it still reaches
     * ClassInfoManager and still counts for the empty check.
     */
    private void updateClassData(ClassListBean result) {
        List<ClassInfoItem> list = new ArrayList<ClassInfoItem>();
        List<ClassInfoItem> tranferList = new ArrayList<ClassInfoItem>();
        // First pass collects status-2 rows; a second pass appends status-1 rows, so all status-2
        // rows come first. Example: statuses [1, 2, 0, 2] give transfer rows [2, 2, 1] and adapter
        // rows [0].
        for (int i = 0; i < result.classInfoList.size(); i++) {
            ClassInfoItem classInfoItem = result.classInfoList.get(i);
            if (classInfoItem.status == 2) {
                tranferList.add(classInfoItem);
            }
            if (classInfoItem.status == 0) {
                list.add(classInfoItem);
            }
        }

        for (int i = 0; i < result.classInfoList.size(); i++) {
            ClassInfoItem classInfoItem = result.classInfoList.get(i);
            if (classInfoItem.status == 1) {
                tranferList.add(classInfoItem);
            }
        }

        if (classAdapter != null) {
            classAdapter.setItems(list);
        }
        ((ClassInfoManager) getService("com.cyvorio.wb_updateclasses")).setClassInfos(result.classInfoList);
        // The full list, not the filtered one, is stored here and was just handed to
        // ClassInfoManager.
        classListData = result;
        showTransferClasses(tranferList);

        // The empty view appears only when the server returned no classes at all. If every class
        // is in transfer, the empty view stays hidden and only transfer rows show.
        if (result.classInfoList.size() == 0) {
            showNoClassEmptyView();
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // Clearing first keeps the single red-packet card from being added twice. The card returns
        // only while the stored result has a packet, so a later result without one removes it.
        classContainer.removeAllViews();
        if (redPkgInfo != null && redPkgInfo.hasRedPkg) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            classContainer.addView(redPkgCard, params);
        }
    }

    /**
     * Rebuilds the transfer header from scratch each time. An empty or null list leaves the header
     * with no rows.
     */
    private void showTransferClasses(List<ClassInfoItem> transferList) {
        if (transferContainer == null) {
            return;
        }
        transferContainer.removeAllViews();
        if (transferList == null || transferList.size() == 0) {
            return;
        }

        transferContainer.setOrientation(LinearLayout.VERTICAL);
        // Each row shows code, name, avatar and a status label. Clicking it goes through
        // onClassItemClick, which opens the transfer dialog for status 2 and the transfer-process
        // screen for status 1.
        for (int index = 0; index < transferList.size(); index++) {
            final ClassInfoItem classItem = transferList.get(index);
            RelativeLayout item = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_workbench_transter_class, null);
            TextView codeText = (TextView) item.findViewById(R.id.workbench_item_header_code);
            TextView nameText = (TextView) item.findViewById(R.id.workbench_item_header_name);
            ImageView headImage = (ImageView) item.findViewById(R.id.workbench_item_header_head);
            TextView statusLabel = (TextView) item.findViewById(R.id.workbench_item_transferstatus);
            codeText.setText("班群号:" + classItem.classCode);
            nameText.setText(classItem.className);
            ImageLoader.getInstance().displayImage(classItem.avatarUrl, headImage,
                    R.drawable.icon_transferclas_default,
                    new DefaultImageOptions());
            // Only statuses 2 and 1 get a label; updateClassData sends no other status here.
            if (classItem.status == 2) {
                statusLabel.setText("待接收 >");
            } else if (classItem.status == 1) {
                statusLabel.setText("转移中 >");
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClassItemClick(classItem);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ActivityUtil.dip2px(17.0F);
            params.rightMargin = ActivityUtil.dip2px(17.0F);
            params.topMargin = ActivityUtil.dip2px(13.0F);
            transferContainer.addView(item, params);
        }
    }

    /**
     * Each time the screen becomes visible, the task-card check runs 150 ms later on the handler.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTaskCardIfNeeded();
                }
            }, 150);
        }
    }

    /**
     * Requests the task card (id 2) only if all of these hold: the card was closed at most once
     * across sessions, it was not closed in this instance, there is no virtual token, and the
     * class list has finished loading. Example: after the second close the stored count is 2 and
     * no further request is made.
     */
    private void loadTaskCardIfNeeded() {
        if (PreferenceUtils.getInt(PREFS_TASK_CLOSE_TIMES) <= 1 && !taskClosed && !VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            if (dataLoaded) {
                loadData(2, 2, new Object[0]);
            }
        }
    }

    /**
     * A missing result, missing card info or empty title hides the card. The description row
     * collapses when empty.
     */
    private void showTaskCard(TaskCardData result) {
        if (result == null || result.cardInfo == null || TextUtils.isEmpty(result.cardInfo.title)) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        final TaskCardData taskCard = result;
        bottomLayout.setVisibility(View.VISIBLE);
        taskTitle.setText(taskCard.cardInfo.title);
        if (!TextUtils.isEmpty(taskCard.cardInfo.desc)) {
            taskDesc.setVisibility(View.VISIBLE);
            taskDesc.setText(taskCard.cardInfo.desc);
        } else {
            taskDesc.setVisibility(View.GONE);
        }
        // The card's url is saved in preferences each time a card is shown.
        PreferenceUtils.putString("new_task_url", taskCard.cardInfo.url);
        // The icon is only replaced when an image url is given; otherwise the view keeps its
        // current image.
        if (!TextUtils.isEmpty(taskCard.cardInfo.imageUrl)) {
            ImageLoader.getInstance().displayImage(taskCard.cardInfo.imageUrl, taskIcon, R.drawable.icon_card_task);
        }
        taskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("b_main_click_new_task", null);
                Bundle arguments = new Bundle();
                arguments.putString("url", taskCard.cardInfo.url);
                ActivityWebViewFragment webViewFragment = (ActivityWebViewFragment) ActivityWebViewFragment.newFragment(getActivity(),
                        ActivityWebViewFragment.class, arguments);
                navigateTo(webViewFragment);
            }
        });
        // Closing hides the card, blocks further requests in this instance and increments the
        // persistent close count. Example: the count goes 0 → 1, which still allows the card in a
        // later session; 1 → 2 stops it.
        taskCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("b_main_close_new_task", null);
                bottomLayout.setVisibility(View.GONE);
                taskClosed = true;
                PreferenceUtils.putInt(PREFS_TASK_CLOSE_TIMES, PreferenceUtils.getInt(PREFS_TASK_CLOSE_TIMES, 0) + 1);
            }
        });
    }

    /**
     * Virtual users only get the tip broadcast. Other users are sent to class creation with type
     * 1.
     */
    private void createClassGroup() {
        if (VirtualAnswerDialog.getInstance(getActivity())
                .isVirtualTokenEnabled()) {
            BroadcastSender.sendVirtualTip();
            return;
        }
        EventLogger.logEvent("b_main_create_classgroup", null);
        Bundle args = new Bundle();
        args.putInt("type", 1);
        AddGradeClassFragment fragment = (AddGradeClassFragment) Fragment
                .instantiate(getActivity(),
                        AddGradeClassFragment.class.getName(), args);
        navigateTo(fragment);
    }

    /**
     * Id 1 starts the swipe spinner and clears dataLoaded until the list request finishes. Id 4
     * shows the full loading view. Other ids show no progress.
     */
    @Override
    public void onPreAction(int id, int requestType) {
        if (id == 1) {
            refreshLayout.setRefreshing(true);
            dataLoaded = false;
        } else if (id == 4) {
            getUIFragmentHelper().getLoadingView().showLoading();
        }
    }

    /**
     * Only the class list (id 1) has a cached request, built from the same url as the network
     * call. Its result arrives through onGetCache.
     */
    @Override
    public DataRequest getCacheRequest(int id, int requestType, Object... objects) {
        if (id == 1) {
            String url = ApiUrls.getClassListUrl(LoginUserHelper
                    .getToken());
            return new DataRequest(url, new ClassListBean());
        } else {
            return super.getCacheRequest(id, requestType, objects);
        }
    }

    /**
     * Runs the request for each id and returns its parsed result to onGet or onFail. Ids 2, 5 and
     * 6 are plain GETs. Id 1 also calls the base implementation first.
     */
    @Override
    public BaseResult onProcess(int id, int requestType, Object... objects) {
        if (id == 1) {
            super.onProcess(id, requestType, objects);
            String url = ApiUrls.getClassListUrl(LoginUserHelper
                    .getToken());
            return new ApiRequest<ClassListBean>().get(url,
                    new ClassListBean(), -1L);
        } else if (id == 2) {
            String url = ApiUrls.getSwitchInfoUrl(LoginUserHelper
                    .getToken());
            return new ApiRequest<TaskCardData>().get(url, new TaskCardData());
        } else if (id == 4) {
            String url = ApiUrls.getTransferClassUrl(LoginUserHelper
                    .getToken());
            // Id 4 expects four string arguments in this order: target teacher id, class id,
            // status, and the is_my_class flag. respondToTransfer supplies them.
            JSONObject object = new JSONObject();
            try {
                object.put("to_teacher_id", (String) objects[0]);
                object.put("class_id", (String) objects[1]);
                object.put("status", (String) objects[2]);
                object.put("is_my_class", (String) objects[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(object.toString())) {
                return new ApiRequest<BaseResult>().post(url, object.toString(),
                        new BaseResult());
            }
            return null;
        } else if (id == 5) {
            String url = ApiUrls.getRedPkgPreListUrl(LoginUserHelper.getToken());
            return new ApiRequest<RedPkgOpenResult>().get(url, new RedPkgOpenResult());
        } else if (id == 6) {
            String url = ApiUrls.getTeacherGlobalInfoUrl(LoginUserHelper.getToken());
            return new ApiRequest<EarnGoldInfo>().get(url, new EarnGoldInfo());
        }
        return super.onProcess(id, requestType, objects);
    }

    /**
     * Cached class lists are rendered through the same updateClassData path as network results, so
     * the list can appear before the network reply.
     */
    @Override
    public void onGetCache(int id, int requestType, BaseResult result) {
        super.onGetCache(id, requestType, result);
        if (id == 1) {
            updateClassData((ClassListBean) result);
        }
    }

    @Override
    public void onGet(int id, int requestType, BaseResult result,
                                   Object... objects) {
        // Stops the spinner and marks the list loaded before rendering, so the task-card check
        // that follows can fire id 2.
        if (id == 1) {
            super.onGet(id, requestType, result, objects);
            refreshLayout.setRefreshing(false);
            dataLoaded = true;
            updateClassData((ClassListBean) result);
            loadTaskCardIfNeeded();
        } else if (id == 2) {
            TaskCardData card = (TaskCardData) result;
            showTaskCard(card);
        } else if (id == 4) {
            // After a transfer response succeeds, a toast is shown and the class list is reloaded
            // so the class moves out of the transfer header.
            super.onGet(id, requestType, result, objects);
            ToastUtils.postShortToast(BaseApp.getAppContext(), "操作成功");
            loadData(1, 2, new Object[0]);
        } else if (id == 5) {
            super.onGet(id, requestType, result, objects);

            // The result is stored before id 1 is requested, so the coming updateClassData sees
            // the new red-packet state.
            redPkgInfo = (RedPkgOpenResult) result;
            loadData(1, 2, new Object[0]);
        } else if (id == 6) {
            // The left title-bar entry is set only when the result reports one. Id 5 follows
            // either way, keeping the chain going.
            super.onGet(id, requestType, result, objects);
            EarnGoldInfo goldInfo = (EarnGoldInfo) result;
            if (goldInfo.hasEntry) {
                getUIFragmentHelper().getTitleBar().setLeftText("赚金币", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger.logEvent("b_earn_gold_entry", null);
                        navigateTo(BaseUIFragment.newFragment(getActivity(), MainEarngoldFragment.class, null));
                    }
                });
            }
            loadData(5, 2, new Object[0]);
        }
    }

    /**
     * Failures keep the chain moving: a failed id 6 still loads id 5, and a failed id 5 still
     * loads the class list. Failures of ids 2 and 4 only reach the base handler.
     */
    @Override
    public void onFail(int id, int requestType, BaseResult result,
                                Object... objects) {
        super.onFail(id, requestType, result, objects);
        if (id == 1) {
            refreshLayout.setRefreshing(false);
            // dataLoaded is still false at this call (cleared in onPreAction), so no task card is
            // requested here. It becomes true on the next line, and a later visibility change can
            // then request it.
            loadTaskCardIfNeeded();
            dataLoaded = true;
        } else if (id == 5) {
            loadData(1, 2, new Object[0]);
        } else if (id == 6) {
            loadData(5, 2, new Object[0]);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Closes the transfer dialog, unregisters the broadcast receiver and detaches both
        // listeners attached in onCreateImpl.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ReceiverUtil.unregisterReceiver(refreshReceiver);
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
        if (homeworkService != null) {
            homeworkService.getDataHolder().removeListener(homeworkListener);
        }
    }

    /**
     * Routes a class tap by status. 1 opens the transfer-process screen with the teacher info. 0
     * opens the class detail. 2 opens the accept/reject dialog. Any other status does nothing.
     */
    private void onClassItemClick(final ClassInfoItem classItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", classItem);
        if (classItem.status == 1) {
            bundle.putSerializable("teacherInfo", classItem.teacherInfo);
            ClassTransferProcessFragment fragment = (ClassTransferProcessFragment) Fragment
                    .instantiate(getActivity(),
                            ClassTransferProcessFragment.class.getName(),
                            bundle);
            navigateTo(fragment);
        } else if (classItem.status == 0) {
            EventLogger.logEvent("b_main_to_class_info", null);
            MainClassFragment fragment = (MainClassFragment) MainClassFragment.newFragment(getActivity(), MainClassFragment.class, bundle);
            navigateTo(fragment);
        } else if (classItem.status == 2) {
            showTransferDialog(classItem);
        }
    }

    /**
     * Any dialog already showing is dismissed before the field is replaced, so only one transfer
     * dialog is tracked at a time.
     */
    private void showTransferDialog(final ClassInfoItem item) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The message and title combine the sending teacher's name, the grade name from gradeType
        // and the class name. This requires teacherInfo to be present on the item.
        String message = item.teacherInfo.teacherName + "老师将"
                + QuestionTypes.getGradeName(item.gradeType) + item.className
                + "转交于您，确认接收后开始和学生们一起使用作业盒子吧！";
        String title = QuestionTypes.getGradeName(item.gradeType)
                + item.className + "转交";
        dialog = DialogHelper2.createConfirmDialog(getActivity(),
                title, "接收", "拒绝", message,
                R.drawable.icon_class_transfer_tip, new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int which) {
                        // 0 is the accept button, 1 the reject button
                        if (which == 0) {
                            respondToTransfer(item, "1");
                        } else if (which == 1) {
                            respondToTransfer(item, "0");
                        }
                        // Dismisses through the field, which holds this dialog, after the response
                        // request has been queued.
                        MainWorkbenchFragment.this.dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 接收转交的班级
     *
     * @param classItem
     * @param status 1为接收，0为拒绝
     */
    private void respondToTransfer(final ClassInfoItem classItem,
                                   final String status) {
        // The final "0" fills the is_my_class slot of the id 4 request. The result arrives in
        // onGet or onFail with id 4.
        loadData(4, 2, classItem.teacherInfo.teacherId,
                classItem.classId, status, "0");
    }

    /**
     * Opens the full homework list for one class. Reached from a class row's footer.
     */
    private void openClassHomework(final ClassInfoItem classInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", classInfo);
        MainHomeworkFragment fragment = (MainHomeworkFragment) MainHomeworkFragment
                .newFragment(getActivity(), MainHomeworkFragment.class,
                        bundle);
        navigateTo(fragment);
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById calls.
     */
    class ClassItemHolder {
        TextView codeText;
        TextView nameText;
        TextView infoText;
        TextView data1Text;
        TextView data2Text;
        TextView name1Text;
        TextView name2Text;
        TextView totalText;
        TextView totalNameText;
        TextView data1PercentText;
        TextView data2PercentText;

        View footerView;
        TextView footerText;

        View headerView;

        AccuracListView homeworkList;
        ImageView headImage;
        RoundedImageView headBg;
    }

    /**
     * Adapter for status-0 classes only. Each row shows header statistics plus an embedded list of
     * the class's homeworks.
     */
    class ClassListAdapter extends BaseAdapter {
        public List<ClassInfoItem> items = new ArrayList<ClassInfoItem>();

        /**
         * Stores the given list reference rather than a copy, then refreshes the list view.
         */
        public void setItems(List<ClassInfoItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, since rows have no stable identifier of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ClassItemHolder holder;
            // Views are looked up only when a new row is inflated; recycled rows reuse the holder
            // stored in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_workbench_class_item, null);
                holder = new ClassItemHolder();
                holder.homeworkList = (AccuracListView) convertView
                        .findViewById(R.id.workbench_listview);
                holder.footerView = convertView
                        .findViewById(R.id.workbench_item_footer);
                holder.headerView = convertView
                        .findViewById(R.id.workbench_item_header);
                holder.codeText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_code);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_name);
                holder.infoText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_info);
                holder.data1Text = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_data_1);
                holder.data2Text = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_data_2);
                holder.name1Text = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_name_1);
                holder.name2Text = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_name_2);
                holder.totalText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_total);
                holder.totalNameText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_total_name);
                holder.data1PercentText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_data_1_per);
                holder.data2PercentText = (TextView) convertView
                        .findViewById(R.id.workbench_item_header_static_data_2_per);
                holder.footerText = (TextView) convertView
                        .findViewById(R.id.workbench_item_footer_text);
                holder.headImage = (ImageView) convertView
                        .findViewById(R.id.workbench_item_header_head);
                holder.headBg = (RoundedImageView) convertView
                        .findViewById(R.id.item_head_bg);
                convertView.setTag(holder);
            } else {
                holder = (ClassItemHolder) convertView.getTag();
            }
            final ClassInfoItem item = (ClassInfoItem) getItem(position);

            holder.codeText.setText("班群号:" + item.classCode);

            holder.nameText.setText(item.className);
            // The load listener also fills the background image with the same bitmap, falling back
            // to a default drawable when loading yields none.
            ImageLoader.getInstance().displayImage(item.avatarUrl, holder.headImage,
                    R.drawable.icon_class_item_default_head,
                    new DefaultImageOptions(Color.WHITE, 1.0F),
                    new ImageLoader.ImageLoadListener() {
                        @Override
                        public void onLoadComplete(String url, Bitmap bitmap, Object options) {
                            if (bitmap != null) {
                                holder.headBg.setImageBitmap(bitmap);
                            } else {
                                holder.headBg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_default_bg));
                            }
                        }
                    });

            // Expects at least three statistics. Entries 0 and 2 are fractions shown as whole
            // percentages; entry 1 is a total. An empty value shows "--", and for the percentages
            // also hides the percent sign.
            List<NameValuePair> statistics = item.statistics;
            if (TextUtils.isEmpty(statistics.get(0).getValue())) {
                holder.data1Text.setText("--");
                holder.data1PercentText.setVisibility(View.GONE);
            } else {
                holder.data1PercentText.setVisibility(View.VISIBLE);
                // The fraction is scaled by 100 and truncated, not rounded: "0.856" becomes 85.
                holder.data1Text.setText(""
                        + (int) (Float.parseFloat(statistics.get(0).getValue()) * 100));
            }
            if (TextUtils.isEmpty(statistics.get(2).getValue())) {
                holder.data2Text.setText("--");
                holder.data2PercentText.setVisibility(View.GONE);
            } else {
                holder.data2PercentText.setVisibility(View.VISIBLE);
                holder.data2Text.setText(""
                        + (int) (Float.parseFloat(statistics.get(2).getValue()) * 100));
            }
            holder.name1Text.setText(statistics.get(0).getName());
            holder.name2Text.setText(statistics.get(2).getName());

            holder.totalNameText.setText(statistics.get(1).getName());
            if (TextUtils.isEmpty(statistics.get(1).getValue())) {
                holder.totalText.setText("--");
            } else {
                // Totals above 10000 go through EmailValidator.formatLargeNumber; exactly 10000 or
                // less is shown as the raw string.
                int total = Integer.parseInt(statistics.get(1).getValue());
                if (total > 10000) {
                    holder.totalText.setText(EmailValidator.formatLargeNumber(total));
                } else {
                    holder.totalText.setText(statistics.get(1).getValue());
                }
            }

            // The footer adds the unpublished count only when it is non-zero.
            if (item.unpublishedCount != 0) {
                holder.footerText.setText("全部作业(待发布"
                        + item.unpublishedCount + ")");
            } else {
                holder.footerText.setText("全部作业");
            }

            // A new homework adapter is created on every getView, including for recycled rows. Its
            // click listener opens homeworks through openHomework.
            final WorkbenchHomeworkAdapter homeworkAdapter = new WorkbenchHomeworkAdapter(getActivity());
            homeworkAdapter.setFragment(MainWorkbenchFragment.this);
            homeworkAdapter.setShowYearMonth(false);
            holder.homeworkList.setAdapter(homeworkAdapter);
            holder.homeworkList
                    .setOnItemClickListener(new ListView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            HomeworkItem item = homeworkAdapter
                                    .getItem(position);
                            openHomework(item);
                        }
                    });

            holder.headerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClassItemClick(item);
                }
            });
            holder.footerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("b_main_all_homework", null);
                    openClassHomework(item);
                }
            });
            // the last class shows a virtual sample homework when it has fewer than two homeworks
            if (position == getCount() - 1 && item.homeworks.size() < 2) {
                // The real homeworks are copied into a new list before the sample is appended, so
                // item.homeworks is not modified. Example: a last class with one homework shows
                // two rows.
                List<HomeworkItem> homeworks = new ArrayList<HomeworkItem>();
                homeworks.addAll(item.homeworks);
                homeworks.add(buildVirtualHomework());
                homeworkAdapter.setItems(homeworks);
            } else {
                homeworkAdapter.setItems(item.homeworks);
            }
            // Only non-last classes with no homework hide their embedded list. The last class
            // always shows its list, since it then holds at least the virtual sample.
            if (position != getCount() - 1 && item.homeworks.size() == 0) {
                holder.homeworkList.setVisibility(View.GONE);
            } else {
                holder.homeworkList.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Builds a fresh virtual sample each call with fixed display values. The isVirtual flag is
     * what openHomework and the event logging check.
     */
    private HomeworkItem buildVirtualHomework() {
        HomeworkItem item = new HomeworkItem();
        item.isVirtual = true;
        item.title = "虚拟体验作业";
        item.startTime = 1467270000L;
        item.subjectCode = "8";
        item.versionName = "布克体验版";
        item.questionCount = "20";
        item.stage = 5;
        item.enabled = true;
        item.endTime = 1483081200L;
        return item;
    }

    /**
     * A null item shows an error toast and a hidden item is ignored silently. Otherwise the item
     * is passed to the overview screen, and any exception along the way is printed and swallowed.
     */
    private void openHomework(HomeworkItem homeworkItem) {
        try {
            if (homeworkItem == null) {
                ToastUtils.postShortToast(getActivity(), "数据异常");
                return;
            }
            if (homeworkItem.hidden) {
                return;
            }
            if (homeworkItem.isVirtual) {
                EventLogger.logEvent("b_main_virtual_homework", null);
            } else {
                EventLogger.logEvent("b_main_homework_item", null);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("homeworkItem", homeworkItem);
            // The virtual flag is written to preferences before navigation, so the stored value
            // always matches the homework just opened.
            PreferenceUtils.putBoolean(PREFS_VIRTUAL_HOMEWORK,
                    homeworkItem.isVirtual);
            HomeworkOverviewFragment fragment = (HomeworkOverviewFragment) Fragment
                    .instantiate(getActivity(),
                            HomeworkOverviewFragment.class.getName(),
                            bundle);
            navigateTo(fragment);
            if (homeworkItem.isVirtual) {
                EventLogger.logEvent("b_virtual_homework_test_correct", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pull-to-refresh restarts at id 5 rather than id 1; the id 5 callbacks then reload the
     * class list.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(5, 1, new Object[0]);
        }
    };
}
