/*
 * Shows one class's homework list in one of two modes picked by the "type" argument: assigned
 * homework (TYPE_2_QUESTION), paged ten at a time by order id, or scheduled timer homework
 * (TYPE_2_TIMER), fetched as one list. Each list or delete action starts through loadData with one
 * of the action codes TYPE_REFRESH, TYPE_DELETE or TYPE_DEL_TIMER_WORK. The overridden hooks
 * onPreAction, getCacheRequest, onProcess, onGet and onFail each switch on that code.
 * Pull-to-refresh, reaching the list end, login, two broadcasts and the shared homework data
 * holder all feed back into loadData or straight into the adapter. lastPageLoaded stops paging
 * once a short page arrives, and deletes carry their id from onProcess to onGet through
 * pendingHomeworkId.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkPageResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.adapter.WorkbenchHomeworkAdapter;
import com.cyvorio.teacher.modules.homework.correct2.DataHolderProvider;
import com.cyvorio.teacher.modules.homework.correct2.QuestionSelectionListener;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener2;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Values of the "type" argument: TYPE_2_QUESTION lists assigned homework, TYPE_2_TIMER lists
     * scheduled (crontab) homework, and the choice changes the URL, the result field shown and the
     * empty-state title.
     */
    private static final int TYPE_2_QUESTION = 1;
    private static final int TYPE_2_TIMER = 2;

    /**
     * Mode codes passed alongside an action: MODE_REFRESH rebuilds the list from the start,
     * MODE_LOAD_MORE appends the next page; the delete actions are also started with
     * MODE_LOAD_MORE.
     */
    private static int MODE_REFRESH = 2;
    private static int MODE_LOAD_MORE = 3;

    private int type;
    private ClassInfoItem classInfo;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private WorkbenchHomeworkAdapter adapter;
    /**
     * Set in onGet when a page returns fewer than ten homeworks; loadData then ignores further
     * load-more calls until a refresh clears it.
     */
    private boolean lastPageLoaded = false;
    private ClassInfoManager classService;
    private LoginService loginService;
    /**
     * Holds the one long-click action menu that may be open; it is dismissed before a new one is
     * made and when the fragment is destroyed.
     */
    private Dialog actionDialog;
    /**
     * Shared homework data holder taken from the activity; this fragment both listens on it and
     * reports deletions to it.
     */
    private DataHolderProvider homeworkService;
    /**
     * Id of the row a delete request is for, written in onProcess from the request argument and
     * read back in onGet: a homework id for TYPE_DELETE, a crontab id for TYPE_DEL_TIMER_WORK.
     */
    private String pendingHomeworkId = "";

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setAnimationType(1);
        // Mode and class come from the fragment arguments; classInfo has to be non-null because
        // every list URL reads its classId.
        type = getArguments().getInt("type");
        classInfo = getArguments().getParcelable("class");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // The three services are looked up by name on the host activity, so that activity has to
        // answer all three names for the casts and listener calls below.
        homeworkService = (DataHolderProvider) getActivity().getSystemService("com.cyvorio.wb_homeworkservice");
        // Listeners added here are removed in onDestroyImpl; keep the two in step so the holder
        // and login observer stop calling back into a destroyed fragment.
        homeworkService.getDataHolder().addListener(homeworkListener);

        classService = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getLoginObserver().addListener(classGroupListener);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.homework_refreshlayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main_app));
        listView = (LoadMoreListView) view.findViewById(R.id.homework_list);
        adapter = new WorkbenchHomeworkAdapter(getActivity());
        adapter.setFragment(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView.setOnLastItemVisibleListener(loadMoreListener);

        // First page is requested only after the adapter and all list listeners are wired up.
        loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);

        // Two broadcasts trigger reloads; the receiver is unregistered again in onDestroyImpl.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_homework_refresh");
        filter.addAction("com.cyvorio.teacher_classgroupchange");
        ReceiverUtil.registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Closing an open menu here keeps the dialog from outliving the fragment.
        if (actionDialog != null && actionDialog.isShowing()) {
            actionDialog.dismiss();
        }
        if (homeworkService != null) {
            homeworkService.getDataHolder().removeListener(homeworkListener);
        }
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(classGroupListener);
        }
        ReceiverUtil.unregisterReceiver(refreshReceiver);
    }

    /**
     * Reloads the list whenever a user logs in; logout needs no action here.
     */
    LoginStateListener2 classGroupListener = new LoginStateListener2() {
        @Override
        public void onLogout(UserItem user) {
        }

        @Override
        public void onLogin(UserItem user) {
            // The reload is posted through HandlerUtils instead of running inside the login
            // callback itself.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);
                }
            });
        }
    };

    @Override
    public void loadData(int index, int mode, Object... ids) {
        switch (index) {
            // No further load-more once the last page has arrived; any other refresh resets the
            // flag.
            case TYPE_REFRESH:
                // no further load-more once the last page has arrived
                if (mode != MODE_LOAD_MORE || !lastPageLoaded) {
                    lastPageLoaded = false;
                } else {
                    return;
                }
            // TYPE_REFRESH falls through to here on purpose once it passes the gate; the delete
            // actions come straight here.
            default:
                super.loadData(index, mode, ids);
        }
    }

    @Override
    public void onPreAction(int type, int mode) {
        switch (type) {
            case TYPE_REFRESH:
                if (mode == MODE_LOAD_MORE) {
                    listView.setMakeWorkViewVisible(false);
                } else {
                    if (!refreshLayout.isRefreshing()) {
                        getUIFragmentHelper().getLoadingStateView().showLoading();
                    }
                }
                break;
            case TYPE_DELETE:
            case TYPE_DEL_TIMER_WORK:
                getUIFragmentHelper().getLoadingStateView().showLoadingDialog();
                break;
        }
    }

    @Override
    public void onRequestFinished(int type, int mode, BaseResult result) {
        super.onRequestFinished(type, mode, result);
        if (type == TYPE_REFRESH && adapter.getCount() <= 0) {
            HomeworkPageResult homeworkListResult = (HomeworkPageResult) result;
            if (homeworkListResult == null || homeworkListResult.homeworks == null) {
                return;
            }
            if (mode == MODE_LOAD_MORE) {
                if (adapter.getCount() > 0) {
                    if (null != homeworkListResult.homeworks && !homeworkListResult.homeworks.isEmpty()) {
                        adapter.addItems(homeworkListResult.homeworks);
                    }
                } else {
                    adapter.setItems(homeworkListResult.homeworks);
                }
            } else {
                if (this.type == TYPE_2_QUESTION) {
                    if (homeworkListResult == null || homeworkListResult.topHomeworks == null || homeworkListResult.topHomeworks
                            .isEmpty()) {
                        adapter.setItems(homeworkListResult.homeworks);
                    } else {
                        adapter.setItems(homeworkListResult.topHomeworks);
                        adapter.addItems(homeworkListResult.homeworks);
                    }
                } else {
                    adapter.setItems(homeworkListResult.timerHomeworks);
                }
            }
            if (homeworkListResult.homeworks.size() < 10) {
                listView.setMakeWorkViewVisible(true);
            } else {
                listView.setMakeWorkViewVisible(false);
            }
        }

    }

    @Override
    public DataRequest getCacheRequest(int type, int mode, Object... items) {
        if (type == TYPE_REFRESH) {
            String lastOrderId;
            if (mode == MODE_LOAD_MORE && adapter != null && adapter.getCount() > 0) {
                lastOrderId = String.valueOf(adapter.getItem(adapter.getCount() - 1).orderId);
            } else {
                lastOrderId = "0";
            }
            String url = ApiUrls.getHomeworkListUrl(LoginUserHelper.getToken(), 10, this.type == TYPE_2_QUESTION ? 0 : 1, lastOrderId,
                    classInfo.classId);
            DataRequest request = new DataRequest(url, new HomeworkPageResult());
            return request;
        }
        return super.getCacheRequest(type, mode, items);
    }

    @Override
    public void onGet(int requestId, int resultType, BaseResult result) {
        super.onGet(requestId, resultType, result);
        if (requestId == TYPE_REFRESH) {
            HomeworkPageResult homeworkList = (HomeworkPageResult) result;
            if (homeworkList != null && homeworkList.homeworks != null) {
                if (resultType == MODE_LOAD_MORE) {
                    // In question mode load-more drops the current last row before appending; this
                    // pairs with onProcess, which keys the next page from the second-to-last row's
                    // orderId rather than the last one.
                    if (type == TYPE_2_QUESTION) {
                        if (homeworkList.homeworks == null) {
                            homeworkList.homeworks = new ArrayList<HomeworkItem>();
                        } else {
                            if (adapter.getCount() > 0) {
                                adapter.getItems().remove(adapter.getCount() - 1);
                            }
                        }
                    }
                    // If dropping the last row left the adapter empty, the page replaces the list
                    // instead of being appended; an empty page leaves existing rows as they are.
                    if (adapter.getCount() > 0) {
                        if (null != homeworkList.homeworks && !homeworkList.homeworks.isEmpty()) {
                            adapter.addItems(homeworkList.homeworks);
                        }
                    } else {
                        adapter.setItems(homeworkList.homeworks);
                    }
                } else {
                    // Refresh: question mode shows topHomeworks ahead of homeworks when any exist;
                    // timer mode shows only timerHomeworks.
                    if (this.type == TYPE_2_QUESTION) {
                        if (homeworkList == null || homeworkList.topHomeworks == null || homeworkList.topHomeworks.isEmpty()) {
                            adapter.setItems(homeworkList.homeworks);
                        } else {
                            adapter.setItems(homeworkList.topHomeworks);
                            adapter.addItems(homeworkList.homeworks);
                        }
                    } else {
                        adapter.setItems(homeworkList.timerHomeworks);
                    }
                }
                // The page-size test reads homeworks.size() in both modes. Example: 10 items keeps
                // paging on, 9 items sets lastPageLoaded and shows the footer view.
                if (homeworkList.homeworks.size() < 10) {
                    lastPageLoaded = true;
                    listView.setMakeWorkViewVisible(true);
                } else {
                    listView.setMakeWorkViewVisible(false);
                }
                // showEmptyView only switches to the empty state when no rows are left.
                if (adapter.getCount() == 0) {
                    showEmptyView(true);
                }
            } else {
                // No usable list came back, so only existing rows during a load-more are kept on
                // screen.
                if (adapter.getCount() > 0) {
                    if (resultType == MODE_REFRESH) {
                        adapter.setItems((List<HomeworkItem>) null);
                        showEmptyView(true);
                    } else {
                        showContent();
                    }
                } else {
                    adapter.setItems((List<HomeworkItem>) null);
                    showEmptyView(true);
                }
            }
            // Both paths end by stopping the swipe spinner and showing the loading footer again.
            refreshLayout.setRefreshing(false);
            listView.setLoadingFootVisible(true);
        } else if (requestId == TYPE_DELETE) {
            // This branch does not touch the adapter; it only passes the deleted homework id to
            // the shared data holder that homeworkListener listens on.
            homeworkService.getDataHolder().notifyDeleted(pendingHomeworkId);
        } else if (requestId == TYPE_DEL_TIMER_WORK) {
            // Timer deletes are matched by crontab id in removePendingHomework.
            removePendingHomework();
        }
    }

    /**
     * Shows content when rows exist, also stopping the spinner; otherwise the empty state. In
     * timer mode the title depends on isEmptyResult, true for an empty result from onGet and false
     * after a failed load from onFail; question mode uses one title either way.
     */
    private void showEmptyView(boolean isEmptyResult) {
        if (adapter.getCount() > 0) {
            refreshLayout.setRefreshing(false);
            showContent();
        } else {
            if (type == TYPE_2_QUESTION) {
                getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_noquestink, "暂未布置作业");
            } else {
                String title = isEmptyResult ? "暂无未发布作业" : "没有获取到待批作业";
                getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.icon_empty_noquestink, title, null);
            }
        }
    }

    @Override
    public void onFail(int requestId, int resultType, BaseResult result) {
        switch (requestId) {
            case TYPE_REFRESH:
                refreshLayout.setRefreshing(false);
                showEmptyView(false);
                break;
            case TYPE_DELETE:
            case TYPE_DEL_TIMER_WORK:
                super.onFail(requestId, resultType, result);
                break;
        }
    }

    @Override
    public BaseResult onProcess(int action, int mode, Object... objects) {
        if (action == TYPE_REFRESH) {
            HomeworkPageResult homeworkPageResult = null;
            super.onProcess(action, mode, objects);
            String lastOrderId;
            // Cursor is the second-to-last row's orderId, which needs at least two rows; with 0 or
            // 1 rows it starts from "0". Example: 10 rows gives row 8's orderId, unlike
            // getCacheRequest, which takes the last row.
            if (mode == MODE_LOAD_MORE && adapter != null && adapter.getCount() > 1) {
                lastOrderId = String.valueOf(adapter.getItem(adapter.getCount() - 2).orderId);
            } else {
                lastOrderId = "0";
            }
            String url = null;
            if (type == TYPE_2_QUESTION) {
                url = ApiUrls.getHomeworkListUrl(LoginUserHelper.getToken(), 10, 0, lastOrderId, classInfo.classId);
            } else if (type == TYPE_2_TIMER) {
                url = ApiUrls.getCrontabListUrl(LoginUserHelper.getToken(), classInfo.classId);
            }
            ApiRequest apiRequest = new ApiRequest();
            homeworkPageResult = (HomeworkPageResult) apiRequest.get(url, new HomeworkPageResult(), -1L);
            return homeworkPageResult;
        } else if (action == TYPE_DELETE) {
            // Stored before the request so onGet knows which homework the delete was for.
            pendingHomeworkId = (String) objects[0];
            String url = ApiUrls.getDeleteHomeworkUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("homework_id", (String) objects[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            BaseResult result = null;
            if (!TextUtils.isEmpty(body)) {
                ApiRequest apiRequest = new ApiRequest();
                result = apiRequest.post(url, body, new BaseResult());
            }
            return result;
        } else if (action == TYPE_DEL_TIMER_WORK) {
            // Here the stored id is a crontab id, and removePendingHomework matches it against
            // crontabId rather than homeworkId.
            pendingHomeworkId = (String) objects[0];
            String url = ApiUrls.getDelCrontabHomeworkUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("crontab_id", (String) objects[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            BaseResult result = null;
            ApiRequest apiRequest = new ApiRequest();
            result = apiRequest.post(url, body, new BaseResult());
            return result;
        }
        return null;
    }

    /**
     * Linear scan of the adapter rows by homeworkId that returns the first match, or null for an
     * empty id, a missing adapter or list, or no match.
     */
    private HomeworkItem findHomework(String homeworkId) {
        if (TextUtils.isEmpty(homeworkId)) {
            return null;
        }
        if (adapter != null) {
            List<HomeworkItem> homeworks = adapter.getItems();
            if (homeworks != null) {
                for (int i = 0; i < homeworks.size(); i++) {
                    HomeworkItem homeworkItem = homeworks.get(i);
                    if (homeworkId.equals(homeworkItem.homeworkId)) {
                        return homeworkItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds the first row whose crontabId equals pendingHomeworkId, reports that row's homeworkId
     * to the data holder and removes the row from the adapter; does nothing if no row matches.
     */
    private void removePendingHomework() {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        HomeworkItem homeworkItem = null;
        List<HomeworkItem> homeworks = adapter.getItems();
        if (null != homeworks) {
            for (int i = 0; i < homeworks.size(); i++) {
                if (pendingHomeworkId.equals(homeworks.get(i).crontabId)) {
                    homeworkItem = homeworks.get(i);
                    break;
                }
            }
        }
        if (homeworkItem == null) {
            return;
        }
        homeworkService.getDataHolder().notifyDeleted(homeworkItem.homeworkId);
        if (adapter.getItems().contains(homeworkItem)) {
            adapter.removeItem(homeworkItem);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The homework-refresh broadcast reloads only the question list and shows the swipe spinner
     * first; a class group change reloads either mode without the spinner.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.cyvorio.teacher_homework_refresh".equals(action)) {
                if (type == TYPE_2_QUESTION) {
                    refreshLayout.setRefreshing(true);
                    loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);
                }
            } else if ("com.cyvorio.teacher_classgroupchange".equals(action)) {
                loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);
            }
        }
    };

    /**
     * Keeps the shown rows in step with events from the shared data holder.
     */
    private QuestionSelectionListener homeworkListener = new QuestionSelectionListener() {
        @Override
        public void onSelect(String homeworkId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDeselect(String homeworkId) {
            HomeworkItem homeworkItem = findHomework(homeworkId);
            if (homeworkItem == null || adapter == null || adapter.getItems() == null) {
                return;
            }
            List<HomeworkItem> homeworks = adapter.getItems();
            if (homeworks.contains(homeworkItem)) {
                adapter.removeItem(homeworkItem);
                adapter.notifyDataSetChanged();
            }
            if (adapter.getCount() < 10) {
                listView.setMakeWorkViewVisible(true);
            }
            if (adapter.getCount() == 0) {
                showEmptyView(true);
            }
        }

        @Override
        public void onSelectWithFlag(String homeworkId, boolean accrossPage) {
            HomeworkItem homeworkItem = findHomework(homeworkId);
            if (homeworkItem == null) {
                return;
            }
            if (type == TYPE_2_TIMER) {
                if (homeworkItem != null && adapter != null && adapter.getItems() != null
                        && adapter.getItems().contains(homeworkItem)) {
                    adapter.removeItem(homeworkItem);
                }
                if (adapter != null && adapter.getItems().size() == 0) {
                    showEmptyView(true);
                }
            } else {
                homeworkItem.isMarked = accrossPage;
            }
            if (homeworkItem.needReload) {
                loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);
            } else {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout
            .OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(TYPE_REFRESH, MODE_REFRESH, new Object[0]);
        }
    };
    private PullToRefreshBase.OnLastItemVisibleListener loadMoreListener = new PullToRefreshBase
            .OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            loadData(TYPE_REFRESH, MODE_LOAD_MORE, new Object[0]);
        }
    };

    /**
     * Opens an action menu for a non-virtual row: id 4 deletes, and id 5 re-assigns to another
     * class, offered only when more than one class exists. Returning true consumes the long click
     * whatever the row.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView
            .OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            final HomeworkItem homeWorkItem = adapter.getItem(position);
            if (null != homeWorkItem && !homeWorkItem.isVirtual) {
                final List<ShareMenuItem> menus = new ArrayList<ShareMenuItem>();
                menus.add(new ShareMenuItem(4, -1, "删除作业", ""));
                if (classService.getClassInfos().size() > 1) {
                    menus.add(new ShareMenuItem(5, -1, "再次布置", ""));
                }
                // Only one menu is kept in actionDialog, so one still open is closed before the
                // new one replaces it.
                if (actionDialog != null && actionDialog.isShowing()) {
                    actionDialog.dismiss();
                }
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        switch (menus.get(i).id) {
                            case 4:
                                //删除作业
                                if (actionDialog != null && actionDialog.isShowing()) {
                                    actionDialog.dismiss();
                                }
                                // Timer rows are deleted by crontabId, others by homeworkId; the
                                // action code decides which request onProcess builds.
                                if (homeWorkItem.isTimer) {
                                    loadData(TYPE_DEL_TIMER_WORK, MODE_LOAD_MORE, homeWorkItem.crontabId);
                                } else {
                                    loadData(TYPE_DELETE, MODE_LOAD_MORE, homeWorkItem.homeworkId);
                                }
                                EventLogger.logEvent("b_homework_delete", null);
                                break;
                            case 5:
                                //再次布置
                                if (actionDialog != null && actionDialog.isShowing()) {
                                    actionDialog.dismiss();
                                }
                                // The class list is read again at tap time. The copy screen opens
                                // unless there is exactly one class and it is the homework's own
                                // class; 0 classes or 2 and more go ahead. Example: a single class
                                // whose classId equals the homework's classId shows the toast.
                                List<ClassInfoItem> infoItems = classService.getClassInfos();
                                if (infoItems != null && (infoItems.size() != 1 || infoItems.get(0).classId == null ||
                                        !infoItems.get(0).classId.equals(homeWorkItem.classId))) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("homeworkItem", homeWorkItem);
                                    bundle.putBoolean("iscopy", true);
                                    MakeConfirmFragment fragment = (MakeConfirmFragment) Fragment.instantiate(getActivity(), MakeConfirmFragment.class
                                            .getName(), bundle);
                                    navigateTo(fragment);
                                    EventLogger.logEvent("b_homework_copy", null);
                                } else {
                                    ToastUtils.postShortToast(getActivity(), "您还没有其他班群");
                                }
                                break;
                        }
                    }
                };
                actionDialog = DialogHelper2.createListDialog(getActivity(), null, menus, listener);
                actionDialog.show();
            }
            return true;
        }
    };

    /**
     * Opens the detail screen for the tapped row: timer rows get TimerHomeworkOverviewFragment
     * with an update callback, other rows get HomeworkOverviewFragment. Any exception while
     * building or navigating is caught and printed, so the tap then does nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                HomeworkItem clickItem = adapter.getItem(position);
                if (null != clickItem) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("homeworkItem", clickItem);
                    if (clickItem.isTimer) {
                        TimerHomeworkOverviewFragment homeworkOverviewFragment = (TimerHomeworkOverviewFragment) Fragment.instantiate(getActivity(), TimerHomeworkOverviewFragment
                                .class.getName(), bundle);
                        // State 0 from the detail screen removes the row; every state redraws the
                        // list and passes the homework id to the data holder.
                        homeworkOverviewFragment.setUpdateListener(new TimerHomeworkOverviewFragment.HomeworkUpdateListener() {
                            @Override
                            public void onHomeworkChanged(int state, HomeworkItem homeworkItem) {
                                if (homeworkItem != null && adapter != null && adapter.getItems() != null) {
                                    if (state == 0 && adapter.getItems().contains(homeworkItem)) {
                                        adapter.removeItem(homeworkItem);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                                homeworkService.getDataHolder().notifyDeleted(homeworkItem.homeworkId);
                            }
                        });
                        navigateTo(homeworkOverviewFragment);
                    } else {
                        // The row's virtual flag is written to preferences under
                        // "prefs_virtual_homework" before the overview opens.
                        PreferenceUtils.putBoolean("prefs_virtual_homework", clickItem.isVirtual);
                        HomeworkOverviewFragment homeworkOverviewFragment = (HomeworkOverviewFragment) Fragment.instantiate(getActivity(), HomeworkOverviewFragment
                                .class.getName(), bundle);
                        navigateTo(homeworkOverviewFragment);
                    }
                    if (clickItem.isVirtual) {
                        EventLogger.logEvent("b_virtual_homework_test_correct", null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Action codes shared by loadData and the request hooks; although declared last, they are
     * compile-time constants and so usable as the switch cases above.
     */
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_DELETE = 4;
    private static final int TYPE_DEL_TIMER_WORK = 6;
}
