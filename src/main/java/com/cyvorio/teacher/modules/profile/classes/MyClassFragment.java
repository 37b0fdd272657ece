/*
 * Lists the logged-in teacher's classes in a pull-to-refresh list, shows classes awaiting transfer
 * first, and lets the teacher add a class or answer a transfer. Each piece of work starts with
 * loadData and a task id. The id picks the branch in onProcess that builds and sends the request,
 * and it picks the handling in onPreAction, onGet and onFail. A loaded list is sorted, shown
 * through MyClassAdapter, stored in ClassDataCache and announced with a class-change broadcast
 * that carries whether a transfer is pending. A successful transfer answer reloads the whole list,
 * and a successful add puts the new class at the top.
 */
package com.cyvorio.teacher.modules.profile.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AddClassResult;
import com.cyvorio.teacher.base.bean.ClassListInfo;
import com.cyvorio.teacher.base.services.ServiceFactory;
import com.cyvorio.teacher.base.database.tables.ClassDataCache;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.modules.profile.AddGradeClassFragment;
import com.cyvorio.teacher.modules.profile.OnClassAddedListener;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的班级
 *
 */
public class MyClassFragment extends BaseUIFragment {

    private ListView classListView;
    /**
     * Stays null until the first successful list load creates it in showClasses.
     * hasTransferPending and the add-class branch of onGet both allow for that null.
     */
    MyClassAdapter classAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Handed to AddGradeClassFragment each time the add menu item is clicked.
     */
    private OnClassAddedListener classAddedListener = new AddClassActionListener(this);

    /**
     * Picks the target by transferStatus. With 1 it opens ClassTransferProcessFragment with the
     * class and its teacherInfo. With 0 it opens ClassInfoFragment with only the class, and with 2
     * it shows the accept/refuse dialog. Any other status does nothing.
     */
    void openClass(ClassInfoItem info) {
        Bundle args = new Bundle();
        args.putSerializable("class", info);
        if (info.transferStatus == STATUS_TRANSFER_PROCESS) {
            args.putSerializable("teacherInfo", info.teacherInfo);
            ClassTransferProcessFragment fr = (ClassTransferProcessFragment) Fragment.
                    instantiate(getActivity(), ClassTransferProcessFragment.class.getName(), args);
            navigateTo(fr);
        } else if (info.transferStatus == STATUS_NORMAL) {
            ClassInfoFragment fr = (ClassInfoFragment) Fragment
                    .instantiate(getActivity(), ClassInfoFragment.class.getName(), args);
            navigateTo(fr);
        } else if(info.transferStatus == STATUS_TRANSFER_PENDING) {
            //显示接收对话框
            showTransferDialog(info);
        }
    }

    // 响应班级转移接口调用
    void respondToTransfer(ClassInfoItem classInfo, String cmd) {
        // Argument order must match onProcess's TASK_ID_TRANSFER_CLASS branch: to_teacher_id,
        // class_id, status (cmd), is_my_class fixed to "0".
        loadData(TASK_ID_TRANSFER_CLASS, 1, classInfo.teacherInfo.teacherId, classInfo.classId, cmd, "0");
    }

    /**
     * The first call creates the adapter and attaches it to the ListView. Later calls reuse that
     * adapter, replace its items and refresh the list.
     */
    private void showClasses(List classes) {
        if (classAdapter == null) {
            classAdapter = new MyClassAdapter(this, getActivity());
            classListView.setAdapter(classAdapter);
        }
        classAdapter.setItems(classes);
        classAdapter.notifyDataSetChanged();
    }

    // 把转移状态的班级放到前面
    private List sortClasses(List classes) {
        // The two passes keep the original order inside each group. For example, statuses [0, 2,
        // 1, 2] come out as [2, 2, 0, 1]. A new list is returned and the input is left as it is.
        List newClasses = new ArrayList();
        Iterator it = classes.iterator();
        while (it.hasNext()) {
            ClassInfoItem info = (ClassInfoItem) it.next();
            if (info.transferStatus == STATUS_TRANSFER_PENDING) {
                newClasses.add(info);
            }
        }

        it = classes.iterator();
        while (it.hasNext()) {
            ClassInfoItem info = (ClassInfoItem) it.next();
            if (info.transferStatus != STATUS_TRANSFER_PENDING) {
                newClasses.add(info);
            }
        }

        return newClasses;
    }

    /**
     * Holds the dialog most recently built by showTransferDialog.
     */
    Dialog transferDialog;

    private void showTransferDialog(final ClassInfoItem info) {
        String myGrade = QuestionTypes.getGradeName(info.grade);
        // The subject comes from the logged-in user and goes through Integer.parseInt, so a
        // non-numeric subject throws NumberFormatException before the dialog is built.
        String title = (new StringBuilder("我是")).append(myGrade).append(info.className)
                .append(QuestionTypes.getSubjectName(Integer.parseInt(LoginUserHelper.getLoginUser().subject))).append("老师")
                .append(LoginUserHelper.getLoginUser().userName).append(" 长路漫现在我将把这群孩子交给您了").toString();
        // The buttons are "接收" (accept) and "拒绝" (refuse). Their clicks go to
        // TransferDialogListener, which is given this fragment and the class being transferred.
        transferDialog = DialogHelper2.createConfirmDialog(getActivity(), null,
                "接收", "拒绝", title, R.drawable.transfer_guide_bg,
                new TransferDialogListener(this, info));
        transferDialog.show();
    }

    /**
     * The "prefs_myclass_guide" flag is stored as true the first time the guide is shown, so later
     * calls only hide it. This needs guideView to be bound already, which onViewCreatedImpl does.
     */
    private void showGuideOnce() {
        boolean shown = PreferenceUtils.getBoolean("prefs_myclass_guide", false);
        if (!shown) {
            guideView.setVisibility(View.VISIBLE);
            PreferenceUtils.putBoolean("prefs_myclass_guide", true);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    guideView.setVisibility(View.GONE);
                }
            });
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Each id routes one request through onProcess, onGet, onPreAction and
     * onFail, so the ids must stay distinct.
     */
    private static final int TASK_ID_LOAD_MY_CLASS = 2;
    static final int TASK_ID_ADD_CLASS = 3;
    private static final int TASK_ID_TRANSFER_CLASS = 4;


    /**
     * Returns null for an id it doesn't know. The load and transfer branches return their result
     * only when it is available and otherwise return null. The add-class branch returns the posted
     * result whether it is available or not, which lets onFail read its error code.
     */
    @Override
    public BaseResult onProcess(int id, int type, Object... params) {
        if (id == TASK_ID_ADD_CLASS) {
            String url = ApiUrls.getCreateClassUrl(LoginUserHelper.getToken());
            BaseResult result = null;
            JSONObject data = new JSONObject();
            try {
                // params[0] is the grade and params[1] is the class name, in the order
                // onActivityResult passes them to loadData.
                data.put("grade", (String) params[0]);
                data.put("class_name", (String) params[1]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = data.toString();
            if (!TextUtils.isEmpty(json)) {
                result = new ApiRequest().
                        post(url, json, new AddClassResult());
                // On success the new class goes into ClassDataCache and a class-change broadcast
                // is sent here, before onGet also inserts it at the top of the list.
                if (((AddClassResult) result).isAvailable()) {
                    ClassDataCache cache = (ClassDataCache) ServiceFactory.getInstance().getService(ClassDataCache.class);
                    cache.addClass(((AddClassResult) result).classInfo);

                    Intent intent = new Intent("com.cyvorio.teacher_classinfochange");
                    ReceiverUtil.sendBroadcast(intent);
                }
            }
            return result;
        }

        if (id == TASK_ID_LOAD_MY_CLASS) {
            String url = ApiUrls.getClassListUrl(LoginUserHelper.getToken());
            BaseResult result = null;
            result = new ApiRequest().get(url, new ClassListInfo(), -1L);
            if (result.isAvailable()) {
                return result;
            }
        }

        if (id == TASK_ID_TRANSFER_CLASS) {
            String url = ApiUrls.getTransferClassUrl(LoginUserHelper.getToken());
            BaseResult result = null;
            JSONObject data = new JSONObject();
            try {
                // Expects four String params in the order respondToTransfer passes them. A
                // non-String value causes a ClassCastException here.
                data.put("to_teacher_id", (String) params[0]);
                data.put("class_id", (String) params[1]);
                data.put("status", (String) params[2]);
                data.put("is_my_class", (String) params[3]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = data.toString();
            if (!TextUtils.isEmpty(json)) {
                result = new ApiRequest().
                        post(url, json, new BaseResult());
            }

            if (result != null && result.isAvailable()) {
                return result;
            }
        }

        return null;
    }

    /**
     * Handles the successful result for each task id. The add-class and load branches check
     * isAvailable themselves, while the transfer branch acts on any result that reaches it.
     */
    @Override
    public void onGet(int taskId, int type, BaseResult result) {
        super.onGet(taskId, type, result);
        if (taskId == TASK_ID_ADD_CLASS) {
            hideLoading();
            // The cache and broadcast were already handled in onProcess. Here the class is only
            // added to the list on screen.
            if ((result != null) && (result.isAvailable())) {
                AddClassResult r = (AddClassResult) result;
                ClassInfoItem info = r.classInfo;
                // If the list has never loaded, there is no adapter, so the new class is not shown
                // until the next load.
                if (info != null && classAdapter != null) {
                    classAdapter.addItem(info, 0);
                }
                Toast.makeText(getActivity(), "添加班群成功", Toast.LENGTH_LONG).show();
            }
        } else
        // 我的班级
        if (taskId == TASK_ID_LOAD_MY_CLASS) {
            // Stops the pull-to-refresh spinner before the result is checked, so it stops even
            // when the result is unavailable.
            refreshLayout.setRefreshing(false);
            if (result.isAvailable()) {
                List classes = ((ClassListInfo) result).classList;
                // Sorting comes before both showClasses and the cache write, so the screen and
                // ClassDataCache hold the same pending-first order.
                classes = sortClasses(classes);
                showClasses(classes);

                // 保存班级到缓存
                ClassDataCache cache = (ClassDataCache) ServiceFactory.getInstance().getService(ClassDataCache.class);
                cache.setClasses(classes);

                Intent intent = new Intent("com.cyvorio.teacher_classinfochange");
                // hasTransferPending reads the adapter's items, so it only reflects this load
                // because showClasses has already run.
                intent.putExtra("hasTransfer", hasTransferPending());
                ReceiverUtil.sendBroadcast(intent);

                // 显示转移班级的引导
                showGuideOnce();
            }
        } else if (taskId == TASK_ID_TRANSFER_CLASS) {
            ToastUtils.showToast(BaseApp.getAppContext(), "操作成功");
            // The list is reloaded after a successful transfer answer, so the class's new
            // transferStatus and its sort position come from the server.
            loadData(TASK_ID_LOAD_MY_CLASS, 1);
        }
    }

    @Override
    public void onCreateImpl(Bundle s) {
        super.onCreateImpl(s);
        setSlideable(true);
    }

    /**
     * Bound in onViewCreatedImpl and used only by showGuideOnce.
     */
    View guideView;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.lpay_refresh);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.app_blue));
        classListView = (ListView) view.findViewById(R.id.lv_my_class);
        classListView.setOnItemClickListener(new ClassItemClickListener(this));
        guideView=view.findViewById(R.id.transfer_hint_view);
        // Starts the first class-list load as soon as the views are bound.
        loadData(TASK_ID_LOAD_MY_CLASS, 1);
    }

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        getTitleBar().setTitle("我的班群");
        return View.inflate(getActivity(), R.layout.fragment_my_class, null);
    }

    /**
     * The clicked item is not checked, so any menu item opens AddGradeClassFragment. getMenuItems
     * offers only one item.
     */
    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        super.onMenuItemClick(item);
        AddGradeClassFragment fr = (AddGradeClassFragment) Fragment
                .instantiate(getActivity(), AddGradeClassFragment.class.getName());
        fr.setOnClassAddedListener(classAddedListener);
        navigateTo(fr);
    }

    @Override
    public List getMenuItems() {
        List list = new ArrayList();
        // A single item with id 0, the add icon and an empty label.
        list.add(new ShareMenuItem(0, R.drawable.ic_action_add, ""));

        return list;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * Compared against ClassInfoItem.transferStatus: pending classes sort first and open the accept
     * dialog.
     */
    private static final int STATUS_TRANSFER_PENDING = 2;
    private static final int STATUS_TRANSFER_PROCESS = 1;
    private static final int STATUS_NORMAL = 0;

    /**
     * Scans the adapter's current items. It returns false when the adapter is null or empty, or
     * when no item has status 2.
     */
    private boolean hasTransferPending() {
        if (classAdapter != null) {
            for (int i = 0; i < classAdapter.getCount(); i++) {
                ClassInfoItem info = classAdapter.getItem(i);
                if (STATUS_TRANSFER_PENDING == info.transferStatus) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK and data; the grade and class extras are passed in the
        // order onProcess expects.
        if (data != null && requestCode == 1) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                loadData(TASK_ID_ADD_CLASS, 1
                        , data.getStringExtra("grade_info")
                        , data.getStringExtra("class_info")
                );
            }
        }
    }

    /**
     * For a list load, the empty view is shown unless a pull-to-refresh is running, since the
     * spinner already shows progress in that case. Add and transfer tasks show the no-network
     * view.
     */
    @Override
    public void onPreAction(int taskId, int status) {
        super.onPreAction(taskId, status);
        if (taskId == TASK_ID_LOAD_MY_CLASS) {
            if (!refreshLayout.isRefreshing()) {
                getEmptyView().showEmpty();
            }
        } else if ((taskId == TASK_ID_ADD_CLASS
                || taskId == TASK_ID_TRANSFER_CLASS)
                ) {
            getEmptyView().showNoNetwork();
        }
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData(TASK_ID_LOAD_MY_CLASS, 1);
        }
    };

    /**
     * Every failure hides the loading view and stops the refresh spinner. A failed list load does
     * nothing more.
     */
    @Override
    public void onFail(int taskId, int type, BaseResult result) {
        super.onFail(taskId, type, result);
        hideLoading();
        refreshLayout.setRefreshing(false);
        if (taskId == TASK_ID_ADD_CLASS) {
            // The two server error codes get their own messages. Any other add failure, including
            // a null result, gets the generic network-failure message.
            if (result != null && "21003".equals(result.getErrorCode())) {
                Toast.makeText(getActivity(), "该年级不存在该科目", Toast.LENGTH_LONG).show();
            } else if (result != null && "21004".equals(result.getErrorCode())) {
                Toast.makeText(getActivity(), "不能创建该学段的班群", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "网络操作失败", Toast.LENGTH_LONG).show();
            }
        }else if (taskId == TASK_ID_TRANSFER_CLASS) {
            ToastUtils.showToast(BaseApp.getAppContext(), "操作失败");
        }
    }

}
