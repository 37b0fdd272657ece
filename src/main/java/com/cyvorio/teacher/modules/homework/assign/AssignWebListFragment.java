/*
 * Shows one teacher question group as a web-rendered question list, with paging, three filter
 * popups, batch copy/move/delete and group-level delete, rename and share. Every server call goes
 * through loadData(type, mode, args): onPreAction shows a loading state, onProcess builds and
 * sends the request chosen by the integer type, and onGet applies the result to the screen. Type 1
 * fetches list pages into questionPage and the web list; types 2, 3 and 7 post question-id lists
 * and then leave batch mode; type 4 passes the group it returns to copyOrMoveTo; type 6 closes the
 * screen; type 8 fetches share content. Two selections are kept apart: selectedQuestions holds
 * batch-mode checks, while the shared questionBox holds basket picks that drive select-all.
 * questionGroup.groupType picks the layout: 1 and 2 each get special handling, and every other
 * value is treated as a regular group.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.QuestionPage;
import com.cyvorio.teacher.base.bean.ShareResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.homework.BaseWebViewQuestionListFragment;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkShareTeacherFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.homework.correct2.RefreshListener;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.utils.ConfigHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.widgets.BasketView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the hooks of BaseWebViewQuestionListFragment (list events, paging, menu and async load
 * callbacks), and keeps this screen's own state in the fields below.
 */
public class AssignWebListFragment extends BaseWebViewQuestionListFragment {
    /**
     * The three load modes are passed as the second loadData argument, which arrives as offset.
     * onProcess restarts at page 0 on loadRefresh, and onPreAction shows the footer spinner only
     * on loadMore. Any other mode, loadInitial included, moves on to the page after questionPage
     * once a page exists.
     */
    private static int loadMore = 3;
    static int loadInitial = 2;
    static int loadRefresh = 4;
    /**
     * Tags that tell createFilterPopup and FilterItemClickListener which of the three header
     * filters a popup belongs to.
     */
    private static final int FILTER_TYPE = 0;
    private static final int FILTER_COLLECT = 1;
    private static final int FILTER_DIFFICULTY = 2;
    /**
     * Notified after every change that succeeds (copy, move, delete, rename, group delete) so that
     * another screen can reload. Each use checks it for null first, so leaving it unset is
     * allowed.
     */
    RefreshListener refreshListener;
    private BasketView basketView;
    private TextView countTextA;
    private TextView countTextB;
    private TextView countTextC;
    private View copyActionView;
    private View moveActionView;
    private View deleteActionView;
    private TextView batchManageText;
    private RelativeLayout headerLayout;
    private RelativeLayout bottomBar;
    private TextView allCountText;
    private TextView selectAllText;
    private TextView dateText;
    private TextView groupNameText;
    private ImageView renameIcon;
    TextView typeText;
    TextView collectText;
    TextView difficultyText;
    ImageView typeArrow;
    ImageView collectArrow;
    ImageView difficultyArrow;
    private View listHeaderView;
    private LinearLayout filterBar;
    private View typeFilterLayout;
    private View collectFilterLayout;
    private View difficultyFilterLayout;
    private View batchActionView;
    /**
     * Holds the QuestionItem objects checked in batch mode. It is separate from the selection kept in
     * questionBox, which select-all reads.
     */
    private List selectedQuestions = new ArrayList<>();
    private HybirdWebListView webListView;
    /**
     * The shared basket, looked up by name in onCreateViewImpl. isAllSelected and toggleSelectAll
     * read and change it, and questionBoxListener is registered on it until onDestroyImpl.
     */
    private HomeworkRepository questionBox;
    /**
     * Supplies the full group list through getCurrentData().groups, which the copy and move
     * dialogs filter to build their target list.
     */
    HomeworkSubmitter2 groupManager;
    /**
     * Stays null until set from outside the code shown here, and goes into the list URL as the
     * question-type filter. selectedTypeName is only used to mark the current entry in the type
     * popup.
     */
    String selectedTypeKey;
    String selectedTypeName;
    /**
     * The filter keys start at "0" and are sent with every list request. unfilteredKey "-1" is the
     * second argument that loadQuestions passes on every call.
     */
    String filterDifficultyKey = "0";
    String filterCollectKey = "0";
    String unfilteredKey = "-1";
    /**
     * The single dialog slot. Each method that opens a dialog first dismisses whatever is showing
     * here, so at most one of these dialogs is open at a time.
     */
    Dialog dialog;
    /**
     * Read from the "groupItem" argument in onCreateImpl. onGroupRenamed changes its name in
     * place, and nearly every method reads its groupId or groupType, so it must be set before the
     * view is built.
     */
    QuestionGroup questionGroup;
    /**
     * The last page returned by a successful type 1 request. While it is null the filter popups
     * show a toast instead, paging starts at page 0, and onPreAction shows the full-screen loader
     * rather than the transparent one.
     */
    QuestionPage questionPage;
    /**
     * Read only in copyOrMoveTo: true sends the selected questions as a copy (type 7), false as a
     * move (type 2).
     */
    boolean isCopyMode;
    PopupWindow filterPopup;
    private ShareService2 shareHelper;
    private ImageView batchArrow;
    private boolean isBatchMode = false;
    /**
     * Cleared when a list load starts and set in onGet when one ends, so onGetMore cannot ask for
     * another page while a request is still pending.
     */
    private boolean pageLoaded = false;
    private boolean isFiltering = false;
    /**
     * Index of the entry last chosen in the collect and difficulty popups, used to mark that entry
     * when the popup opens again. 0 is the "all" entry.
     */
    int collectFilterIndex = 0;
    int difficultyFilterIndex = 0;
    /**
     * 记录当前分享渠道
     */
    private String shareChannel;
    /**
     * One listener shared by every clickable header and batch-bar view wired up in
     * onViewCreatedImpl, so it must tell them apart by the view it receives.
     */
    private View.OnClickListener clickListener = new HeaderClickListener(this);

    /**
     * Builds the confirm dialog now but does not show it. ShowDeleteGroupDialogTask is posted 200
     * ms later with this fragment, and the dialog field keeps the new dialog for it.
     */
    private void showDeleteGroupDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(),
                "删除" + questionGroup.groupName, "确定", "取消", "删除该组也将取消收藏习题",
                new DeleteGroupDialogListener(this));
        HandlerUtils.postDelayed(new ShowDeleteGroupDialogTask(this), 200L);
    }

    /**
     * Load type 6 with mode 2. On success onGet calls onDeleteGroupSuccess, which refreshes the
     * listener and closes this screen.
     */
    final void requestDeleteGroup() {
        loadData(6, 2, new Object[]{questionGroup.groupId});
    }

    /**
     * The photo question editor is opened as a new fragment. PhotoQuestionAddedListener receives
     * its submit callback with a reference to this fragment.
     */
    final void openPhotoQuestion() {
        AssignPhotoQuestionFragment fragment = (AssignPhotoQuestionFragment) Fragment.instantiate(
                getActivity(), AssignPhotoQuestionFragment.class.getName(), null);
        fragment.setOnSubmitListener(new PhotoQuestionAddedListener(this));
        navigateTo(fragment);
    }

    /**
     * Sends the ids of the batch-checked questions as load type 3. onQuestionsChanged then takes
     * those same QuestionItem objects out of the list, so selectedQuestions must not change until
     * the result comes back.
     */
    final void deleteQuestions() {
        if (selectedQuestions.size() > 0) {
            List list = new ArrayList();
            for (QuestionItem question : (List<QuestionItem>) selectedQuestions) {
                list.add(question.questionId);
            }
            loadData(3, 2, new Object[]{questionGroup.groupId, list});
        } else {
            ToastUtils.showToast(getActivity(), "请选择题目");
        }
    }

    /**
     * Shows a toast instead of a dialog when nothing is checked. DeleteQuestionsDialogListener
     * receives this fragment to act on confirmation.
     */
    final void confirmDeleteQuestions() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (selectedQuestions.size() <= 0) { //没有选中题目，提示错误
            ToastUtils.showToast(getActivity(), "请选择题目");
            return;
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "删除题目", "确定", "取消", "是否删除选中的收藏题目?",
                new DeleteQuestionsDialogListener(this));
        dialog.show();
    }

    /**
     * Builds the copy target menu. Entry 0 is the new-group action, followed by one entry per
     * candidate group in the same order as groups, which goes to CopyTargetListener with the menu.
     * The current group, null groups and groups with an empty id are left out, so with groups A,
     * the current group and B, the menu reads new-group, A, B.
     */
    final void showCopyDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectedQuestions.size() <= 0) {
            ToastUtils.showToast(getActivity(), "请选择题目");
            return;
        }
        List groups = new ArrayList();
        for (QuestionGroup group : (List<QuestionGroup>) groupManager.getCurrentData().groups) {
            if (group == null || TextUtils.isEmpty(group.groupId)) {
                continue;
            }
            if (group.groupId.equals(questionGroup.groupId)) {
                continue;
            }
            groups.add(group);
        }
        List items = new ArrayList();
        items.add(new ShareMenuItem(0, R.drawable.icon_question_group_add, "新建分组", ""));
        for (QuestionGroup group : (List<QuestionGroup>) groups) {
            items.add(new ShareMenuItem(0, R.drawable.icon_question_group_item, group.groupName, ""));
        }
        dialog = DialogHelper2.createListDialog(getActivity(), "复制题目到", items, new CopyTargetListener(this, groups));
        dialog.show();
    }

    /**
     * Same target list and menu layout as showCopyDialog, but with the move title and
     * MoveTargetListener.
     */
    final void showMoveDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (selectedQuestions.size() <= 0) {
            ToastUtils.showToast(getActivity(), "请选择题目");
            return;
        }
        List groups = new ArrayList();
        for (QuestionGroup group : (List<QuestionGroup>) groupManager.getCurrentData().groups) {
            if (group == null || TextUtils.isEmpty(group.groupId)) {
                continue;
            }
            if (group.groupId.equals(questionGroup.groupId)) {
                continue;
            }
            groups.add(group);
        }
        List items = new ArrayList();
        items.add(new ShareMenuItem(0, R.drawable.icon_question_group_add, "新建分组", ""));
        for (QuestionGroup group : (List<QuestionGroup>) groups) {
            items.add(new ShareMenuItem(0, R.drawable.icon_question_group_item, group.groupName, ""));
        }
        dialog = DialogHelper2.createListDialog(getActivity(), "转移题目到", items, new MoveTargetListener(this, groups));
        dialog.show();
    }

    /**
     * As with group delete, the input dialog is created here and then shown by a task posted 200
     * ms later. The hint asks for a 2 to 16 character name.
     */
    final void showCreateGroupDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createInputDialog(getActivity(), "新建分组", "确认", "取消", "分组名称(2-16字符)",
                new CreateGroupDialogListener(this));
        HandlerUtils.postDelayed(new ShowCreateGroupDialogTask(this), 200L);
    }

    //判断是否选择了全部题目
    private boolean isAllSelected() {
        if (questionBox != null) {
            List allQuestions = getQuestionList();
            List selected = questionBox.getQuestions();
            if (selected != null && allQuestions != null && selected.containsAll(allQuestions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds or removes the whole current list in the basket as one step, then sets the button label
     * and selected state to match. Without a questionBox only the label changes.
     */
    final void toggleSelectAll() {
        if (isAllSelected()) {
            if (questionBox != null) {
                questionBox.removeQuestions(getQuestionList());
            }
            selectAllText.setText("一键全选");
            selectAllText.setSelected(false);
        } else {
            EventLogger.logEvent("b_mygroup_select_all", null);
            if (questionBox != null) {
                questionBox.addQuestions(getQuestionList());
            }
            selectAllText.setText("取消全选");
            selectAllText.setSelected(true);
        }
    }

    /**
     * Sets the select-all label from the basket state without changing the basket. It runs after
     * each first page or appended page and when batch mode is left.
     */
    final void refreshSelectAllText() {
        if (isAllSelected()) {
            selectAllText.setText("取消全选");
            selectAllText.setSelected(true);
        } else {
            selectAllText.setText("一键全选");
            selectAllText.setSelected(false);
        }
    }

    /**
     * All three count labels show the same number, the size of selectedQuestions. It does nothing
     * until all three views exist.
     */
    private void refreshCounts() {
        if (selectedQuestions == null) {
            return;
        }
        if (countTextB != null && countTextC != null && countTextA != null) {
            countTextB.setText("(" + this.selectedQuestions.size() + ")");
            countTextC.setText("(" + this.selectedQuestions.size() + ")");
            countTextA.setText("(" + this.selectedQuestions.size() + ")");
        }
    }

    /**
     * Called after a copy (type 7) succeeds. It clears the checks and then calls toggleBatchMode,
     * which leaves batch mode because the copy started from it.
     */
    private void onCopySuccess() {
        ToastUtils.showToast(getActivity(), "复制题目成功");
        selectedQuestions.clear();
        refreshCounts();
        toggleBatchMode();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Dismisses any open filter popup before showing a new one, and does nothing if there are no
     * entries. The popup drops down under the clicked header view, 1 px lower. The item listener
     * gets filterType and the same items list, so a tap position maps back to an entry.
     */
    private void showFilterPopup(View view, List items, int filterType, int selectedIndex) {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        if (items == null || items.size() == 0) {
            return;
        }
        filterPopup = DialogHelper2.createFilterPopup(
                getActivity(), selectedIndex, items, filterType,
                new FilterItemClickListener(this, filterType, items), new FilterPopupListener(this));
        filterPopup.showAsDropDown(view, 0, 1);
        filterPopup.setOnDismissListener(new FilterDismissListener(this));
    }

    /**
     * Registered on questionBox in onCreateViewImpl and removed in onDestroyImpl with this same
     * instance; removal needs the same reference.
     */
    private QuestionChangeListener questionBoxListener = new BoxChangeListener(this);

    /**
     * Receives the group that load type 4 returns in onGet, so questions are copied or moved into
     * that group. The refresh listener is notified as soon as the request is started, before its
     * result arrives.
     */
    private void copyOrMoveTo(QuestionGroup group) {
        if (isCopyMode) {
            copyQuestionsTo(group.groupId);
        } else {
            moveQuestionsTo(group.groupId);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Refuses to enter batch mode on an empty list, but leaving batch mode is allowed. It flips
     * isBatchMode and then sets the views for the new state: entering shows the float action bar,
     * hides the basket and the filter bar, and sets the label to cancel. Regular groups also hide
     * the bottom bar. For the title-bar menu button after leaving batch mode, group type 1 hides
     * it while type 2 and regular groups show it. setPageMode sends the matching mode to the web
     * page last.
     */
    final void toggleBatchMode() {
        if ((getQuestionList() == null || getQuestionList().size() == 0) && !isBatchMode) {
            ToastUtils.showToast(getActivity(), "还没有添加题目");
            return;
        }
        int size = getQuestionList().size();
        allCountText.setText("全部题目" + "(" + size + ")");

        isBatchMode = !isBatchMode;   //切换是否批量状态
        if (questionGroup.groupType != 2) {    //不是拍照题组
            if (isBatchMode) {     //如果是批量模式
                batchActionView.setVisibility(View.VISIBLE);
                basketView.setVisibility(View.GONE);
            } else { //退出批量模式
                if (questionGroup.groupType == 1) {     //是收藏题组
                    getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);
                } else {
                    getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(true);
                }
                batchActionView.setVisibility(View.GONE);
                basketView.refreshCount();
                refreshSelectAllText();
            }
        } else {    //是拍照题组
            if (isBatchMode) {//是批量模式
                batchActionView.setVisibility(View.VISIBLE);
                basketView.setVisibility(View.GONE);
            } else {//退出批量模式
                batchActionView.setVisibility(View.GONE);
                basketView.refreshCount();
                refreshSelectAllText();
            }
        }

        if (questionGroup.groupType != 1 && questionGroup.groupType != 2) {  //既不是收藏题组，也不是拍照题组
            if (isBatchMode) {  //批量模式
                bottomBar.setVisibility(View.GONE);
                filterBar.setVisibility(View.GONE);
                batchManageText.setText("取消");
                batchManageText.setTextColor(getResources().getColor(R.color.text_title));
                batchArrow.setVisibility(View.GONE);
                getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);  //设置不显示标题栏右按钮
                getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                filterBar.setVisibility(View.VISIBLE);
                batchManageText.setText("批量管理");
                batchManageText.setTextColor(getResources().getColor(R.color.blue_text));
                batchArrow.setVisibility(View.VISIBLE);
                getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(true);   //设置显示标题栏右按钮
                getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(true);
            }
        } else {
            if (isBatchMode) {  //批量模式
                filterBar.setVisibility(View.GONE);
                batchManageText.setText("取消");
                batchManageText.setTextColor(getResources().getColor(R.color.text_title));
                batchArrow.setVisibility(View.GONE);
                if (questionGroup.groupType == 2) {
                    getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);
                }
            } else {
                filterBar.setVisibility(View.VISIBLE);
                batchManageText.setText("批量管理");
                batchManageText.setTextColor(getResources().getColor(R.color.blue_text));
                batchArrow.setVisibility(View.VISIBLE);
                if (questionGroup.groupType == 2) {
                    getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(true);
                }
            }
        }
        setPageMode(isBatchMode ? "MODE_DELETE" : "MODE_ADD");//切换布局
    }

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        setSlideable(true);

        //初始化分享功能
        shareHelper = (ShareService2) getActivity().getSystemService("service_share");
        groupManager = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
        questionGroup = (QuestionGroup) getArguments().getSerializable("groupItem");
    }

    /**
     * Shows a toast on an empty list. Each menu entry carries a channel key (Teacher, WX, WXPYQ,
     * QQ, QQZone), which ShareChannelListener is given along with the list.
     */
    final void shareGroup() {
        if (getQuestionList() == null || getQuestionList().size() == 0) {
            ToastUtils.showToast(getActivity(), "还没有添加题目！");
            return;
        }
        List list = new ArrayList();
        list.add(new ShareMenuItem(0, R.drawable.icontref_friend, "同校老师", "Teacher"));
        list.add(new ShareMenuItem(1, R.drawable.icontref_wechat, "微信好友", "WX"));
        list.add(new ShareMenuItem(2, R.drawable.icontref_moments, "朋友圈", "WXPYQ"));
        list.add(new ShareMenuItem(3, R.drawable.icontref_qq, "QQ好友", "QQ"));
        list.add(new ShareMenuItem(4, R.drawable.icontref_qzone, "QQ空间", "QQZone"));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ShareChannelListener shareClickListener = new ShareChannelListener(this, list);
        dialog = DialogHelper2.createShareDialog(getActivity(), list, "", shareClickListener);
        dialog.show();
    }

    /**
     * Passes only the group id, under "group_id", to the teacher-sharing screen.
     */
    final void openShareTeacher() {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", questionGroup.groupId);
        HomeworkShareTeacherFragment fragment = (HomeworkShareTeacherFragment)
                HomeworkShareTeacherFragment.newFragment(getActivity(), HomeworkShareTeacherFragment.class, bundle);
        navigateTo(fragment);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (questionGroup.groupType == 0) {
            getTitleBar().setTitle("题组");
        } else {
            getTitleBar().setTitle(questionGroup.groupName);   //设置题组名称
        }

        getUIFragmentHelper().getEmptyStateView().setEmptyMargin(50);

        //获取问题数据集
        questionBox = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        questionBox.getListenerGroup().addQuestionListener(questionBoxListener);

        //返回页面
        return View.inflate(getActivity(), R.layout.fragment_web_list_assign, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //-----------------------------------------------------------------------
        basketView = (BasketView) view.findViewById(R.id.teacher_web_list_basketview);
        basketView.setFragment(this);
        countTextA = (TextView) view.findViewById(R.id.batch_assign_count_textview);
        moveActionView = view.findViewById(R.id.teacher_web_list_actionview);
        countTextC = (TextView) view.findViewById(R.id.teacher_web_list_textview_count_teacher);
        copyActionView = view.findViewById(R.id.teacher_web_actionview_assign);
        deleteActionView = view.findViewById(R.id.teacher_web_actionview_teacher);
        countTextB = (TextView) view.findViewById(R.id.teacher_web_list_textview_count);
        batchManageText = (TextView) view.findViewById(R.id.question_list_header_actionbar_batchmanage);
        batchArrow = (ImageView) view.findViewById(R.id.question_list_header_actionbar_arrow);
        headerLayout = (RelativeLayout) view.findViewById(R.id.question_list_header_layout);
        bottomBar = (RelativeLayout) view.findViewById(R.id.question_list_header_batchbar);
        allCountText = (TextView) view.findViewById(R.id.question_list_header_allcount);
        selectAllText = (TextView) view.findViewById(R.id.question_list_header_selectall);
        dateText = (TextView) view.findViewById(R.id.question_list_header_date);

        //显示用户名和题组创建时间
        UserItem info = LoginUserHelper.getLoginUser();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());   //定义规则 yyyy-MM-dd时间格式类型
        // createTime is in seconds, so it is scaled to milliseconds for the formatter. A value of
        // 0 makes the line show today's date instead.
        String s = format.format(Long.valueOf(questionGroup.createTime * 1000L));  //转换时间格式
        if (questionGroup.createTime == 0L) {
            s = format.format(new Date());
        }
        dateText.setText(info.userName + " " + s);   //给显示赋值


        renameIcon = (ImageView) view.findViewById(R.id.question_list_header_rename);
        groupNameText = (TextView) view.findViewById(R.id.question_list_header_name);
        groupNameText.setText(questionGroup.groupName);
        // Uses the question count the group arrived with. onGet replaces it with
        // questionPage.totalCount once a page loads.
        allCountText.setText("全部题目" + "(" + questionGroup.questionCount + ")");
        filterBar = (LinearLayout) view.findViewById(R.id.question_list_header_filterbar);
        typeFilterLayout = view.findViewById(R.id.question_list_header_filtertype);
        collectFilterLayout = view.findViewById(R.id.question_list_header_filtercollect);
        difficultyFilterLayout = view.findViewById(R.id.question_list_header_filterdifficulty);
        typeArrow = (ImageView) view.findViewById(R.id.question_list_header_arrowtype);
        collectArrow = (ImageView) view.findViewById(R.id.question_list_header_arrowcollect);
        difficultyArrow = (ImageView) view.findViewById(R.id.question_list_header_arrowdifficulty);
        typeText = (TextView) view.findViewById(R.id.question_list_header_texttype);
        collectText = (TextView) view.findViewById(R.id.question_list_header_textcollect);
        difficultyText = (TextView) view.findViewById(R.id.question_list_header_textdifficulty);
        typeFilterLayout.setOnClickListener(clickListener);
        collectFilterLayout.setOnClickListener(clickListener);
        difficultyFilterLayout.setOnClickListener(clickListener);
        batchManageText.setOnClickListener(clickListener);
        moveActionView.setOnClickListener(clickListener);
        copyActionView.setOnClickListener(clickListener);
        deleteActionView.setOnClickListener(clickListener);
        selectAllText.setOnClickListener(clickListener);
        renameIcon.setOnClickListener(clickListener);
        listHeaderView = view.findViewById(R.id.question_list_header_topbar);
        batchActionView = view.findViewById(R.id.question_list_float_actionbar);

        //----------------------------------------------------------
        webListView = (HybirdWebListView) view.findViewById(R.id.web_list_view);
        //添加webview到界面
        setupWebList(webListView);
        // The first load runs in loadInitial mode. Because questionPage is still null, onProcess
        // starts at page 0.
        loadQuestions(loadInitial);  //加载数据

        if (questionGroup.groupType == 2) { //是拍照题组
            getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.ic_photo_question, new PhotoMenuClickListener(this));
            getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);

        } else if (questionGroup.groupType == 1) {  //是收藏功能
            getUIFragmentHelper().getTitleBarView().setMenuButtonVisible(false);

        } else {
            getUIFragmentHelper().getEmptyStateView().setEmptyMargin(115);
            bottomBar.setVisibility(View.VISIBLE);
            getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.bt_question_more, new MoreMenuClickListener(this));  //设置右侧按钮
        }

        basketView.refreshCount();
        refreshSelectAllText(); //初始化时是全选按钮

        this.webListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageFinish() {
        super.onPageFinish();
        this.refreshWebContent();
    }

    /**
     * Shown only after a page has loaded. The loop keeps collectFilterIndex if it matches the
     * position of one of the four entries (0 to 3), and otherwise falls back to 0. For example 2
     * stays 2, and 7 becomes 0. The arrow and text color are set before the popup opens.
     */
    protected void showCollectFilter(View view) {
        if (questionPage != null) {
            List items = new ArrayList();
            items.add("全部");
            items.add("已收藏");
            items.add("曾出过");
            items.add("未出过");
            int index = 0;
            for (String item : (List<String>)items) {
                index = collectFilterIndex == items.indexOf(item) ? collectFilterIndex : index;
            }
            collectArrow.setImageResource(R.drawable.ic_filter_arrow_down);
            collectText.setTextColor(getResources().getColor(R.color.text_title));
            showFilterPopup(view, items, FILTER_COLLECT, index);
            return;
        } else {
            ToastUtils.showToast(getActivity(), "暂无题目");
        }
    }

    /**
     * Works like showCollectFilter, with five entries, so difficultyFilterIndex is kept when it is
     * between 0 and 4 and becomes 0 otherwise.
     */
    protected void showDifficultyFilter(View view) {
        if (questionPage != null) {
            List items = new ArrayList();
            items.add("全部难度");
            items.add("简单");
            items.add("一般");
            items.add("困难");
            items.add("压轴");
            int index = 0;
            for (String item : (List<String>)items) {
                index = difficultyFilterIndex == items.indexOf(item) ? difficultyFilterIndex : index;
            }
            difficultyArrow.setImageResource(R.drawable.ic_filter_arrow_down);
            difficultyText.setTextColor(getResources().getColor(R.color.text_title));
            showFilterPopup(view, items, FILTER_DIFFICULTY, index);
        } else {
            ToastUtils.showToast(getActivity(), "暂无题目");
        }
    }

    /**
     * The entries come from the comma-separated questionPage.questionTypes, after a leading "all
     * types" entry. Empty pieces are skipped. index is read as items.size() just before the match
     * is added, so it is the position the match will take. For "A,,B" with selectedTypeName "B",
     * the list becomes [all, A, B] and index is 2.
     */
    void showTypeFilter(View view) {
        if (questionPage != null) {
            List items = new ArrayList();
            String[] split = questionPage.questionTypes.split(",");
            items.add("全部题型");
            int index = 0;
            for (String str : split) {
                if (selectedTypeName != null) {
                    if (selectedTypeName.equals(str)) {
                        index = items.size();
                    }
                }
                if (!TextUtils.isEmpty(str)) {
                    items.add(str);
                }
            }

            typeArrow.setImageResource(R.drawable.ic_filter_arrow_down);
            typeText.setTextColor(getResources().getColor(R.color.text_title));
            showFilterPopup(view, items, FILTER_TYPE, index);
        } else {
            ToastUtils.showToast(getActivity(), "暂无题目");
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        //释放webview的内存
        if(this.webListView != null){
            this.webListView.destroy();
        }

        if (questionBox != null) {
            this.questionBox.getListenerGroup().removeQuestionListener(this.questionBoxListener);
        }

        this.basketView.unregisterListeners();
    }

    /**
     * Accepts a name of 1 to 16 characters and shows a toast otherwise. A valid name goes out as
     * load type 4 with the name as its only argument, and onProcess uses that argument as the name
     * of the group it creates.
     */
    void renameGroup(String name) {
        if (!TextUtils.isEmpty(name) && name.length() <= 16) {
            loadData(4, 2, new Object[]{name});
            return;
        }
        ToastUtils.showToast(getActivity(), "名称错误");
    }

    /**
     * Load type 7 takes the source group, the target group and the checked ids, in that order.
     * onCopySuccess handles the result.
     */
    final void copyQuestionsTo(String groupId) {
        if (selectedQuestions.size() > 0) {
            List list = new ArrayList();
            for (QuestionItem question : (List<QuestionItem>) selectedQuestions) {
                list.add(question.questionId);
            }
            loadData(7, 2, new Object[]{questionGroup.groupId, groupId, list});
        } else {
            ToastUtils.showToast(getActivity(), "请选择题目");
        }
    }

    /**
     * Load type 2 takes the same three arguments as a copy. onQuestionsChanged removes the moved
     * questions from this list when it succeeds.
     */
    final void moveQuestionsTo(String groupId) {
        if (selectedQuestions.size() > 0) {
            List list = new ArrayList();
            for (QuestionItem question : (List<QuestionItem>) selectedQuestions) {
                list.add(question.questionId);
            }
            loadData(2, 2, new Object[]{questionGroup.groupId, groupId, list});
        } else {
            ToastUtils.showToast(getActivity(), "请选择题目");
        }
    }

    /**
     * Saves the channel before the request is sent, so onGet can pick the share target. shareType
     * is sent as share_channel_type.
     */
    void requestShare(String channel, int shareType) {
        shareChannel = channel;
        loadData(8, loadMore, new Object[]{shareType});
    }

    @Override
    public void onDeleteQuestion(int index, int state, String questionId) {
        super.onDeleteQuestion(index, state, questionId);
        QuestionItem question = getQuestion(index - 1); //获取当前选中的Question
        if (question == null || !questionId.equals(question.questionId)) {
            question = findQuestionById(questionId);
        }
        if (question != null) {
            if (selectedQuestions.contains(question)) {
                selectedQuestions.remove(question);
            } else {
                selectedQuestions.add(question);
            }
        }
        refreshCounts();
    }

    @Override
    public void addOrRemoveQuestionBox(int index, int state, String questionId) {
        super.addOrRemoveQuestionBox(index, state, questionId);
        if (state == 1) {
            if (questionGroup.groupType == 1) {
                EventLogger.logEvent("b_collect_add_basket", null);
            } else if (questionGroup.groupType == 2) {
                EventLogger.logEvent("b_photo_add_basket", null);
            } else {
                EventLogger.logEvent("b_mygroup_add_basket", null);
            }
        }
    }

    @Override
    public void openQuestionDetail(int index, QuestionItem question) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("index", index);
        bundle.putInt("groupid", Integer.parseInt(questionGroup.groupId));
        HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(
                getActivity(), HomeworkContentInfoFragment.class.getName(), bundle);
        fragment.setRecordersListener(new QuestionInfoListener(this, question));
        navigateTo(fragment);
    }


    /**
     * Every list request sends unfilteredKey as its second argument. The active filters are read
     * from fields inside onProcess instead.
     */
    void loadQuestions(int type) {
        loadData(1, type, new Object[]{questionGroup.groupId, unfilteredKey});
    }

    /**
     * 在后台执行各类网络请求
     */
    @Override
    public BaseResult onProcess(int loadType, int offset, Object... args) {
        // Works out which page to ask for: page 0 on the first load or in refresh mode. Otherwise,
        // on the last page (pageIndex equal to pageCount - 1) it shows a toast and returns null,
        // and on any other page it asks for the next one. For example, pageIndex 1 of 3 asks for
        // page 2, and pageIndex 2 of 3 stops.
        if (loadType == 1) {
            pageLoaded = false;
            int current = 0;
            if (!(questionPage == null || offset == loadRefresh)) {
                if (questionPage.pageIndex == questionPage.pageCount - 1) {
                    ToastUtils.showToast(getActivity(), "没有更多了");
                    return null;
                }
                current = questionPage.pageIndex + 1;
            }

            //获取每页加载的数量
            int size = Integer.parseInt(questionGroup.questionCount);
            if (questionGroup.groupType == 1 || questionGroup.groupType == 2) {
                size = 10;
            } else if (size == 0) {
                size = 100;
            }

            String url = ApiUrls.getGroupQuestionsUrl(LoginUserHelper.getToken(), (String) args[0], (String) args[1],
                    filterDifficultyKey, filterCollectKey, selectedTypeKey, current, size);

            //访问网络获取数据
            QuestionPage page = new QuestionPage("", "");
            page.setParams(4, (String) args[0]);
            // questionPage is replaced only by a page that is available. A failed fetch falls
            // through to the final return null and keeps the earlier page.
            QuestionPage qp = (QuestionPage) new ApiRequest().get(url, page, 0L);
            if (qp.isAvailable()) {
                this.questionPage = qp;
                return qp;
            }
        } else if (loadType == 3) {
            // Delete body: group_id plus a questions array of ids. A JSONException only leaves
            // some fields unset. The request is still sent, because toString of a JSONObject is at
            // least "{}".
            String url = ApiUrls.getDeleteQuestionsUrl(LoginUserHelper.getToken());
            //定义json
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_id", (String) args[0]);
                JSONArray arr = new JSONArray();
                for (String id : (List<String>) args[1]) {
                    arr.put(id);
                }
                jsonObject.put("questions", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //执行删除操作
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            BaseResult result = new ApiRequest().post(url, body, new BaseResult());
            if (result.isAvailable()) {
                return result;
            }
        } else if (loadType == 2) {
            // Same body as copy: group_id_from, group_id_to and the id array.
            String url = ApiUrls.getMoveQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_id_from", (String) args[0]);
                jsonObject.put("group_id_to", (String) args[1]);
                JSONArray arr = new JSONArray();
                for (String id : (List<String>) args[2]) {
                    arr.put(id);
                }
                jsonObject.put("questions", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            BaseResult result = new ApiRequest().post(url, body, new BaseResult());
            if (result.isAvailable()) {
                return result;
            }
        } else if (loadType == 4) {
            // The name goes in both the URL and the body. The returned group gets the requested
            // name written into it, because the response is not relied on for it, and it is
            // returned without an availability check.
            String url = ApiUrls.getCreateGroupUrl(LoginUserHelper.getToken(), (String) args[0]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", (String) args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            QuestionGroup result = (QuestionGroup) new ApiRequest().post(url, body, new QuestionGroup());
            result.groupName = (String) args[0];
            return result;
        } else if (loadType == 5) {
            // Returns a group with the id and name from the arguments written in, so
            // onGroupRenamed can show them whatever the response holds.
            String url = ApiUrls.getRenameGroupUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", (String) args[0]);
                jsonObject.put("group_id", (String) args[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            QuestionGroup result = (QuestionGroup) new ApiRequest().post(url, body, new QuestionGroup());
            result.groupId = (String) args[1];
            result.groupName = (String) args[0];
            return result;
        } else if (loadType == 6) {
            // The group id is written into the result so onDeleteGroupSuccess gets a group even if
            // the response lacks one.
            String url = ApiUrls.getDeleteGroupUrl(LoginUserHelper.getToken(), (String) args[0]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_id", (String) args[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            QuestionGroup result = (QuestionGroup) new ApiRequest().post(url, body, new QuestionGroup());
            result.groupId = (String) args[0];
            return result;
        } else if (loadType == 7) {
            String url = ApiUrls.getCopyQuestionsUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("group_id_from", (String) args[0]);
                jsonObject.put("group_id_to", (String) args[1]);
                JSONArray arr = new JSONArray();
                for (String id : (List<String>) args[2]) {
                    arr.put(id);
                }
                jsonObject.put("questions", arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            if (TextUtils.isEmpty(body)) {
                return null;
            }
            BaseResult result = new ApiRequest().post(url, body, new BaseResult());
            if (result.isAvailable()) {
                return result;
            }
        } else if (loadType == 8) {
            // share_item_type is fixed at "2" and the item id is this group's id. The result goes
            // back without a check; onGet checks isAvailable before it shares.
            String url = ApiUrls.getShareUrl(LoginUserHelper.getToken());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("share_item_type", "2");
                jsonObject.put("share_item_id", questionGroup.groupId);
                jsonObject.put("share_channel_type", String.valueOf(args[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String body = jsonObject.toString();
            ShareResult result = (ShareResult) new ApiRequest()
                    .post(url, body, new ShareResult());
            return result;
        }
        return null;
    }

    @Override
    public void onPreAction(int loadType, int offset) {
        if (loadType == 1) {
            if (offset == loadMore) {
                showLoadMore();
            } else {
                if (this.questionPage == null) {
                    getUIFragmentHelper().getLoadingStateView().showLoading();
                } else {
                    getUIFragmentHelper().getLoadingStateView().showTransparentLoading();
                }
            }
        } else {
            getUIFragmentHelper().getLoadingStateView().showLoading("");
        }

        // Only list loads clear pageLoaded, which holds off onLoadMore until
        // the next list result arrives.
        if (loadType == 1) {
            pageLoaded = false;
        }
    }

    @Override
    public void onGet(int loadType, int offset, BaseResult obj) {
        super.onGet(loadType, offset, obj);
        if (loadType == 1) {
            pageLoaded = true;
            if (obj == null || ((QuestionPage) obj).questions == null
                    || ((QuestionPage) obj).questions.size() <= 0) {
                if (questionGroup.groupType == 2) { //拍照题组
                    getUIFragmentHelper().getEmptyStateView().showEmpty(R.drawable.default_pic_question,
                            "这个题组还没有题目\n你可以点击右上角按钮添加到这里");
                } else {
                    selectAllText.setVisibility(View.GONE);
                    getUIFragmentHelper().getEmptyStateView().showEmpty(
                            R.drawable.default_pic_question,
                            "这个题组还没有题目\n你可以在题库中把题目添加到这里");
                }

                getUIFragmentHelper().getTitleBarView().refresh();
            } else {
                selectAllText.setVisibility(View.VISIBLE);
                // Reads the page index from questionPage, which onProcess set to this same result.
                // Page 0 replaces the list and any later page is appended.
                if (questionPage.pageIndex == 0) {
                    setQuestionsList(((QuestionPage) obj).questions);

                    refreshWebContent();
                } else {
                    appendQuestions(((QuestionPage) obj).questions);
                }
                refreshSelectAllText();
                if (questionPage != null) {
                    allCountText.setText("全部题目" + "(" + questionPage.totalCount + ")");
                }
            }
        } else {
            if (loadType == 3) {
                onQuestionsChanged(loadType);
            } else if (loadType == 2) {
                onQuestionsChanged(loadType);
            } else if (loadType == 4) {
                // The new group from load type 4 goes straight on to a copy or a move into it.
                copyOrMoveTo((QuestionGroup) obj);
            } else if (loadType == 5) {
                onGroupRenamed((QuestionGroup) obj);
            } else if (loadType == 6) {
                onDeleteGroupSuccess((QuestionGroup) obj);
            } else if (loadType == 7) {
                onCopySuccess();
            } else if (loadType == 8) {
                // Shares only if the response is available and a channel was saved. An empty image
                // URL gets a fixed fallback. Channel keys not listed below, such as Teacher, fall
                // through and do nothing.
                if (obj.isAvailable()) {
                    ShareContent shareContent = ((ShareResult) obj).shareContent;
                    if (!TextUtils.isEmpty(shareChannel)) {
                        //图片互联网地址
                        if (TextUtils.isEmpty(shareContent.imageUrl)) {
                            shareContent.imageUrl = "http://file.example/upload/activity/newcomer.png";
                        }
                        if ("QQ".equals(shareChannel)) {
                            EventLogger.logEvent("b_share_personal_qq", null);
                            shareHelper.shareToQQ(getActivity(), shareContent, shareListener);
                            return;
                        } else if ("QQZone".equals(shareChannel)) {
                            EventLogger.logEvent("b_share_personal_qq_zone", null);  // 点击“分享”-》“QQ空间”
                            shareHelper.shareToQZone(getActivity(), shareContent, shareListener);
                            return;
                        } else if ("WX".equals(shareChannel)) {
                            EventLogger.logEvent("b_share_personal_wx", null); // 点击“分享”-》“微信”
                            shareHelper.shareToWX(getActivity(), shareContent, shareListener);
                            return;
                        } else if ("WXPYQ".equals(shareChannel)) {
                            EventLogger.logEvent("b_share_personal_wx_circle", null);    // 点击“分享”-》“朋友圈”
                            shareHelper.shareToWXCircle(getActivity(), shareContent, shareListener);
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFail(int loadType, int offset, BaseResult obj) {
        super.onFail(loadType, offset, obj);
    }

    /**
     * Shared success path for delete (3) and move (2): refresh, drop the checked questions from
     * the list, clear the checks and leave batch mode. If the list is now empty, show the empty
     * state and hide select-all. The toast text depends on the load type.
     */
    private void onQuestionsChanged(int loadtype) {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }

        removeQuestions(selectedQuestions);
        selectedQuestions.clear();
        refreshCounts();
        toggleBatchMode();
        if (getQuestionList() != null && getQuestionList().size() == 0) {
            //控制是否显示“一键全选”，根据题组内是否还有题目来定
            selectAllText.setVisibility(View.GONE);
            if (questionGroup.groupType == 2) {    //题组是拍照题组
                getUIFragmentHelper().getEmptyStateView()
                        .showEmpty(R.drawable.default_pic_question,
                                "这个题组还没有题目\n你可以点击右上角按钮添加到这里");
            } else {
                getUIFragmentHelper().getEmptyStateView()
                        .showEmpty(R.drawable.default_pic_question,
                                "这个题组还没有题目\n你可以在题库中把题目添加到这里");
            }

        } else {
            selectAllText.setVisibility(View.VISIBLE);
        }

        if (loadtype == 3) {
            ToastUtils.showToast(getActivity(), "删除题目成功");
        } else if (loadtype == 2) {
            ToastUtils.showToast(getActivity(), "转移题目成功");
        }
    }

    /**
     * Updates the title, the header label and questionGroup.groupName, so later dialogs and
     * requests use the new name.
     */
    void onGroupRenamed(QuestionGroup group) {
        ToastUtils.showToast(getActivity(), "重命名题组成功");
        getUIFragmentHelper().getTitleBarView().setTitle(group.groupName);
        groupNameText.setText(group.groupName);
        questionGroup.groupName = group.groupName;
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * finish() closes the screen after the listener refresh, so nothing here may touch views after
     * it.
     */
    private void onDeleteGroupSuccess(QuestionGroup group) {
        ToastUtils.showToast(getActivity(), "删除题组成功");
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        finish();
    }

    @Override
    public void onGetMore() {
        if (questionPage != null && pageLoaded && !isBatchMode) {
            if (questionPage.pageIndex != questionPage.pageCount - 1) {
                loadQuestions(loadMore);
            } else {
                hideLoadMore();
            }
        }
    }

    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        if (questionGroup.groupType != 2 && questionGroup.groupType != 1) {
            list.add(new ShareMenuItem(0, R.drawable.icon_album_delete, "删除组"));
            list.add(new ShareMenuItem(1, R.drawable.icon_album_rename, "重命名"));
        }
        return list;
    }


    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        super.onMenuItemClick(item);
        switch (item.id) {
            case 0:
                EventLogger.logEvent("b_mygroup_delete", null);
                showDeleteGroupDialog();
                return;
            // Opens the name editor with type 2, the current name and the group id.
            // GroupNameChangedListener receives the result.
            case 1:
                Bundle args = new Bundle();
                args.putString("groupname", questionGroup.groupName);
                args.putString("title", "题组名称");
                args.putInt("type", 2);
                args.putString("groupid", questionGroup.groupId);
                QuestionGroupNameFragment fragment =
                        (QuestionGroupNameFragment) Fragment.instantiate(
                                getActivity(), QuestionGroupNameFragment.class.getName(), args);
                fragment.setCallback(new GroupNameChangedListener(this));
                navigateTo(fragment);
                return;
            default:
                return;
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Passed to every shareTo call in onGet. GroupShareListener gets this fragment to report the
     * result.
     */
    ShareListener shareListener = new GroupShareListener(this);

    @Override
    public void setQuestionsList(List data) {
        super.setQuestionsList(data);
        if (data.size() > 0 && questionGroup.groupType != 1 && questionGroup.groupType != 2) {
            ConfigHelper configHelper = ConfigHelper.getInstance(getActivity());
            configHelper.loadConfig(new ConfigLoadCallback(this));
        }
    }

    /**
     * Called when the web page finishes and after a first page is set. It only hides the load-more
     * footer.
     */
    public void refreshWebContent() {
        hideLoadMore();
    }
}
