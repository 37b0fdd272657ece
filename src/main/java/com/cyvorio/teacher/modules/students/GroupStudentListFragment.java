/*
 * Shows one class group, with a header (icon, name, head count, creation date, group number) and a
 * sortable student list. onCreateImpl takes the "class" parcelable, or finishes if it is missing.
 * It also looks up push and share services, subscribes to push events and restores the saved sort
 * type. Student-list action 1 is answered twice: from cache via getCacheRequest and onGetCache,
 * and from the network via onProcess and onGet. Both paths store the result and call applySort,
 * which sorts a copy into the adapter. Invite, share and sort dialogs share one dialog field.
 * removeStudent sets classChanged, and onDestroyImpl turns that into a class-group-change
 * broadcast.
 */
package com.cyvorio.teacher.modules.students;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.ReceiverUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.StudentItem;
import com.cyvorio.teacher.base.bean.StudentListResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.utils.StudentListCache;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.widgets.DefaultImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupStudentListFragment extends BaseUIFragment {

    /**
     * Both services are obtained in onCreateImpl; shareService backs every channel in shareTo.
     */
    private com.cyvorio.base.service.share.ShareService2 shareService;
    private com.cyvorio.teacher.base.services.push.PushService pushService;

    /**
     * Action id checked in getCacheRequest, onProcess, onGet and onGetCache; any other action
     * yields no cache request of its own and a null network result.
     */
    private final int studentListRequest = 1;

    /**
     * Item ids 0, 1 and 2 are the cases handled in onMenuItemClick.
     */
    @Override
    public List getMenuItems() {
        List actions = new ArrayList();
                actions.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(0,
                R.drawable.ic_title_manage, "班群管理", ""));
        actions.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(1,
                R.drawable.ic_title_class_invite, "邀请学生", ""));
        actions.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(2,
                R.drawable.ic_title_students_add, "添加学生", ""));
        return actions;
    }

    @Override
    public com.solsabex.framework.app.fragment.bean.DataRequest getCacheRequest(int what, int type, final Object... params) {
        // params[0] must be a String; it is combined with the login token into the same URL that
        // onProcess fetches, so cached and live results describe the same list.
        if (what == studentListRequest) {
            String url = ApiUrls.getAllStudentUrl(LoginUserHelper.getToken(), (String) params[0]);
            return new com.solsabex.framework.app.fragment.bean.DataRequest(url, new StudentListResult());
        }
        return super.getCacheRequest(what, type, params);
    }

    /**
     * 后台数据请求：学生列表
     */
    @Override
    public com.solsabex.framework.network.BaseResult onProcess(int what, int type, Object... params) {
        // result stays null for any action other than studentListRequest.
        super.onProcess(what, type, params);
        com.solsabex.framework.network.BaseResult result = null;
        if (what == studentListRequest) {
            String url = ApiUrls.getAllStudentUrl(LoginUserHelper.getToken(), (String) params[0]);
            result = new com.solsabex.framework.network.ApiRequest<StudentListResult>().get(url, new StudentListResult(), -1);
        }
        return result;
    }

    @Override
    public void onPreAction(int what, int type) {
        ((FragmentWidgetAccessor) getUIFragmentHelper()).getLoadingStateView().showLoading();
    }

    /**
     * 请求成功
     */
    @Override
    public void onGet(int what, int type, com.solsabex.framework.network.BaseResult object) {
        super.onGet(what, type, object);
        switch (what) {
            case studentListRequest:
                // Kept so applySort can re-sort later, such as from the sort dialog, without
                // refetching.
                studentListResult = (StudentListResult) object;
                // applySort returns early when the result or its students list is null, leaving
                // the adapter as it was. An empty list gives a count of 0, which selects
                // showEmptyState.
                applySort(sortType);
                if (studentAdapter.getCount() > 0) {
                    showStudentList();
                } else {
                    showEmptyState();
                }
                break;
        }
    }

    @Override
    public void onGetCache(int what, int type, com.solsabex.framework.network.BaseResult object) {
        super.onGetCache(what, type, object);
        if (what == studentListRequest) {
            studentListResult = (StudentListResult) object;
            applySort(sortType);
            // Unlike onGet, an empty cached list changes nothing, so the empty state is only shown
            // once the network answers.
            if (studentAdapter.getCount() > 0) {
                showStudentList();
            }
        }
    }

    @Override
    public void onFail(int what, int type, com.solsabex.framework.network.BaseResult object) {
        super.onFail(what, type, object);
    }

    /**
     * The empty, content and footer views are always toggled together; showEmptyState sets the
     * opposite visibilities.
     */
    private void showStudentList() {
        emptyView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
    }

    private void showEmptyState() {

        emptyView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);

        // The hint embeds the class's group number, which is how students join.
        emptyHintView.setText("该班暂无学生加入\r\n学生可通过群号\"" + classInfo.groupNo + "\"加入群");

        // A fresh listener is attached on each call; the button only matters while the empty view
        // is visible.
        emptyActionButton.setOnClickListener(new EmptyActionClickListener(this));
    }

    /**
     * Sorts the given list in place and returns that same list; applySort passes a copy, so the
     * stored result keeps its server order.
     */
    private List sortByLatestAccuracy(List<StudentItem> arrayList) {
        Collections.sort(arrayList, new LatestAccuracyComparator(this));
        return arrayList;
    }

    private List sortByMonthAccuracy(List<StudentItem> list) {
        Collections.sort(list, new MonthAccuracyComparator(this));
        return list;
    }

    private List sortBySubmitTime(List<StudentItem> list) {
        Collections.sort(list, new SubmitTimeComparator(this));
        return list;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // The same "class" key is used when forwarding classInfo to ClassInfoFragment and
        // GroupAddStudentFragment.
        classInfo = getArguments().getParcelable("class");
        if (classInfo == null) {
            // Returning here skips the service lookups and the push subscription.
            finish();
            return;
        }

        // Both lookups use custom service names that the host activity must answer.
        pushService = (com.cyvorio.teacher.base.services.push.PushService) getActivity().getSystemService("com.knownbox.wb_push");
        shareService = (com.cyvorio.base.service.share.ShareService2) getActivity().getSystemService("service_share");
        // Paired with removePushListener in onDestroyImpl.
        pushService.getObserver().addPushListener(pushListener);
        // SORT_LATEST_ACCURACY is used when nothing is stored under "stu_type_sort".
        sortType = PreferenceUtils.getInt("stu_type_sort", SORT_LATEST_ACCURACY);
    }

    private ImageView classIcon;
    private TextView classNameView;
    private TextView studentCountView;
    private TextView createTimeView;
    private TextView groupNumberView;
    private View shareButton;
    private View addStudentButton;
    private ListView studentListView;
    private View contentView;
    private View emptyView;
    private TextView emptyHintView;
    private Button emptyActionButton;
    private View footerView;
    /**
     * Single slot shared by the invite, share and sort dialogs; each show method dismisses a
     * visible one before replacing it, so at most one is on screen.
     */
    Dialog dialog;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_group_student_list, null);
    }

    /**
     * Created with this fragment so taps can reach its package-private members.
     */
    private AdapterView.OnItemClickListener itemClickListener = new StudentItemClickListener(this);

    /**
     * One listener serves the share, add-student, sort and invite buttons bound in
     * onViewCreatedImpl.
     */
    private View.OnClickListener clickListener = new ButtonClickListener(this);

    /**
     * Option ids 0–2 are the positions InviteItemListener receives; "取消" is an ordinary item, not
     * a built-in cancel.
     */
    void showInviteDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        List list = new ArrayList();
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(0, "邀请学生", ""));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(1, "学生列表中添加", ""));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(2, "取消", ""));
        dialog = com.cyvorio.teacher.modules.common.DialogHelper2.createListDialog(getActivity(), "", list, new InviteItemListener(this));
        dialog.show();
    }

    void showShareDialog() {

        List list = new ArrayList();
        // The last argument is the channel key that shareTo matches; the id is the item's
        // position.
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(0, R.drawable.ic_title_qq, "QQ好友", "QQ"));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(1, R.drawable.ic_title_qqzone, "QQ空间", "QQZone"));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(2, R.drawable.ic_title_wechat, "微信好友", "WX"));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(3, R.drawable.ic_title_wechat_moment, "微信朋友圈", "WXCircle"));

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // The item listener gets the same list the dialog is built from.
        ShareItemClickListener itemListener = new ShareItemClickListener(this, list);
        dialog = com.cyvorio.teacher.modules.common.DialogHelper2.createShareDialog(getActivity(), list, new ShareDialogListener(this), itemListener);
        dialog.show();
    }

    /**
     * channel must equal one of the four keys "QQ", "QQZone", "WX" or "WXCircle"; any other value
     * shares nothing and logs no event.
     */
    void shareTo(String channel) {

        com.cyvorio.base.service.share.ShareContent content = new com.cyvorio.base.service.share.ShareContent();
        content.text = "在马桶上思考人生，或者写作业。让作业更轻松，就用学习助手。";
        content.url = ApiUrls.getClassShareUrl(classInfo.groupNo);

        content.text = "在马桶上思考人生，或者写作业。让作业更轻松，就用学习助手。";
        content.title = "同学们，一起来玩作业吧";
        content.site = "学习助手";
        content.siteUrl = "http://app.sample.example/hz/";
        content.imageUrl = "http://file.sample.example/upload/activity/newcomer.png";
        content.url = ApiUrls.getClassShareUrl(classInfo.groupNo);

        if ("QQ".equals(channel)) {
            this.shareService.shareToQQ(getActivity(), content, this.shareListener);
            // Each branch logs its own event name after handing the content to the share service,
            // then returns so no later branch runs.
            EventLogger.logEvent("b_share_qq", null);
            return;
        }

        if ("QQZone".equals(channel)) {
            this.shareService.shareToQZone(getActivity(), content, this.shareListener);
            EventLogger.logEvent("b_share_qq_zone", null);
            return;
        }

        if ("WX".equals(channel)) {
            this.shareService.shareToWX(getActivity(), content, this.shareListener);
            EventLogger.logEvent("b_share_wx", null);
            return;
        }

        if ("WXCircle".equals(channel)) {
            this.shareService.shareToWXCircle(getActivity(), content, this.shareListener);
            EventLogger.logEvent("b_share_wx_circle", null);
        }
    }

    /**
     * Passed to every share call in shareTo.
     */
    com.cyvorio.base.service.share.ShareListener shareListener = new ShareResultListener(this);

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (pushService != null) {
            pushService.getObserver().removePushListener(pushListener);
        }

        // classChanged is set in removeStudent; the broadcast tells other screens the group's
        // membership changed, and is skipped once the fragment has no activity.
        if (getActivity() != null && classChanged) {
            ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_classgroupchange"));
        }
    }

    /**
     * The latest cached or network response; removeStudent also edits its students list.
     */
    private StudentListResult studentListResult;
    com.cyvorio.teacher.modules.students.adapter.StudentListAdapter studentAdapter;
    ClassInfoItem classInfo;

    /**
     * Current sort mode; read from preferences in onCreateImpl and overwritten by applySort.
     */
    int sortType;
    // 排序方式，与排序对话框中的选项顺序一一对应（选项下标 = 排序方式 - 1）
    private final static int SORT_LATEST_ACCURACY = 1;
    private final static int SORT_SUBMIT_TIME = 2;
    private final static int SORT_ACCURACY_30_DAYS = 3;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The title bar stays blank; the class name is shown in the header instead.
        getTitleBar().setTitle("");

        studentListView = (ListView) view.findViewById(R.id.student_list);

        studentAdapter = new com.cyvorio.teacher.modules.students.adapter.StudentListAdapter(getActivity());
        studentListView.setAdapter(studentAdapter);
        studentListView.setOnItemClickListener(itemClickListener);
        shareButton = view.findViewById(R.id.share_btn);
        addStudentButton = view.findViewById(R.id.add_student_btn);

        shareButton.setOnClickListener(clickListener);
        addStudentButton.setOnClickListener(clickListener);
        view.findViewById(R.id.sort_btn).setOnClickListener(clickListener);

        contentView = view.findViewById(R.id.student_list_content_view);

        classIcon = (ImageView) view.findViewById(R.id.class_head_icon);
        classNameView = (TextView) view.findViewById(R.id.class_name);
        studentCountView = (TextView) view.findViewById(R.id.student_count);
        groupNumberView = (TextView) view.findViewById(R.id.group_name);
        createTimeView = (TextView) view.findViewById(R.id.class_create_time);

        emptyView = view.findViewById(R.id.student_list_empty_view);
        emptyHintView = (TextView) view.findViewById(R.id.empty_hint);
        emptyActionButton = (Button) view.findViewById(R.id.empty_action_btn);

        footerView = view.findViewById(R.id.student_list_footer_view);

        ((TextView) view.findViewById(R.id.invite_students_btn)).setOnClickListener(clickListener);

        // The header is filled from classInfo right away, before any student data loads.
        refreshClassInfo();
        // Posted rather than run inline, so DelayedLoadTask runs after this method has bound all
        // views.
        HandlerUtils.postDelayed(new DelayedLoadTask(this), 300);
    }

    @Override
    public void onMenuItemClick(com.solsabex.framework.app.fragment.bean.ShareMenuItem item) {
        super.onMenuItemClick(item);
        // Ids follow getMenuItems; id 1 ("邀请学生") opens the share dialog directly, not
        // showInviteDialog.
        switch (item.id) {
            case 0:
                MobclickAgent.onEvent(BaseApp.getAppContext(), "b_class_manage");
                openClassInfo(classInfo);
                break;
            case 1:
                MobclickAgent.onEvent(BaseApp.getAppContext(), "b_class_addstu_share");
                showShareDialog();
                break;
            case 2:
                MobclickAgent.onEvent(BaseApp.getAppContext(), "b_class_addstu_list");
                openAddStudent(classInfo);
                break;

            default:
                break;
        }
    }

    /**
     * Hands the current classInfo to ClassInfoFragment under "class" and listens through
     * ClassInfoCallback.
     */
    private void openClassInfo(ClassInfoItem classItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", classItem);
        ClassInfoFragment fragment = (ClassInfoFragment) Fragment.instantiate(getActivity(), ClassInfoFragment.class.getName(), bundle);
        fragment.setCallback(new ClassInfoCallback(this));
        navigateTo(fragment);
    }

    /**
     * Same pattern as openClassInfo, with AddStudentCallback receiving the add result.
     */
    void openAddStudent(ClassInfoItem classItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("class", classItem);
        GroupAddStudentFragment addStudentFragment = (GroupAddStudentFragment) Fragment.instantiate(getActivity(), GroupAddStudentFragment.class.getName(), bundle);
        addStudentFragment.setOnAddListener(new AddStudentCallback(this));
        navigateTo(addStudentFragment);
    }

    boolean classChanged;

    /**
     * The student is also removed from studentListResult, so a later applySort, which rebuilds
     * from that list, does not bring them back.
     */
    void removeStudent(StudentItem student) {
        studentAdapter.removeItem(student);
        if (studentListResult != null && studentListResult.students != null) {
            studentListResult.students.remove(student);
        }
        // The chat conversation is keyed by the student's id.
        EMChatManager.getInstance().deleteConversation(student.studentId);
        // When the last student is removed, the empty message comes from the framework's
        // empty-state view rather than showEmptyState.
        if (studentAdapter.getCount() == 0) {
            ((FragmentWidgetAccessor) getUIFragmentHelper()).getEmptyStateView().showEmpty(0, "还没有学生加入");
        }

        classChanged = true;
    }

    private com.cyvorio.teacher.base.services.push.PushListener pushListener = new ClassPushListener(this);

    final void showSortDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        List list = new ArrayList();
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(0, R.drawable.ic_sort_accuracy_latest, "最新作业正确率"));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(1, R.drawable.ic_sort_submit_time, "最新作业提交时间"));
        list.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(2, R.drawable.ic_sort_accuracy_30_day, "30天正确率"));

        SortItemListener listener = new SortItemListener(this);

        // The dialog preselects index sortType - 1; for example, sortType 3
        // (SORT_ACCURACY_30_DAYS) highlights index 2, "30天正确率".
        dialog = com.cyvorio.teacher.modules.common.DialogHelper2.createSortDialog(getActivity(), null, sortType - 1, list, listener);
        dialog.show();
    }

    void refreshClassInfo() {
        // The null check lets this run at any time; it rewrites all five header views from
        // classInfo.
        if (classInfo != null) {
            com.cyvorio.base.image.ImageLoader.getInstance().displayImage(classInfo.headPhoto, this.classIcon, R.drawable.group_class_default_img, new DefaultImageOptions());
            classNameView.setText(classInfo.className);
            // For example, studentCount 35 is shown as "35人".
            studentCountView.setText(classInfo.studentCount + "人");

            createTimeView.setText(TimeUtils.formatDate(classInfo.createTime));
            groupNumberView.setText("群号:" + classInfo.groupNo);
        }
    }

    public void applySort(int sortType) {
        // With no data, sortType is left unchanged, so a choice made before the list loads is not
        // recorded here.
        if (studentListResult == null || studentListResult.students == null)
            return;
        // Sorting a copy keeps studentListResult.students in server order for later re-sorts.
        List list = new ArrayList();
        list.addAll(studentListResult.students);
        this.sortType = sortType;
        if (sortType == SORT_ACCURACY_30_DAYS) {
            studentAdapter.setSortType(sortType);
            studentAdapter.setItems(sortByMonthAccuracy(list));
        } else if (sortType == SORT_SUBMIT_TIME) {
            studentAdapter.setSortType(sortType);
            studentAdapter.setItems(sortBySubmitTime(list));
        } else if (sortType == SORT_LATEST_ACCURACY) {
            studentAdapter.setSortType(sortType);
            studentAdapter.setItems(sortByLatestAccuracy(list));
        } else {
            studentAdapter.setItems(list);
        }
        // The shared student-list cache is refreshed after every re-sort.
        StudentListCache.getInstance(getActivity()).update();
    }
}
