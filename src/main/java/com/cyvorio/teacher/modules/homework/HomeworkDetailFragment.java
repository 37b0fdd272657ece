/*
 * Shows, for one homework, which students in the class submitted it, did not submit it, or
 * submitted it late, in three grids filled from a server fetch. The homework and an urge-button
 * flag come from the fragment arguments. onViewCreatedImpl guesses the first layout from the
 * homework's counts and starts the fetch, and the result in onGet sets the final layout.
 * Background work runs in onProcess and returns to onGet or onFail, switched on a task id: 0 loads
 * the submit lists, 1 sends a reminder, 2 fetches invite share content. When the class has no
 * students, an empty view lets the teacher invite students through a share sheet or add them
 * directly.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkSubmitResult;
import com.cyvorio.teacher.base.bean.ShareInfoResult;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.adapter.StudentListAdapter;
import com.cyvorio.teacher.modules.students.GroupAddStudentFragment;
import com.cyvorio.teacher.modules.students.hmkresultrank.HomeworkResultRankFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private GridView submitGridView;
    private GridView unsubmitGridView;
    private GridView lastSubmitGridView;

    private TextView urgeButton;
    private TextView urgeHint;
    /**
     * Read from the arguments in onCreateViewImpl. Its counts drive the first layout, and its
     * class and homework ids feed every request and the result page.
     */
    private HomeworkItem homeworkItem;
    private StudentListAdapter submitAdapter;
    private StudentListAdapter unsubmitAdapter;
    private StudentListAdapter lastSubmitAdapter;
    private View unsubmitLayout;
    private View lastSubmitLayout;
    /**
     * One field holds whichever dialog is current, either the invite menu or the share sheet. Each
     * new dialog dismisses a showing one before replacing it, and onDestroyViewImpl dismisses what
     * remains.
     */
    private Dialog dialog;
    private ShareService2 shareService;
    /**
     * Set from the "isEnabled_UrgeBtn" argument. It only enables or disables the urge button;
     * whether the button is visible depends on the counts and the fetched lists.
     */
    private boolean urgeEnabled;
    /**
     * Assigned only in onGet, when the homework has no students and every list is empty. The
     * invite request (task 2) and the add-student page both read it.
     */
    private ClassInfoItem classInfo;
    private LinearLayout emptyLayout;
    private TextView emptyDesc;
    private Button emptyAddButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by service name from the activity; shareTo uses it for the four share targets.
        shareService = (ShareService2) getActivity().getSystemService("service_share");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments must carry "homeworkItem"; later code dereferences homeworkItem without a
        // null check.
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        urgeEnabled = getArguments().getBoolean("isEnabled_UrgeBtn");
        getTitleBar().setTitle("提交详情");
        View view = View.inflate(getActivity(),
                R.layout.layout_homework_detail, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        submitGridView = (GridView) view.findViewById(R.id.homework_detail_gridview);
        unsubmitLayout = view.findViewById(R.id.homework_detail_unsubmit_layout);
        unsubmitGridView = (GridView) view.findViewById(R.id.homework_detail_unsubmit_gridview);
        lastSubmitLayout = view.findViewById(R.id.homework_detail_lastsubmit_layout);
        lastSubmitGridView = (GridView) view.findViewById(R.id.homework_detail_lastsubmit_gridview);
        urgeButton = (TextView)view. findViewById(R.id.homework_detail_urge_btn);
        // The urge button and the empty-state add button share one listener, which switches on the
        // view id.
        urgeButton.setOnClickListener(buttonClickListener);
        urgeHint = (TextView)view. findViewById(R.id.homework_detail_urge_hint);

        emptyLayout = (LinearLayout) view.findViewById(R.id.homework_detail_empty_layout);
        emptyDesc = (TextView) view.findViewById(R.id.group_student_empty_desc);
        emptyAddButton = (Button) view.findViewById(R.id.group_student_list_empty_add);

        // Each grid has its own adapter, so each item listener looks up the clicked student in the
        // matching adapter.
        submitAdapter = new StudentListAdapter(getActivity());
        submitGridView.setAdapter(submitAdapter);
        submitGridView.setOnItemClickListener(submitItemClickListener);

        unsubmitAdapter = new StudentListAdapter(getActivity());
        unsubmitGridView.setAdapter(unsubmitAdapter);
        unsubmitGridView.setOnItemClickListener(unsubmitItemClickListener);

        lastSubmitAdapter = new StudentListAdapter(getActivity());
        lastSubmitGridView.setAdapter(lastSubmitAdapter);
        lastSubmitGridView.setOnItemClickListener(lastSubmitItemClickListener);

        //全部提交
        if (homeworkItem.studentCount == homeworkItem.submitCount && homeworkItem.studentCount != 0) {
            // Everyone submitted, e.g. studentCount 30 and submitCount 30: nothing to urge, so the
            // unsubmitted section and the urge controls are hidden.
            urgeButton.setVisibility(View.GONE);
            unsubmitLayout.setVisibility(View.GONE);
            urgeHint.setVisibility(View.GONE);
        } else if (homeworkItem.studentCount == 0) {
            // No students at all (studentCount 0): the submitted grid is hidden as well, leaving
            // room for the empty state that onGet may show.
            urgeButton.setVisibility(View.GONE);
            unsubmitLayout.setVisibility(View.GONE);
            urgeHint.setVisibility(View.GONE);
            submitGridView.setVisibility(View.GONE);
        } else {
            // Partly submitted, e.g. 30 students and 25 submissions: the urge controls are shown,
            // and the flag decides whether the button can be pressed.
            unsubmitLayout.setVisibility(View.VISIBLE);
            urgeButton.setVisibility(View.VISIBLE);
            urgeHint.setVisibility(View.VISIBLE);
            if (urgeEnabled) {
                urgeButton.setEnabled(true);
            } else {
                urgeButton.setEnabled(false);
            }
            urgeHint.setText("点催作业，提醒未提交的学生交作业");
        }

        // The layout above is only a first guess; onGet resets each section from the lists the
        // server returns.
        loadDefaultData(1, homeworkItem.homeworkId);
        // At 1536 pixels wide or more, the submitted and unsubmitted grids use eight columns; the
        // late-submission grid keeps its layout's column count.
        if (BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels >= 1536) { //for HD
            submitGridView.setNumColumns(8);
            unsubmitGridView.setNumColumns(8);
        }
    }

    @Override
    public void onPreAction(int taskId, int type) {
        super.onPreAction(taskId, type);
        // Only the submit-list fetch shows the loading view; the reminder and share requests run
        // without it.
        if (taskId == 0) {
            getUIFragmentHelper().getLoadingStateView().showLoading();
        }
    }

    @Override
    public void onGet(int taskId, int type, BaseResult result) {
        super.onGet(taskId, type, result);
        if (taskId == 0) {
            HomeworkSubmitResult results = (HomeworkSubmitResult) result;
            // Counts how many of the three lists have entries (0 to 3). Zero is one of the
            // conditions for the empty state below.
            int l = 0;
            // A null list is treated the same as an empty one.
            if(results.doList!=null&&results.doList.size()>0){
                submitGridView.setVisibility(View.VISIBLE);
                // Any non-empty list hides the empty view, which may have been shown by an earlier
                // load.
                emptyLayout.setVisibility(View.GONE);
                submitAdapter.setItems(results.doList);
                l++;
            } else {
                submitGridView.setVisibility(View.GONE);
            }

            if(results.unDoList!=null&&results.unDoList.size()>0){
                unsubmitLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                urgeButton.setVisibility(View.VISIBLE);
                // Refreshing the lists re-applies the flag, so a button disabled after a reminder
                // is re-enabled here if the flag is true.
                if (urgeEnabled) {
                    urgeButton.setEnabled(true);
                } else {
                    urgeButton.setEnabled(false);
                }
                urgeHint.setVisibility(View.VISIBLE);
                urgeHint.setText("点催作业，提醒未提交的学生交作业");
                unsubmitAdapter.setItems(results.unDoList);
                l++;
            } else {
                urgeButton.setVisibility(View.GONE);
                urgeHint.setVisibility(View.GONE);
                unsubmitLayout.setVisibility(View.GONE);
            }

            if(results.lateDoList!=null&&results.lateDoList.size()>0){
                lastSubmitLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                lastSubmitAdapter.setItems(results.lateDoList);
                l++;
            } else {
                lastSubmitLayout.setVisibility(View.GONE);
            }

            // The empty state needs both a zero studentCount and three empty lists. If
            // studentCount is non-zero but every list is empty, the empty view keeps whatever
            // state it had.
            if (homeworkItem.studentCount==0&&l==0) {
                ClassInfoManager classInfoManager = (ClassInfoManager) getActivity()
                        .getSystemService("com.cyvorio.wb_updateclasses");
                // The class is looked up through a named system service; a null result means no
                // class with this id is known locally.
                classInfo = classInfoManager.getByClassId(homeworkItem.classId);
                if (classInfo != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyDesc.setText("该班群暂无学生\r\n学生可通过群号\"" + classInfo.classCode + "\"加入");
                    // The add button gets its listener only when the class was found, so the
                    // invite and add-student actions reached from it always see a non-null
                    // classInfo.
                    emptyAddButton.setOnClickListener(buttonClickListener);
                }
                else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    // With no class found there is nothing to add students to, so only the text is
                    // shown.
                    emptyAddButton.setVisibility(View.GONE);
                    emptyDesc.setText("该班群不存在\r\n可能创建过这个班群之后删除了");
                }
            }
        } else if (taskId == 1) {
            // Disabling the button after a successful reminder stops the same reminder being sent
            // again from this screen.
            urgeButton.setEnabled(false);
            BroadcastSender.sendUrgeHomeworkCommit();
            ToastUtils.postShortToast(getActivity(),"催作业成功");
        } else if (taskId == 2) {
            // The cast depends on task 2 in onProcess returning a ShareInfoResult.
            showShareDialog(((ShareInfoResult)result).shareInfo);
        }
    }

    @Override
    public void onFail(int taskId, int type, BaseResult result) {
        // A failed share-content fetch only shows a toast here and is not passed to super; other
        // failures go to the base class.
        if (taskId == 2) {
            ToastUtils.postShortToast(getActivity(),"获取分享数据失败");
        }
        else {
            super.onFail(taskId, type, result);
        }
    }

    @Override
    public BaseResult onProcess(int taskId, int type, Object... objects) {
        if (taskId == 0) {
            // objects[0] must be the homework id as a String, as passed to loadDefaultData with
            // homeworkItem.homeworkId.
            String url = ApiUrls.getSubmitStudentsDetailUrl(LoginUserHelper.getToken(), (String) objects[0]);
            HomeworkSubmitResult result = new HomeworkSubmitResult();
            return new ApiRequest<HomeworkSubmitResult>().get(url, result, -1L);
        }else if (taskId == 1) {
            String url = ApiUrls.getRemindUrl(LoginUserHelper.getToken());
            String body;
            // The body is a JSON object like {"homework_id": "..."}. If put throws, the exception
            // is only printed and an empty JSON object is posted.
            JSONObject job = new JSONObject();
            try {
                job.put("homework_id",homeworkItem.homeworkId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body = job.toString();
            if (!TextUtils.isEmpty(body)) {
                return new ApiRequest<BaseResult>().post(url,body,new BaseResult());
            }
        }else if (taskId == 2) {
            // Uses classInfo, set in onGet's empty-state branch, to request the invite text for
            // this class code.
            String url = ApiUrls.getStudentInviteContentUrl(LoginUserHelper.getToken(), classInfo.classCode);
            ShareInfoResult result = new ShareInfoResult();
            return new ApiRequest<ShareInfoResult>().get(url, result, -1L);
        }
        // Task ids other than 0 to 2 produce no request and return null.
        return null;
    }
    
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.homework_detail_urge_btn:
                    // The first argument, 1, matches the reminder branch in onProcess and onGet.
                    loadData(1, 2);
                    break;
                case R.id.group_student_list_empty_add:
                    EventLogger.logEvent("b_add_student_in_submit_detail", null);
                    // The invite menu appears only after the empty-state branch in onGet set
                    // classInfo, because only that branch wires this button.
                    showInviteDialog();
                    break;
            }
        }
    };

    private void showInviteDialog() {
        // The single dialog field is about to be replaced, so a dialog still showing is closed
        // first rather than left without a reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        List<ShareMenuItem> datas = new ArrayList<ShareMenuItem>();
        // List positions 0 to 2 match the switch below; "取消" at position 2 falls through to
        // default and only closes the menu.
        datas.add(new ShareMenuItem(0, "邀请学生", ""));
        datas.add(new ShareMenuItem(1, "学生列表中添加", ""));
        datas.add(new ShareMenuItem(2, "取消", ""));
        dialog = DialogHelper2.createListDialog(getActivity(), "", datas, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes before either action, so the share sheet or the add-student page
                // opens on its own.
                dialog.dismiss();
                switch (position) {
                    case 0:
                        // Fetches invite content as task 2; onGet opens the share sheet on success
                        // and onFail shows a toast on failure.
                        loadData(2, 2);
                        break;
                    case 1:
                        navigateToAddStudent(classInfo);
                        break;
                    default:
                        break;
                }
            }

        });
        dialog.show();
    }

    private void navigateToAddStudent(ClassInfoItem classInfo) {
        Bundle args = new Bundle();
        // The add-student page receives the class as a Parcelable under "class".
        args.putParcelable("class", classInfo);
        GroupAddStudentFragment fragment = (GroupAddStudentFragment) Fragment.instantiate(getActivity(),
                GroupAddStudentFragment.class.getName(), args);
        fragment.setOnAddListener(new GroupAddStudentFragment.OnStudentAddedListener() {
            @Override
            public void onAdded() {
                loadDefaultData(1, homeworkItem.homeworkId);
                BroadcastSender.sendClassGroupChanged();
            }
        });
        navigateTo(fragment);
    }


    private void showShareDialog(final ShareContent shareContent) {
        final List<ShareMenuItem> datas = new ArrayList<ShareMenuItem>();
        // The last argument is the key that shareTo matches; the list order matters because the
        // item listener reads datas.get(position).
        datas.add(new ShareMenuItem(0, R.drawable.icon_share_qq, "QQ好友", "QQ"));
        datas.add(new ShareMenuItem(1, R.drawable.icon_share_qqzone, "QQ空间", "QQZone"));
        datas.add(new ShareMenuItem(2, R.drawable.icon_share_weichat, "微信好友", "WX"));
        datas.add(new ShareMenuItem(3, R.drawable.icon_share_pyq, "微信朋友圈", "WXCircle"));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The listener reads the dialog field when clicked, not when created, so it dismisses the
        // share sheet assigned further down.
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // With a virtual token enabled, sharing is skipped: the sheet closes and a tip
                // broadcast is sent instead.
                if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                    dialog.dismiss();
                    BroadcastSender.sendVirtualTip();
                } else {
                    ShareMenuItem item = datas.get(position);
                    shareTo(shareContent, item.key);
                    dialog.dismiss();
                }
            }
        };

        dialog = DialogHelper2.createShareDialog(getActivity(), datas, new DialogHelper2.DialogButtonListener() {
            @Override
            public void onButtonClick(Dialog dialog, int position) {
                // The parameter named dialog shadows the field, which is why the field is reached
                // through HomeworkDetailFragment.this.
                switch (position) {
                    case 0:
                        // Button 0 copies the invite link. On a normal copy the sheet stays open;
                        // only the virtual-token case closes it.
                        if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                            HomeworkDetailFragment.this.dialog.dismiss();
                            BroadcastSender.sendVirtualTip();
                        } else {
                            ClipboardManager clipBoardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The copied text is a fixed phrase, then shareContent.url, then a
                            // fixed attribution suffix.
                            clipBoardManager.setText("同学们快来加入我的班群" + shareContent.url + "(分享自@示例账号 示例应用)");
                            MobclickAgent.onEvent(BaseApp.getAppContext(), "b_share_copylinker");
                            ToastUtils.postShortToast(getActivity(),"已复制到粘贴板");
                        }
                        break;
                    case 1:
                        // Button 1 just closes the share sheet.
                        HomeworkDetailFragment.this.dialog.dismiss();
                        break;
                }
            }
        }, listener);
        dialog.show();
    }

    private void shareTo(ShareContent shareContent, String platformName) {
        // The keys match those built in showShareDialog; each match shares, then logs one event,
        // and an unknown key does nothing.
        if ("QQ".equals(platformName)) {
            shareService.shareToQQ(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_qq", null);
        }
        else if ("QQZone".equals(platformName)) {
            shareService.shareToQZone(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_qq_zone", null);
        }
        else if ("WX".equals(platformName)) {
            shareService.shareToWX(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_wx", null);
        }
        else if ("WXCircle".equals(platformName)) {
            shareService.shareToWXCircle(getActivity(), shareContent, null);
            EventLogger.logEvent("b_share_wx_circle", null);
        }
    }

    private AdapterView.OnItemClickListener submitItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is cast to StudentInfo and opens that student's result for this homework.
            openStudentResult(homeworkItem, (HomeworkSubmitResult.StudentInfo) submitAdapter.getItem(position));
        }
    };

    private AdapterView.OnItemClickListener lastSubmitItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Late submitters have results too, so they open the same page as on-time submitters.
            openStudentResult(homeworkItem, (HomeworkSubmitResult.StudentInfo) lastSubmitAdapter.getItem(position));
        }
    };

    private AdapterView.OnItemClickListener unsubmitItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // An unsubmitted student has no result to open, so only a toast is shown.
            ToastUtils.showToast(getActivity(),"该同学未提交作业，不能查看作业提交结果");
        }
    };



    private void openStudentResult(HomeworkItem homework, HomeworkSubmitResult.StudentInfo student) {
        // The result page receives the student's name and id plus the homework's class id,
        // homework id and publish time (as "date").
        Bundle bundle = new Bundle();
        bundle.putString("student_name", student.userName);
        bundle.putString("student_id", student.studentId);
        bundle.putString("class_id", homework.classId);
        bundle.putString("homework_id", homework.homeworkId);
        bundle.putLong("date", homework.publishTime);

        HomeworkResultRankFragment fragment = (HomeworkResultRankFragment) Fragment.instantiate(getActivity(),
                HomeworkResultRankFragment.class.getName(), bundle);
        navigateTo(fragment);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Closing a showing dialog here keeps the invite menu or share sheet from outliving the
        // view it acts on.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
