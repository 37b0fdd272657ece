/*
 * Shows one question group or question package as a web-rendered question list under a header with
 * owner, time, difficulty, description and subtype tabs. From this screen the teacher can add
 * questions to a homework basket, collect, share, rename, edit or delete the group. Each network
 * action is started with loadData and a numeric task: onProcess builds and runs the request for
 * that number, and onGet or onFail applies the result to the views. Groups owned by the user
 * (isMyGroup) are fetched page by page with task 1, and other packages come in one response from
 * task 9, filtered by the selected subtype. questionListData holds the latest paging counters, and
 * isLoaded decides whether reaching the scroll bottom may request another page.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.BaseWebViewQuestionListFragment;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkShareTeacherFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.BorderScrollView;
import com.cyvorio.teacher.widgets.DefaultImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageWebListFragment extends BaseWebViewQuestionListFragment {

    /**
     * Read from the "isShare" argument. When it is set, task 9 and task 10 keep the default user
     * type 2 instead of deriving one from groupItem.
     */
    private boolean isShare;
    /**
     * Load mode that task 1 treats as "start again from page 0"; any other mode with existing data
     * asks for the next page. Editing the group and adding photo questions reload with it so the
     * list is rebuilt from the top.
     */
    private static int defaultLoadMode = 4;
    private LinearLayout tabLayout;
    private BorderScrollView scrollView;

    private TextView groupNameView;
    private TextView timeView;
    private TextView teacherNameView;
    private TextView teacherSchoolView;
    private ImageView teacherImageView;
    private TextView referView;
    private View teacherDividerView;
    private TextView difficultyView;
    private TextView allCountView;
    private WebView descWebView;

    private View emptyView;
    private HybirdWebListView questionListView;
    private TextView selectAllView;
    private BasketView basketView;

    /**
     * Activity service whose current data supplies the replacement photo group after a photo
     * question is submitted.
     */
    private HomeworkSubmitter2 personGroupService;
    /**
     * Homework basket; selectAllQuestions reads and adds to it, and homeworkChangeListener is
     * registered on its listener group so basket changes re-highlight list rows.
     */
    private HomeworkRepository homeworkBasketService;

    /**
     * Group being shown, taken from the "groupItem" argument. Its isMyGroup, groupType and
     * itemType choose the header, title bar buttons, menu, request task and logged events.
     * openPhotoQuestion replaces it with the photo group.
     */
    private QuestionGroup groupItem;
    /**
     * Last question response. Task 1 stores it inside onProcess, and only when the response is
     * available; task 9 stores it in onGet. pageIndex, pageCount and totalCount from here drive
     * paging, the count label and the empty hint.
     */
    private HomeworkDetail questionListData;
    /**
     * Subtype whose typeId filters task 9. It starts as a fresh object, takes the "type_id"
     * argument only when that is positive, and bindGroupData swaps it for the server object with
     * the same typeId. openEditGroup puts the loaded questions into it before passing it on.
     */
    private HomeworkDetail.QuestionSubtype selectedSubType;
    /**
     * One slot shared by the confirm, delete and share dialogs. Each show path dismisses a showing
     * dialog first, so only the latest one stays open.
     */
    private Dialog dialog;
    private ShareService2 shareManager;
    /**
     * Channel key such as "WX" or "QQ", set by shareTo before task 8 starts. onGet reads it to
     * pick the share call once the share content arrives.
     */
    private String shareChannel;
    /**
     * Update checker whose notifier gets updateListener in onCreateImpl; onDestroyImpl removes it.
     */
    private UpdateChecker updateService;

    /**
     * Gate for onGetMore. It is false while a task 1 or task 9 load is running, and true after
     * such a load returns or any task fails.
     */
    private boolean isLoaded = false;
    private boolean enableRefresh = true;

    /**
     * Callbacks for a host screen that lists groups: onGroupChanged fires after a rename,
     * onCollectChanged after the collect state flips.
     */
    public interface GroupChangeListener2 {
        void onGroupChanged();

        void onCollectChanged();
    }

    private GroupChangeListener2 groupChangeListener;

    /**
     * Resolves the shared services and reads the arguments before any view exists. The basket
     * listener registered here is removed in onDestroyViewImpl, and the update listener in
     * onDestroyImpl. A missing "type_id" reads as 0, and 0 or below leaves selectedSubType.typeId
     * untouched.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        shareManager = (ShareService2) getActivity().getSystemService(
                "service_share");
        personGroupService = (HomeworkSubmitter2) getActivity()
                .getSystemService("com.knownbox.teacher_person_group");
        groupItem = (QuestionGroup) getArguments().getSerializable("groupItem");
        homeworkBasketService = (HomeworkRepository) getService("com.knownbox.teacher_makehomework");
        homeworkBasketService.getListenerGroup().addQuestionListener(homeworkChangeListener);
        selectedSubType = new HomeworkDetail.QuestionSubtype();
        isShare = getArguments().getBoolean("isShare");
        int typeId = getArguments().getInt("type_id", 0);
        if (typeId > 0) {
            selectedSubType.typeId = typeId;
        }
        updateService = (UpdateChecker) getActivity().getSystemService("com.cyvorio.wb_update");
        updateService.getNotifier().addListener(updateListener);


    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The title comes from the argument's group name at first; bindGroupData overwrites it
        // with the server's name after a full bind.
        getTitleBar().setTitle(groupItem.groupName);
        // Looks the basket repository up through the activity and registers homeworkChangeListener
        // on it again, so basket additions and removals made while the view exists re-highlight
        // rows.
        homeworkBasketService = (HomeworkRepository) getActivity()
                .getSystemService("com.knownbox.teacher_makehomework");
        homeworkBasketService.getListenerGroup().addQuestionListener(homeworkChangeListener);
        View rootView = View.inflate(getActivity(),
                R.layout.layout_package_web_list, null);
        return rootView;
    }

    /**
     * Binds the views, then branches on ownership. Own groups fill the header from the logged-in
     * user and schedule task 1 through reloadGroupData. Other groups schedule task 9 and show an
     * uncollected icon until the response states otherwise. Both branches end by showing the
     * loading view.
     */
    @Override
    public void onViewCreatedImpl(View v, Bundle savedInstanceState) {
        super.onViewCreatedImpl(v, savedInstanceState);
        basketView = (BasketView) v.findViewById(R.id.assign_person_sections_make);
        basketView.setFragment(this);
        scrollView = (BorderScrollView) v.findViewById(R.id.assign_group_scroller);
        scrollView.setOnBorderListener(borderListener);
        selectAllView = (TextView) v
                .findViewById(R.id.select_all_question);
        teacherImageView = (ImageView) v
                .findViewById(R.id.package_teacher_image);
        teacherNameView = (TextView) v.findViewById(R.id.package_teacher_name);
        teacherSchoolView = (TextView) v
                .findViewById(R.id.package_teacher_school);

        teacherDividerView = v.findViewById(R.id.package_teacher_divider);
        timeView = (TextView) v.findViewById(R.id.package_detail_time);
        referView = (TextView) v.findViewById(R.id.package_detail_refer);

        difficultyView = (TextView) v
                .findViewById(R.id.package_detail_difficlty_star);
        descWebView = (WebView) v
                .findViewById(R.id.package_text_desc);
        emptyView = v.findViewById(R.id.question_list_empty);
        groupNameView = (TextView) v.findViewById(R.id.question_group_name);
        UserItem userItem = LoginUserHelper.getLoginUser();

        selectAllView.setOnClickListener(toolbarClickListener);
        allCountView = (TextView) v
                .findViewById(R.id.all_question_counts);
        tabLayout = (LinearLayout) v.findViewById(R.id.tab_package_detail);
        questionListView = (HybirdWebListView) v
                .findViewById(R.id.assign_person_web_question_list);
        // Hands the list to the base class, then keeps it invisible until showEmptyHint or a task
        // 1 result reveals it.
        setupWebList(questionListView);
        questionListView.setVisibility(View.INVISIBLE);
        basketView.refreshCount();
        // 如果是题组
        if (groupItem.isMyGroup()) {
            // The header of an own group comes from the locally stored login user, not from the
            // server, and difficulty is not shown for own groups.
            teacherSchoolView.setText(userItem.schoolName);
            teacherNameView.setText(userItem.userName);
            difficultyView.setVisibility(View.GONE);
            // The divider between name and school only makes sense when there is a school name, so
            // it is hidden for an empty one.
            if (TextUtils.isEmpty(userItem.schoolName)) {
                teacherDividerView.setVisibility(View.GONE);
            } else {
                teacherDividerView.setVisibility(View.VISIBLE);
            }
            // Own groups with itemType 300 get a rename icon after the name, padded with two
            // spaces; tapping it opens the rename screen. onGroupRenamed reattaches the same icon
            // after a successful rename.
            if (groupItem.itemType == 300) {
                EmailValidator.setTextWithIcon(getActivity(), groupNameView,
                        groupItem.groupName + "  ", R.drawable.rename_questiongroup,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                showRenameDialog();
                            }
                        });
            } else {
                groupNameView.setText(groupItem.groupName);
            }
            // A createTime of 0 is treated as "no time", and the time label keeps its layout text.
            if (groupItem.createTime != 0L) {
                timeView.setText(TimeUtils.formatTime(groupItem.createTime));
            }

            ImageLoader.getInstance().displayImage(
                    userItem.headPhoto,
                    teacherImageView,
                    R.drawable.profile_icon_default,
                    new DefaultImageOptions());
            reloadGroupData(groupItem);
            // Title bar buttons depend on groupType: 2 gets a camera button and settings, 1 gets
            // share and settings, and any other own group gets only share. That share button
            // checks the virtual-token state first and logs two events before opening the share
            // dialog.
            if (groupItem.groupType == 2) {
                getUIFragmentHelper().getTitleBarView()
                        .setRightSecondButton(R.drawable.icon_makequsetion_take_pic, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openPhotoQuestion();
                            }
                        });
                getUIFragmentHelper().getTitleBar()
                        .setRightIcon(R.drawable.icon_classinfo_setting, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openEditGroup();
                            }
                        });
            } else if (groupItem.groupType == 1) {
                getUIFragmentHelper().getTitleBarView()
                        .setRightSecondButton(R.drawable.icon_share_homework, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showShareDialog();
                            }
                        });
                getUIFragmentHelper().getTitleBar()
                        .setRightIcon(R.drawable.icon_classinfo_setting, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                openEditGroup();
                            }
                        });
            } else {
                getUIFragmentHelper().getTitleBar()
                        .setRightIcon(R.drawable.icon_share_homework, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                                    BroadcastSender.sendVirtualTip();
                                } else {
                                    showShareDialog();
                                    EventLogger.logEvent("b_share_in_assign_personal", null);
                                    EventLogger.logEvent("b_mygroup_share", null);
                                }
                            }
                        });
            }
        } else {
            // Task 9 starts after a one-second delay, the same delay reloadGroupData uses for own
            // groups, and runs in mode 1 so the result rebuilds the full header.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadQuestions(1);
                }
            }, 1000L);
            // Starts as uncollected; bindGroupData swaps in the collected icon if the server
            // reports isCollected.
            getUIFragmentHelper().getTitleBar()
                    .setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
        }
        getUIFragmentHelper().getLoadingView().showLoading();
    }

    /**
     * Reaching the bottom of the scroller is the only trigger for paging here, and it goes through
     * onGetMore and its isLoaded check. Reaching the top does nothing.
     */
    private BorderScrollView.OnBorderListener borderListener = new BorderScrollView.OnBorderListener() {

        @Override
        public void onReachTop() {

        }

        @Override
        public void onReachBottom() {
            onGetMore();
        }
    };

    /**
     * 重命名题组名称
     */
    public void showRenameDialog() {
        Bundle args = new Bundle();
        args.putString("groupname", groupItem.groupName);
        args.putInt("type", 2);
        args.putString("groupid", groupItem.groupId);
        args.putString("title", "题组名称");
        QuestionGroupNameFragment nameFragment = (QuestionGroupNameFragment) Fragment
                .instantiate(getActivity(),
                        QuestionGroupNameFragment.class.getName(), args);
        nameFragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {

            @Override
            public void onNameSaved(QuestionGroup group) {
                onGroupRenamed(group);
                EventLogger.logEvent("b_mygroup_rename", null);
            }
        });
        navigateTo(nameFragment);
    }

    /**
     * After a photo question is submitted, groupItem is replaced by the service's current photo
     * group. It is reloaded with defaultLoadMode, so task 1 starts again at page 0, and a change
     * broadcast lets other screens refresh.
     */
    private void openPhotoQuestion() {
        AssignPhotoQuestionFragment photoFragment = (AssignPhotoQuestionFragment) Fragment
                .instantiate(getActivity(),
                        AssignPhotoQuestionFragment.class.getName(), null);
        photoFragment.setOnSubmitListener(new AssignPhotoQuestionFragment.OnSubmitListener() {

            @Override
            public void onDone() {
                groupItem = personGroupService.getCurrentData().photoGroup;
                loadQuestions(defaultLoadMode);
                BroadcastSender.sendPersonGroupChanged();
            }
        });
        navigateTo(photoFragment);
    }

    /**
     * Own groups show no subtype tabs. The delayed runnable reads the field groupItem, not the
     * parameter, so it loads whichever group is current when it fires, one second later.
     */
    private void reloadGroupData(QuestionGroup groupItem) {
        HomeworkDetail.QuestionSubtype subType = new HomeworkDetail.QuestionSubtype();
        subType.groupId = groupItem.groupId;
        tabLayout.setVisibility(View.GONE);
        // 特别处理题组的初始化
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(1, 1, PackageWebListFragment.this.groupItem.groupId);
            }
        }, 1000L);
    }

    /**
     * Applies a question response. With refreshMode 1 it rebuilds the whole header (owner, time,
     * name, title, references, difficulty, description, collect icon, avatar, tabs) and then the
     * list; other modes only replace the list. For example, a tab click calls loadQuestions(2),
     * task 9 runs, and onGet calls this with 2, so the header stays as it is. This method reads
     * questionListData through showEmptyHint; onGet sets it to the same result first.
     */
    public void bindGroupData(int refreshMode, final HomeworkDetail questionListData) {
        if (refreshMode == 1) {
            teacherSchoolView.setText(questionListData.schoolName);
            teacherNameView.setText(questionListData.teacherName);
            difficultyView.setVisibility(View.GONE);
            if (questionListData.addTime != 0L) {
                timeView.setText(TimeUtils.formatTime(questionListData.addTime));
            }
            groupNameView.setText(questionListData.groupName);
            getUIFragmentHelper().getTitleBar()
                    .setTitle(questionListData.groupName);
            // A reference count of 0 leaves the label as it was instead of showing "0".
            if (questionListData.referCount != 0) {
                referView.setText(questionListData.referCount + "人参考");
            }
            if (TextUtils.isEmpty(questionListData.schoolName))
                teacherDividerView.setVisibility(View.GONE);
            else
                teacherDividerView.setVisibility(View.VISIBLE);
            // A recommended teacher gets an icon to the right of the name, 5 dp apart, sized by
            // minimum width and intrinsic height. The divider is then hidden even when a school
            // name was present, overriding the check just above.
            if (!TextUtils.isEmpty(questionListData.teacherName)) {
                if (questionListData.isRecommended) {
                    Drawable rightDrawable = getResources().getDrawable(
                            R.drawable.icon_group_recommend);
                    rightDrawable.setBounds(0, 0,
                            rightDrawable.getMinimumWidth(),
                            rightDrawable.getIntrinsicHeight());
                    teacherNameView.setCompoundDrawables(null, null,
                            rightDrawable, null);
                    teacherNameView.setCompoundDrawablePadding(ActivityUtil
                            .dip2px(5.0F));
                    teacherDividerView.setVisibility(View.GONE);
                }
            }
            // Difficulty 0 hides the label. Values 1 to 4 choose the matching star drawable, shown
            // to the right of the label text.
            if (questionListData.difficulty == 0) {
                difficultyView.setVisibility(View.GONE);
            } else {
                int drawableId = 0;
                switch (questionListData.difficulty) {
                    case 1:
                        drawableId = R.drawable.bt_question_difficulty_1;
                        break;
                    case 2:
                        drawableId = R.drawable.bt_question_difficulty_2;
                        break;
                    case 3:
                        drawableId = R.drawable.bt_question_difficulty_3;
                        break;
                    case 4:
                        drawableId = R.drawable.bt_question_difficulty_4;
                        break;
                }
                Drawable rightDrawable = getResources().getDrawable(drawableId);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
                        rightDrawable.getMinimumHeight());
                difficultyView.setVisibility(View.VISIBLE);
                difficultyView.setCompoundDrawables(null, null, rightDrawable,
                        null);
            }

            // The description is HTML rendered in a WebView; an empty one hides the view instead
            // of loading a blank page.
            if (TextUtils.isEmpty(questionListData.description)) {
                descWebView
                        .setVisibility(View.GONE);
            } else {
                EmailValidator.loadHtml(descWebView, questionListData.description);
                descWebView
                        .setVisibility(View.VISIBLE);
            }

            // Both icons keep collectClickListener, so a tap always sends task 10, and the
            // server's flag decides which icon the user sees first.
            if (questionListData.isCollected) {
                getUIFragmentHelper().getTitleBar()
                        .setRightIcon(R.drawable.icon_group_collect, collectClickListener);
            } else {
                getUIFragmentHelper().getTitleBar()
                        .setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
            }

            ImageLoader.getInstance().displayImage(questionListData.headPhoto, teacherImageView,
                    R.drawable.profile_icon_default, new DefaultImageOptions());

            List<HomeworkDetail.QuestionSubtype> subTypes = questionListData.subTypes;
            // Tabs appear only when the package has more than one subtype. Each tab is added with
            // MATCH_PARENT size and weight 1, so the tabs share the row equally. The tab whose
            // typeId equals selectedSubTypeId in the response starts out selected.
            if (questionListData.subTypes != null && questionListData.subTypes.size() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.weight = 1.0F;
                for (int i = 0; i < subTypes.size(); i++) {
                    View view = View.inflate(getActivity(),
                            R.layout.layout_viewpager_tab, null);
                    TextView tabText = (TextView) view
                            .findViewById(R.id.viewpager_tab_name);
                    tabText.setText(subTypes.get(i).typeName);
                    if (questionListData.selectedSubTypeId == subTypes.get(i).typeId)
                        view.setSelected(true);
                    tabLayout.addView(view, params);
                    final int index = i;
                    // A tab click stores that subtype, moves the highlight, and reloads with mode
                    // 2. Task 9 then fetches questions filtered by the new typeId, and
                    // bindGroupData replaces only the list.
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectedSubType = subTypes.get(index);
                            selectSubTypeTab(questionListData, selectedSubType);
                            loadQuestions(2);
                        }
                    });
                }

            } else {
                tabLayout.setVisibility(View.GONE);
            }
            setQuestionsList(questionListData.questionList);
        } else {
            setQuestionsList(questionListData.questionList);
        }

        // 更新选中的subTpye
        List<HomeworkDetail.QuestionSubtype> subTypes = questionListData.subTypes;
        // Swaps selectedSubType for the server's object with the same typeId, so openEditGroup and
        // later requests use the server's fields. For example, a "type_id" argument of 3 and a
        // response listing typeId 3 makes that listed object current. With no match, the current
        // object is kept.
        if (subTypes != null) {
            for (int i = 0; i < subTypes.size(); i++) {
                HomeworkDetail.QuestionSubtype tempSubType = subTypes.get(i);
                if (tempSubType.typeId == selectedSubType.typeId) {
                    selectedSubType = tempSubType;
                    break;
                }
            }
        }
        // Sets the empty hint from totalCount before the count label is updated, so a package with
        // no questions shows the hint instead of a blank list.
        showEmptyHint("暂无题目");
        allCountView.setText("全部题目(" + questionListData.totalCount + ")");
    }

    /**
     * Chooses between the empty view and the list using questionListData.totalCount, so
     * questionListData must be set before this is called. With totalCount 0 the given text goes
     * into the empty view and the list is removed from layout; otherwise the list is shown.
     */
    private void showEmptyHint(String defaultText) {
        if (this.questionListData.totalCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            questionListView.setVisibility(View.GONE);
            TextView textView = (TextView) emptyView
                    .findViewById(R.id.empty_hint);
            textView.setText(defaultText);
        } else {
            emptyView.setVisibility(View.GONE);
            questionListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the position of the subtype's typeId in the response list, falling back to 0 when
     * nothing matches, and marks only that tab child as selected. This relies on the tabs having
     * been added in the same order as subTypes.
     */
    private void selectSubTypeTab(final HomeworkDetail questionListData,
                                  final HomeworkDetail.QuestionSubtype subType) {
        List<HomeworkDetail.QuestionSubtype> subTypes = questionListData.subTypes;
        int index = 0;
        for (int i = 0; i < subTypes.size(); i++) {
            HomeworkDetail.QuestionSubtype tempSubType = subTypes.get(i);
            if (tempSubType.typeId == subType.typeId) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View view = tabLayout.getChildAt(i);
            if (i == index)
                view.setSelected(true);
            else
                view.setSelected(false);
        }
    }

    /**
     * Builds the overflow menu. Other groups get one share item with id 0. Own groups with
     * itemType 300 get rename (0), edit (1) and delete (2). Other own groups get an empty list.
     * onMenuItemClick depends on these ids.
     */
    @Override
    public List<ShareMenuItem> getMenuItems() {
        List<ShareMenuItem> menu = new ArrayList<>();
        if (!groupItem.isMyGroup()) {
            menu.add(new ShareMenuItem(0, R.drawable.icon_share_homework, "分享"));
        } else {
            if (groupItem.itemType == 300) {
                menu.add(new ShareMenuItem(0, R.drawable.bt_menu_rename, "重命名"));
                menu.add(new ShareMenuItem(1, R.drawable.bt_menu_rename, "编辑题组"));
                menu.add(new ShareMenuItem(2, R.drawable.bt_menu_delete_info, "删除题组"));
            }
        }
        return menu;
    }

    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        // Id 0 means rename for own groups and share for other groups, which matches how
        // getMenuItems assigns the id. Rename, share and delete first check the virtual-token
        // state and only send the tip while it is enabled. Id 1 relies on the check inside
        // openEditGroup.
        super.onMenuItemClick(item);
        switch (item.id) {
            case 0:
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                } else if (groupItem.isMyGroup()) {
                    showRenameDialog();
                } else {
                    showShareDialog();
                }
                break;

            case 1:
                openEditGroup();
                break;
            case 2:
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    BroadcastSender.sendVirtualTip();
                } else {
                    EventLogger.logEvent("b_mygroup_delete", null);
                    showDeleteDialog();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the group editor with the questions loaded so far. For a group loaded only in part,
     * for example 20 of 25, the editor receives those 20. It stops early, with a tip or a toast,
     * when the virtual token is enabled or nothing is loaded.
     */
    private void openEditGroup() {
        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
            BroadcastSender.sendVirtualTip();
            return;
        } else if (getQuestionList() == null || getQuestionList().size() == 0) {
            ToastUtils.postShortToast(getActivity(), "题组中还没有题目");
            return;
        }
        Bundle args = new Bundle();
        selectedSubType.items = getQuestionList();
        args.putSerializable("subType", selectedSubType);
        args.putSerializable("groupItem", groupItem);
        QuestionGroupEditFragment packageListFragment = (QuestionGroupEditFragment) QuestionGroupEditFragment
                .newFragment(getActivity(), QuestionGroupEditFragment.class,
                        args);
        packageListFragment.setQuestionsChangedListener(new QuestionGroupEditFragment.QuestionsChangedListener() {

            @Override
            public void onQuestionsChanged(List<QuestionItem> questions) {
                // After an edit the list is hidden and the group reloads from page 0 using
                // defaultLoadMode, so task 1 replaces the list instead of appending to it.
                removeQuestions((List) null);
                questionListView.setVisibility(View.GONE);
                loadData(1, defaultLoadMode, groupItem.groupId);
            }
        });
        navigateTo(packageListFragment);
    }

    /**
     * Own groups load through task 1 with their group id, and other groups through task 9. The
     * refresh value becomes the load mode. In task 9, mode 1 also rebuilds the header. In task 1,
     * defaultLoadMode restarts at page 0, and any other mode with existing data asks for the next
     * page.
     */
    private void loadQuestions(int refresh) {
        if (groupItem.isMyGroup()) {
            loadData(1, refresh,
                    groupItem.groupId);
        } else {
            loadData(9,
                    refresh);
        }
    }

    /**
     * Attached only to the select-all view in onViewCreatedImpl; the click logs an event and then
     * runs the select-all checks.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_all_question:
                    EventLogger.logEvent("b_questionpackage_selectall", null);
                    selectAllQuestions();
                    break;

                case R.id.questiongroup_rename_btn:
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                    } else {
                        showRenameDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Collect toggling needs at least one loaded question. It sends task 10 in mode 2, and the
     * icon changes only after toggleCollect runs on the result.
     */
    private View.OnClickListener collectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                BroadcastSender.sendVirtualTip();
            } else if (getQuestionList() == null
                    || getQuestionList().size() <= 0) {
                ToastUtils.postShortToast(getActivity(), "未找到题目，无法收藏");
            } else {
                loadData(10,
                        2);
            }
        }
    };

    /**
     * Keeps row highlights in step with the basket: removed questions are highlighted with state
     * 0, added ones with state 1, by question id. Null entries in a removal list are skipped; an
     * empty or null add list returns at once.
     */
    private QuestionChangeListener homeworkChangeListener = new QuestionChangeListener() {

        @Override
        public void onQuestionsRemoved(List<QuestionItem> questions) {
            if (questions != null) {
                for (int i = 0; i < questions.size(); i++) {
                    QuestionItem questionItem = questions.get(i);
                    if (questionItem != null)
                        highlightQuestion(questionItem.questionId, 0);
                }
            }
        }

        @Override
        public void onQuestionsAdded(List<QuestionItem> questions) {
            if (questions == null || questions.size() == 0)
                return;
            for (int i = 0; i < questions.size(); i++) {
                QuestionItem questionItem = questions.get(i);
                highlightQuestion(questionItem.questionId, 1);
            }
        }
    };

    /**
     * Checks whether every loaded question is already in the basket before asking to add them all.
     * Matches are counted only when the basket holds at least as many questions as are loaded,
     * since otherwise some must be missing. For example, 3 loaded questions and a basket of 5
     * holding all 3 gives selectedCount 3, so a toast is shown and no dialog opens.
     */
    private void selectAllQuestions() {
        if (getQuestionList() != null && getQuestionList().size() != 0) {
            List<QuestionItem> preQuestions = getQuestionList();
            List<QuestionItem> basketQuestions = homeworkBasketService
                    .getQuestions();
            int selectedCount = 0;
            if (preQuestions.size() <= basketQuestions.size()) {
                for (int i = 0; i < preQuestions.size(); i++) {
                    for (int j = 0; j < basketQuestions.size(); j++) {
                        if (preQuestions.get(i).questionId.equals(basketQuestions
                                .get(j).questionId))
                            selectedCount++;
                    }
                }
            }
            if (preQuestions.size() > 0 && selectedCount == preQuestions.size()) {
                ToastUtils.postShortToast(getActivity(), "已经全部选入");
                return;
            }
            // For a group loaded only in part, the prompt says only the loaded questions will be
            // added and gives their count, for example 10 of 25; otherwise it gives the group's
            // loaded total.
            if (isPartiallyLoaded())
                showConfirmDialog("当前题组题目未全部加载\n要将已加载的"
                        + getQuestionList().size() + "道题目全部选入吗?");
            else
                showConfirmDialog("将本题组" + getQuestionList().size() + "道题目全部选入?");
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        }
    }

    /**
     * Replaces any open dialog with a two-button prompt. Button index 0 adds every loaded question
     * to the basket, and any index closes the dialog through the field, not the callback argument.
     */
    private void showConfirmDialog(String text) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createMessageDialog(getActivity(),
                R.drawable.icon_dialog_message, "提示", text, "取消", "确定",
                new DialogHelper2.DialogButtonListener() {

                    @Override
                    public void onButtonClick(Dialog dialog, int index) {
                        if (index == 0)
                            homeworkBasketService.addQuestions(getQuestionList());
                        PackageWebListFragment.this.dialog.dismiss();
                    }
                });
        dialog.show();

    }

    /**
     * Only own groups are paged, so only they can be partly loaded. For example, totalCount 25
     * with 20 loaded questions gives true. questionListData must be set before this is called.
     */
    public boolean isPartiallyLoaded() {
        return groupItem.isMyGroup()
                && questionListData.totalCount > getQuestionList()
                .size();
    }

    /**
     * Runs when task 10 returns. It flips the local isCollected, so the next task 10 sends the
     * opposite is_collect value, then updates the icon, shows a matching toast, notifies the host
     * listener and broadcasts the change.
     */
    public void toggleCollect() {
        questionListData.isCollected = !questionListData.isCollected;
        if (questionListData.isCollected) {
            getUIFragmentHelper().getTitleBar()
                    .setRightIcon(R.drawable.icon_group_collect, collectClickListener);
            ToastUtils.postShortToast(getActivity(), "收藏成功！");
        } else {
            getUIFragmentHelper().getTitleBar()
                    .setRightIcon(R.drawable.icon_group_uncollect, collectClickListener);
            ToastUtils.postShortToast(getActivity(), "取消收藏成功！");
        }
        if (groupChangeListener != null) {
            groupChangeListener.onCollectChanged();
        }
        BroadcastSender.sendPersonGroupChanged();
    }

    /**
     * Applies a saved name to the title, groupItem and the header text. The rename icon and its
     * click handler are set again because the header text is rebuilt.
     */
    private void onGroupRenamed(QuestionGroup group) {
        ToastUtils.postShortToast(getActivity(), "重命名题组成功");
        getUIFragmentHelper().getTitleBar()
                .setTitle(group.groupName);
        groupItem.groupName = group.groupName;
        EmailValidator.setTextWithIcon(getActivity(), groupNameView, groupItem.groupName + "  ",
                R.drawable.rename_questiongroup, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showRenameDialog();
                    }

                });
        if (groupChangeListener != null) {
            groupChangeListener.onGroupChanged();
        }
    }

    @Override
    public void onGetMore() {
        // isLoaded is cleared by onPreAction at the start of tasks 1 and 9. It is set again only by
        // results of tasks 9 and 1, or by any failure. While it is false, scrolling to the bottom
        // starts no new page request.
        if (questionListData == null || !isLoaded)
            return;
        // Own groups page through task 1. When the current page is not the last, the next one is
        // requested in mode 2. For example, pageIndex 1 with pageCount 3 loads page 2, while
        // pageIndex 2 only hides the load-more footer. Other groups arrive in one response, so
        // there is nothing more to load.
        if (groupItem != null && groupItem.isMyGroup()) {
            if (questionListData.pageIndex != questionListData.pageCount - 1) {
                loadData(1,
                        2, groupItem.groupId);
            } else {
                hideLoadMore();
            }
        } else {
            hideLoadMore();
        }
    }

    /**
     * Opens one question's detail with its index and the group id. The id must parse as an int; a
     * non-numeric groupId makes Integer.parseInt throw NumberFormatException. Recorder changes
     * from the detail screen are written back into the same QuestionItem object.
     */
    @Override
    public void openQuestionDetail(int index, final QuestionItem question) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        bundle.putInt("index", index);
        bundle.putInt("groupid", Integer.parseInt(this.groupItem.groupId));
        HomeworkContentInfoFragment questionFragment = (HomeworkContentInfoFragment) Fragment
                .instantiate(getActivity(),
                        HomeworkContentInfoFragment.class.getName(), bundle);
        questionFragment
                .setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {

                    @Override
                    public void onRecordersChanged(ArrayList<UserAccount> users) {
                        question.recorders = users;
                    }
                });
        navigateTo(questionFragment);
    }

    /**
     * After the base class handles the basket change, additions (state 1) to own groups log an
     * event chosen by groupType. The basket view animates for both additions and removals.
     */
    @Override
    public void addOrRemoveQuestionBox(int index, int state, String questionId) {
        super.addOrRemoveQuestionBox(index, state, questionId);
        if (state == 1 && groupItem.isMyGroup()) {
            if (groupItem.groupType == 1) {
                EventLogger.logEvent("b_collect_add_basket", null);
            } else if (groupItem.groupType == 2) {
                EventLogger.logEvent("b_photo_add_basket", null);
            } else {
                EventLogger.logEvent("b_mygroup_add_basket", null);
            }
        }
        playScaleAnimation(basketView);
    }

    /**
     * Mode 1 shows the full loading view. Other modes show loading with empty text, except for
     * task 1, so paging an own group happens without an overlay. Clearing isLoaded for tasks 1 and
     * 9 stops onGetMore from stacking page requests.
     */
    @Override
    public void onPreAction(int taskType, int loadMode) {
        if (loadMode == 1) {
            getUIFragmentHelper().getLoadingView()
                    .showLoading();
        } else if (taskType != 1) {
            getUIFragmentHelper().getLoadingView()
                    .showLoading("");
        }
        if (taskType == 1 || taskType == 9)
            isLoaded = false;
    }

    /**
     * Hides the load-more footer once the first page has replaced the list.
     */
    public void onListLoaded() {
        hideLoadMore();
    }

    /**
     * Builds and runs the request for a task number and returns its result, or null for an unknown
     * task or an aborted request. userType starts at 2, the value kept while isShare is set.
     */
    @Override
    public BaseResult onProcess(int taskType, int loadMode, Object... params) {
        BaseResult baseObject = null;
        int userType = 2;
        // Task 9 loads a package's questions, filtered by the selected subtype and the group's
        // itemType. The parsed HomeworkDetail is created with the user type worked out below.
        if (taskType == 9) {
            String url = ApiUrls.getPackageQuestionsUrl(
                    LoginUserHelper.getToken(),
                    groupItem.groupId, selectedSubType.typeId, groupItem.itemType);
            // Without isShare, the group's own userType is used, except that -1 falls back to 3.
            // For example, userType 1 is sent as 1, and -1 becomes 3.
            if (!isShare) {
                if (groupItem.userType != -1)
                    userType = groupItem.userType;
                else
                    userType = 3;
            }
            HomeworkDetail homeworkDetail = new HomeworkDetail(userType);
            baseObject = new ApiRequest<HomeworkDetail>().get(url, homeworkDetail, 0L);
        } else if (taskType == 5) {
            String url = ApiUrls.getRenameGroupUrl(LoginUserHelper
                    .getToken());
            JSONObject body = new JSONObject();
            try {
                body.put("name", (String) params[0]);
                body.put("group_id", (String) params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = body.toString();
            if (TextUtils.isEmpty(jsonStr))
                return null;
            baseObject = new ApiRequest<QuestionGroup>().post(url,
                    jsonStr, new QuestionGroup());
            ((QuestionGroup) baseObject).groupId = (String) params[1];
            ((QuestionGroup) baseObject).groupName = (String) params[0];
        } else if (taskType == 6) {
            // Task 6 deletes the group whose id is params[0]; the id goes both into the URL and
            // into the body. The result carries that id on to onGroupDeleted.
            String url = ApiUrls.getDeleteGroupUrl(LoginUserHelper.getToken(),
                    (String) params[0]);
            JSONObject body = new JSONObject();
            try {
                body.put("group_id", (String) params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = body.toString();
            if (TextUtils.isEmpty(jsonStr))
                return null;
            baseObject = new ApiRequest<QuestionGroup>().post(url,
                    jsonStr, new QuestionGroup());
            ((QuestionGroup) baseObject).groupId = (String) params[0];
        } else if (taskType == 8) {
            // Task 8 asks for share content. Other groups send their own itemType as
            // share_item_type and own groups send 4; the channel type is params[0], the share menu
            // id 1 to 4, sent as a string.
            String url = ApiUrls
                    .getShareUrl(LoginUserHelper.getToken());
            JSONObject body = new JSONObject();
            try {
                if (!groupItem.isMyGroup()) {
                    body.put("share_item_type",
                            groupItem.itemType);
                } else {
                    body.put("share_item_type", 4);
                }
                body.put("share_item_id", groupItem.groupId);
                body.put("share_channel_type",
                        String.valueOf(params[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = body.toString();
            baseObject = new ApiRequest<ShareInfoResult>().post(url,
                    jsonStr, new ShareInfoResult());
        } else if (taskType == 10) {
            // Task 10 toggles collection. is_collect asks for the opposite of the current state:
            // "0" when the group is already collected, "1" when it is not.
            String url = ApiUrls
                    .getCollectUrl(LoginUserHelper.getToken());
            JSONObject body = new JSONObject();
            try {
                body.put("source_type", questionListData.sourceType);
                body.put("source_id", groupItem.groupId);
                body.put("is_collect", questionListData.isCollected ? "0" : "1");
                // from_type without isShare: itemType 50 gives 5, other groups 3, own groups 1.
                // With isShare it stays 2.
                if (!isShare) {
                    if (groupItem.itemType == 50)
                        userType = 5;
                    else if (!groupItem.isMyGroup()) {
                        userType = 3;
                    } else {
                        userType = 1;
                    }
                }
                body.put("from_type", userType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = body.toString();
            baseObject = new ApiRequest<BaseResult>().post(url, jsonStr,
                    new BaseResult());
        } else if (taskType == 1) {
            // Task 1 loads one page of an own group, 10 questions per page, for the group id in
            // params[0].
            isLoaded = false;
            int pageIndex = 0;
            if (this.questionListData != null) {
                // Page choice: with no earlier data, or in defaultLoadMode, page 0 is requested.
                // Otherwise the next page is requested, unless the last page is already loaded;
                // then a toast is shown and null is returned. For example, pageIndex 2 of
                // pageCount 5 asks for page 3, while pageIndex 4 stops there.
                if (loadMode != defaultLoadMode) {
                    if (this.questionListData.pageIndex == this.questionListData.pageCount - 1) {
                        ToastUtils.postShortToast(getActivity(), "没有更多了");
                        return null;
                    }
                    pageIndex = this.questionListData.pageIndex + 1;
                }
            }

            String url = ApiUrls.getGroupQuestionsUrl(LoginUserHelper.getToken(),
                    (String) params[0], "-1", "-1", "0", "0", pageIndex, 10);
            HomeworkDetail homeworkDetail = new HomeworkDetail(1);
            baseObject = new ApiRequest<HomeworkDetail>().get(url,
                    homeworkDetail, 0L);
            // Only an available response replaces questionListData, so a failed page keeps the
            // previous counters, and onGetMore can ask for the same page again.
            if (baseObject.isAvailable())
                this.questionListData = (HomeworkDetail) baseObject;
        }

        return baseObject;
    }

    /**
     * Reports the result of a manual update check, such as the one started from the unknown-type
     * empty view. onUpdateStatus posts to the handler before showing toasts: status 1 means
     * already up to date, status 2 means the check failed, and other values show nothing.
     */
    private UpdateListener updateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable(boolean hasUpdate,
                                      AppVersionInfo versionInfo) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                }
            });

        }

        @Override
        public void onUpdateStatus(boolean pkgExist,
                                   final int status) {
            HandlerUtils.post(new Runnable() {

                @Override
                public void run() {
                    if (status == 1)
                        ToastUtils.postShortToast(
                                getActivity(), "当前已是最新版本");
                    else if (status == 2) {
                        ToastUtils.postShortToast(getActivity(),
                                "检测失败");
                    }
                }
            });
        }
    };

    @Override
    public void onGet(final int taskType, int loadMode, BaseResult result) {
        super.onGet(taskType, loadMode, result);
        // Task 9 reopens paging and stores the response. If it contains a question type the app
        // cannot show, an empty view offers an update check instead of the list. Otherwise
        // bindGroupData gets the same load mode, so mode 1 rebuilds the header.
        if (taskType == 9) {
            isLoaded = true;
            questionListData = (HomeworkDetail) result;
            if (((HomeworkDetail) result).hasUnknownType) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "存在未知题型，请更新版本！",
                        "", "检查更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((UpdateChecker) getService("com.cyvorio.wb_update")).checkAsync(false);
                            }
                        });
            } else bindGroupData(loadMode, (HomeworkDetail) result);
        } else if (taskType == 6) {
            onGroupDeleted((QuestionGroup) result);
        } else if (taskType == 8) {
            // Task 8 returns without sharing when the response is unavailable or no channel was
            // recorded. A missing image URL gets a default image. The stored channel then chooses
            // the QQ, QQ Zone, WeChat or WeChat Moments share call and logs a matching event.
            if (!result.isAvailable())
                return;
            ShareContent shareContent = ((ShareInfoResult) result).shareInfo;
            if (TextUtils.isEmpty(shareChannel)) {
                return;
            }
            if (TextUtils.isEmpty(shareContent.imageUrl)) {
                shareContent.imageUrl = "http://static.example/new_teacher.png";
            }
            if ("QQ".equals(shareChannel)) {
                EventLogger.logEvent("b_share_personal_qq", null);
                shareManager.shareToQQ(getActivity(), shareContent, null);
            } else if ("QQZone".equals(shareChannel)) {
                EventLogger.logEvent("b_share_personal_qq_zone", null);
                shareManager.shareToQZone(getActivity(), shareContent, null);
            } else if ("WX".equals(shareChannel)) {
                EventLogger.logEvent("b_share_personal_wx", null);
                shareManager.shareToWX(getActivity(), shareContent, null);
            } else if ("WXPYQ".equals(shareChannel)) {
                EventLogger.logEvent("b_share_personal_wx_circle", null);
                shareManager.shareToWXCircle(getActivity(), shareContent, null);
            }
        } else if (taskType == 10) {
            // The collect request returned, so the local flag, icon and listeners are updated by
            // toggleCollect.
            toggleCollect();
        } else if (taskType == 1) {
            // Task 1 already stored the response as questionListData in onProcess, so the
            // pageIndex read here is the page just received. Page 0 replaces the list and hides
            // the load-more footer; later pages are appended. An empty page shows the empty hint,
            // and its text for groupType 2 points to the title bar button.
            isLoaded = true;
            if (((HomeworkDetail) result).hasUnknownType) {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "存在未知题型，请更新版本！",
                        "", "检查更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((UpdateChecker) getService("com.cyvorio.wb_update")).checkAsync(false);
                            }
                        });
            } else if (result != null
                    && ((HomeworkDetail) result).questionList != null
                    && ((HomeworkDetail) result).questionList.size() > 0) {
                if (questionListData.pageIndex == 0) {
                    setQuestionsList(((HomeworkDetail) result).questionList);
                    onListLoaded();
                } else {
                    appendQuestions(((HomeworkDetail) result).questionList);
                }
                if (questionListData != null)
                    allCountView.setText("全部题目(" + questionListData.totalCount + ")");
                emptyView.setVisibility(View.GONE);
            } else {
                if (questionListData != null)
                    allCountView.setText("全部题目(" + questionListData.totalCount + ")");
                showEmptyHint(groupItem.groupType == 2 ? "这个题组还没有题目\n你可以点击右上角按钮添加到这里"
                        : "这个题组还没有题目\n你可以在题库中把题目添加到这里");
            }
        }
    }

    @Override
    public void onFail(int taskType, int loadMode, BaseResult result) {
        // Any failed task reopens paging, so reaching the bottom again can retry the request.
        super.onFail(taskType, loadMode, result);
        isLoaded = true;
    }

    @Override
    public void onDestroyViewImpl() {
        // Undoes what the view phase set up: the basket listener comes off the repository, the
        // basket view unregisters its listeners, and an open dialog is dismissed.
        super.onDestroyViewImpl();
        if (homeworkBasketService != null)
            homeworkBasketService.getListenerGroup().removeQuestionListener(homeworkChangeListener);
        basketView.unregisterListeners();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only one host listener is kept; a later call replaces the earlier one.
     */
    public void setGroupChangeListener(GroupChangeListener2 listener) {
        groupChangeListener = listener;
    }

    /**
     * Asks before deleting and warns about collected questions. Button index 0 starts the delete.
     * The dialog is shown 200 ms later, and that runnable shows whatever dialog the field holds
     * when it runs.
     */
    private void showDeleteDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "删除" + groupItem.groupName, "确定", "取消",
                "删除该组也将取消收藏习题", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int index) {
                        if (index == 0)
                            deleteGroup();
                        PackageWebListFragment.this.dialog.dismiss();
                    }
                });
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageWebListFragment.this.dialog.show();
            }
        }, 200L);
    }

    /**
     * Task 6 runs in mode 2, so a loading view without text is shown; onGet passes the result to
     * onGroupDeleted.
     */
    private void deleteGroup() {
        loadData(6,
                2, groupItem.groupId);
    }

    /**
     * After a delete, other screens are told through a broadcast and this screen closes, because
     * the group no longer exists.
     */
    private void onGroupDeleted(QuestionGroup group) {
        ToastUtils.postShortToast(getActivity(), "删除题组成功");
        BroadcastSender.sendPersonGroupChanged();
        finish();
    }

    /**
     * Offers five targets after checking that the group has questions. Position 0 opens the
     * same-school teacher share screen. Positions 1 to 4 call shareTo with the item's channel key
     * and id, so task 8 sends the id as share_channel_type. While the virtual token is enabled,
     * any choice only closes the dialog and sends the tip.
     */
    private void showShareDialog() {
        if (getQuestionList() == null || getQuestionList().size() == 0) {
            Toast.makeText(getActivity(), "题组内容为空,无法分享", Toast.LENGTH_SHORT).show();
            return;
        }
        final List<ShareMenuItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareMenuItem(0, R.drawable.icon_share_txls, "同校老师",
                "Teacher"));
        shareItems.add(new ShareMenuItem(1, R.drawable.icon_share_weichat,
                "微信好友", "WX"));
        shareItems.add(new ShareMenuItem(2, R.drawable.icon_share_pyq, "朋友圈",
                "WXPYQ"));
        shareItems.add(new ShareMenuItem(3, R.drawable.icon_share_qq,
                "QQ好友", "QQ"));
        shareItems.add(new ShareMenuItem(4, R.drawable.icon_share_qqzone,
                "QQ空间", "QQZone"));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AdapterView.OnItemClickListener l = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    dialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                } else {
                    ShareMenuItem item = shareItems.get(position);
                    if (position == 0) {
                        shareToTeacher();
                        EventLogger.logEvent("b_share_personal_teacher", null);
                    } else {
                        shareTo(item.key, item.id);
                    }
                    dialog.dismiss();
                }
            }
        };
        dialog = DialogHelper2.createListDialog(getActivity(), "",
                shareItems, l);
        dialog.show();
    }

    /**
     * Sharing with same-school teachers needs no share content request; the group is handed to a
     * separate screen.
     */
    private void shareToTeacher() {
        Bundle args = new Bundle();
        args.putSerializable("groupItem", groupItem);
        HomeworkShareTeacherFragment shareTeacherFragment = (HomeworkShareTeacherFragment) HomeworkShareTeacherFragment
                .newFragment(getActivity(), HomeworkShareTeacherFragment.class,
                        args);
        navigateTo(shareTeacherFragment);
    }

    /**
     * Stores the channel first, because the task 8 result in onGet shares only when shareChannel
     * is not empty. The menu id travels as the task parameter.
     */
    private void shareTo(String channel, int type) {
        shareChannel = channel;
        loadData(8,
                2,
                Integer.valueOf(type));
    }

    @Override
    public void onDestroyImpl() {
        // Removes the update listener added in onCreateImpl, so the checker keeps no reference to
        // this fragment after destroy.
        super.onDestroyImpl();
        if (updateService != null) {
            updateService.getNotifier().removeListener(updateListener);
        }
    }
}
