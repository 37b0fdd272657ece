/*
 * Shows one scheduled homework, loaded from the server by its crontab id, and lets the teacher
 * rename it, change its publish time or deadline, delete it, publish it now, or copy it to another
 * class. Clicks and dialog choices call loadData with a task id (1 load details, 2 delete, 3
 * publish, 4 update times); onProcess builds the matching request and onGet applies the result.
 * Pending time edits wait in publishTime and endTime, are sent with task 4, and are copied into
 * homeworkItem once it succeeds. numberQuestions gives each question a startIndex, groupByType
 * splits the questions by type, and the nested adapters add that index to each cell's position to
 * draw its number.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.HomeworkPublishResult;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.analysis.HomeworkContentFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same task id links each loadData call to its branch in onProcess and onGet, so a new server
 * action needs a new id in both places.
 */
public class TimerHomeworkOverviewFragment extends
        BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Read from the arguments in onCreateImpl and changed in place by rename and time updates; the
     * same object is then handed to updateListener.
     */
    private HomeworkItem homeworkItem;//传递过来的作业数据

    private TextView titleText;
    private TextView submitText;
    private TextView deadlineText;
    private TextView deleteText;
    private TextView submitOtherText;
    private TextView submitNowText;
    private TextView questionCountText;
    private ListView listView;
    /**
     * Optional; this class sends action 1 when the homework was edited and action 0 when it was
     * deleted.
     */
    private HomeworkUpdateListener updateListener;
    /**
     * Disabled by bindHomework once the publish time has passed, so the publish time picker can no
     * longer be opened.
     */
    private View submitLayout;

    private QuestionTypeAdapter typeAdapter;
    /**
     * One list per question type, in the order of QuestionTypes.getTypes(); types with no
     * questions get no entry.
     */
    private ArrayList<List<QuestionItem>> groupedQuestions;

    /**
     * One slot shared by every dialog here; each opener dismisses the dialog that is showing
     * before it stores a new one.
     */
    private Dialog dialog;
    /**
     * Looked up from the classId of the loaded details; it becomes the only class passed to the
     * success screen after publishing.
     */
    private ClassInfoItem selectedClass;
    private HomeworkRepository homeworkRepository;
    private ClassInfoManager classInfoManager;
    /**
     * Uses the menu keys of showDeadlineMenu (4, 5, 6, 7). It is kept so that a new publish time
     * moves the deadline by the same rule, e.g. with the default 4 a publish time T gives a
     * deadline of T + 86400.
     */
    private int deadlineType = 4;//默认选一天
    /**
     * Numbered questions of every type, in display order; the whole list goes to the content
     * screen when any question is tapped.
     */
    private ArrayList<QuestionItem> allQuestions = new ArrayList<>();//存储所有题的集合，用来点击题
    /**
     * Pending publish time in epoch seconds; zero means "not changed", so task 4 leaves it out of
     * the request.
     */
    private long publishTime = 0;//修改的发布时间
    /**
     * Pending deadline in epoch seconds, with the same zero rule as publishTime; both are reset to
     * zero after a successful update.
     */
    private long endTime = 0;//修改的结束时间

    /**
     * 小题被点击的监听器
     */
    QuestionClickListener questionClickListener = new QuestionClickListener() {
        @Override
        public void onQuestionClick(QuestionItem item) {
            if (allQuestions != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("questionGroup", allQuestions);
                bundle.putSerializable("question", item);
                // questionCount is a string, so a value that is not an integer makes parseInt
                // throw NumberFormatException and the tap fails.
                bundle.putInt("count", Integer.parseInt(homeworkItem.questionCount));
                HomeworkContentFragment homeworkContentFragment = (HomeworkContentFragment) Fragment.instantiate(
                        getActivity(), HomeworkContentFragment.class.getName(), bundle);
                navigateTo(homeworkContentFragment);
            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Every later step uses homeworkItem without a null check, so the caller must put it in
        // the arguments.
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        homeworkRepository = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        classInfoManager = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // createTime is in epoch seconds, matching the current time divided by 1000 that is passed
        // next to it for the relative text.
        if (homeworkItem.createTime > 0) {
            getUIFragmentHelper().getTitleBar().setTextSize(18);
            getUIFragmentHelper().getTitleBar().setTitle("作业概览",
                    TimeUtils.formatTime((int) homeworkItem.createTime, (int) (System.currentTimeMillis() / 1000)) + "布置");
        } else {
            getTitleBar().setTitle("作业概览");
        }
        listView = (ListView) view.findViewById(R.id.timer_homework_overview_list);
        typeAdapter = new QuestionTypeAdapter(getActivity(), questionClickListener);
        View header = View.inflate(getActivity(), R.layout.layout_timer_homework_overview_header, null);
        // The header is added before setAdapter because ListView on older platform versions
        // rejects addHeaderView after an adapter is set.
        listView.addHeaderView(header);
        listView.setAdapter(typeAdapter);
        titleText = (TextView) header.findViewById(R.id.timer_homework_overview_title);
        submitText = (TextView) header.findViewById(R.id.timer_homework_overview_submit);
        deadlineText = (TextView) header.findViewById(R.id.timer_homework_overview_deadline);
        // The three action buttons come from the fragment layout, while the title, times and count
        // come from the list header.
        deleteText = (TextView) view.findViewById(R.id.timer_homework_overview_delete);
        submitOtherText = (TextView) view.findViewById(R.id.timer_homework_overview_submit_other);
        submitNowText = (TextView) view.findViewById(R.id.timer_homework_overview_submit_now);
        questionCountText = (TextView) header.findViewById(R.id.timer_homework_overview_question_count);

        deleteText.setOnClickListener(clickListener);
        submitOtherText.setOnClickListener(clickListener);
        submitNowText.setOnClickListener(clickListener);

        header.findViewById(R.id.timer_homework_overview_title_layout).setOnClickListener(clickListener);
        header.findViewById(R.id.timer_homework_overview_submit_layout).setOnClickListener(clickListener);
        header.findViewById(R.id.timer_homework_overview_deadline_layout).setOnClickListener(clickListener);
        submitLayout = header.findViewById(R.id.timer_homework_overview_submit_layout);
        List<ClassInfoItem> allclass = classInfoManager.getClassInfos();
        // Copying to another class is only offered when the teacher has more than one class;
        // otherwise the button keeps its layout visibility.
        if (allclass != null && allclass.size() > 1) {
            submitOtherText.setVisibility(View.VISIBLE);
        }
        // Task 1 with the crontab id as its one parameter; getCacheRequest and onProcess read it
        // back as params[0].
        loadData(1, 1, homeworkItem.crontabId);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_timer_homework_overview, null);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.timer_homework_overview_delete:
                    confirmDelete();
                    break;
                case R.id.timer_homework_overview_submit_other:
                    openCopyConfirm();
                    break;
                case R.id.timer_homework_overview_submit_now:
                    confirmPublish();
                    break;
                case R.id.timer_homework_overview_title_layout:
                    openNameEditor();
                    break;
                case R.id.timer_homework_overview_submit_layout:
                    showPublishTimePicker();
                    break;
                case R.id.timer_homework_overview_deadline_layout:
                    showDeadlineMenu();
                    break;
            }
        }
    };

    /**
     * Hands the current homework to MakeConfirmFragment flagged as a copy of an already published
     * item; nothing is sent from this screen.
     */
    private void openCopyConfirm() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkItem", homeworkItem);
        bundle.putBoolean("iscopy", true);
        bundle.putBoolean("isPublished", true);
        MakeConfirmFragment fragment = (MakeConfirmFragment) Fragment.instantiate(getActivity(),
                MakeConfirmFragment.class.getName(), bundle);
        navigateTo(fragment);
    }

    /**
     * Confirm button (status 0) starts task 3; either button closes the dialog.
     */
    private void confirmPublish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "", "确定", "取消",
                "确认要发布此作业？\n操作后不可撤销", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int status) {
                        if (status == 0) {
                            loadData(3, 2);
                        }
                        TimerHomeworkOverviewFragment.this.dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 确认删除作业
     */
    private void confirmDelete() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = DialogHelper2.createConfirmDialog(getActivity(), "", "删除", "取消",
                "确定删除该作业？", new DialogHelper2.DialogButtonListener() {
                    @Override
                    public void onButtonClick(Dialog dialog, int status) {
                        if (status == 0) {
                            // Task 2 deletes on the server; its onGet branch notifies the listener
                            // and closes this screen.
                            loadData(2, 2);
                        }
                        TimerHomeworkOverviewFragment.this.dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 显示截止时间选择菜单
     */
    private void showDeadlineMenu() {
        // Each menu id is also the deadline type code that applyDeadlineOffset understands.
        final List<com.solsabex.framework.app.fragment.bean.ShareMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(4, -1, "一天", ""));
        menuItems.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(5, -1, "两天", ""));
        menuItems.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(6, -1, "一周", ""));
        menuItems.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(7, -1, "自选时间", ""));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                com.solsabex.framework.app.fragment.bean.ShareMenuItem item = menuItems.get(position);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                int key = item.id;
                // Ids 4 to 6 compute the deadline from the stored publish time and send task 4 at
                // once; id 7 waits for the custom picker, which sends task 4 itself.
                switch (key) {
                    case 4:
                        applyDeadlineOffset(4, homeworkItem.publishTime);
                        loadData(4, 2);
                        break;
                    case 5:
                        applyDeadlineOffset(5, homeworkItem.publishTime);
                        loadData(4, 2);
                        break;
                    case 6:
                        applyDeadlineOffset(6, homeworkItem.publishTime);
                        loadData(4, 2);
                        break;
                    case 7:
                        showCustomDeadlinePicker();
                        break;
                }
            }
        };
        dialog = DialogHelper2.createListDialog(getActivity(), "作业截止时间", menuItems, listener);
        dialog.show();
    }

    /**
     * 根据发布时间修改截止时间
     */
    private void applyDeadlineOffset(int type, long curtime) {
        deadlineType = type;
        switch (type) {
            case 4:
                curtime += 24 * 3600;
                break;
            case 5:
                curtime += 48 * 3600;
                break;
            case 6:
                curtime += 7 * 24 * 3600;
                break;
            case 7:
                if (curtime >= homeworkItem.deadline) {
                    curtime += 24 * 3600;
                    ToastUtils.postShortToast(getActivity(), "截止时间顺延1天");
                } else {
                    curtime = homeworkItem.deadline;
                }
                break;
            // An unknown type leaves curtime as is, so the deadline equals the start time.
            default:
                break;
        }
        endTime = curtime;
    }

    /**
     * 显示自定义时间选择器
     */
    private void showCustomDeadlinePicker() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Set as soon as the picker opens, so a later publish time change uses the custom rule
        // even if no date is chosen here.
        deadlineType = 7;
        dialog = DialogHelper2.createDateTimeDialog(getActivity(), homeworkItem.deadline, new DialogHelper2.DateSelectListener() {
            @Override
            public void onDateSelected(long time) {
                // The picker returns epoch seconds. A rejected choice returns before the dismiss
                // below, so the picker stays open for another try.
                if (time < System.currentTimeMillis() / 1_000) {
                    ToastUtils.postShortToast(getActivity(), "截止时间应晚于当前时间");
                    return;
                }
                // Compares with the publish time already saved on homeworkItem, not with a pending
                // publishTime.
                if (time <= homeworkItem.publishTime) {
                    ToastUtils.postShortToast(getActivity(), "截止时间应晚于发布时间");
                    return;
                }
                endTime = time;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                loadData(4, 2);
            }
        });
        dialog.show();
    }

    /**
     * 显示发布时间选择器
     */
    private void showPublishTimePicker() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The picker starts at the current publish time; the chosen value must not be in the past.
        dialog = DialogHelper2.createDateTimeDialog(getActivity(), homeworkItem.publishTime, new DialogHelper2.DateSelectListener() {
            @Override
            public void onDateSelected(long time) {
                if (time < System.currentTimeMillis() / 1_000) {
                    ToastUtils.postShortToast(getActivity(), "发布时间应晚于当前时间");
                    return;
                }
                publishTime = time;
                // The deadline is recomputed with the current deadlineType, so one task 4 request
                // carries both the new publish time and the matching deadline.
                applyDeadlineOffset(deadlineType, publishTime);
                loadData(4, 2);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * 更名
     */
    private void openNameEditor() {
        // The name editor saves the new name itself; the callback only updates the title and
        // notifies the listener, with no reload from the server.
        Bundle bundle = new Bundle();
        bundle.putString("groupname", homeworkItem.name);
        bundle.putString("groupid", homeworkItem.crontabId);
        bundle.putInt("type", 5);
        bundle.putString("title", "作业名称");
        QuestionGroupNameFragment fragment = (QuestionGroupNameFragment) Fragment.instantiate(
                getActivity(), QuestionGroupNameFragment.class.getName(), bundle);
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(QuestionGroup group) {
                homeworkItem.name = group.name;
                titleText.setText(homeworkItem.name);
                if (updateListener != null) {
                    updateListener.onHomeworkChanged(1, homeworkItem);
                }
            }
        });
        navigateTo(fragment);
    }

    /**
     * 展示作业内容
     */
    private void bindHomework(HomeworkDetail data) {
        ArrayList<QuestionItem> allQuestions = numberQuestions(data.questions);
        if (allQuestions != null) {
            this.allQuestions = allQuestions;
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
            if (data.publishTime < System.currentTimeMillis() / 1_000) {
                submitText.setText("已发布");
                submitLayout.setEnabled(false);
                submitNowText.setEnabled(false);
            } else {
                submitText.setText(format.format(new Date(data.publishTime * 1_000)));
            }
            deadlineText.setText(format.format(new Date(data.endTime * 1_000)));
            titleText.setText(homeworkItem.name);
            groupedQuestions = groupByType(allQuestions);
            // If no question matches a known type, the adapter keeps whatever items it had.
            if (typeAdapter != null && !groupedQuestions.isEmpty()) {
                typeAdapter.setItems(groupedQuestions);
            }
            // The count shown comes from the passed homeworkItem, not from the number of loaded
            // questions.
            questionCountText.setText("（" + homeworkItem.questionCount + "道）");
            selectedClass = classInfoManager.getByClassId(data.classId);
        }
    }


    /**
     * 将题目按类型分组
     */
    public ArrayList<List<QuestionItem>> groupByType(List<QuestionItem> items) {
        ArrayList<List<QuestionItem>> results = new ArrayList<>();
        int[] types = QuestionTypes.getTypes();
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            List<QuestionItem> group = filterByType(items, type);
            if (group != null && !group.isEmpty()) {
                results.add(group);
            }
        }
        return results;
    }

    /**
     * 给题目排号
     */
    private ArrayList<QuestionItem> numberQuestions(List<QuestionItem> items) {
        ArrayList<QuestionItem> results = new ArrayList<>();
        int[] types = QuestionTypes.getTypes();
        int offset = 0;
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            List<QuestionItem> group = filterByType(items, type);
            for (int j = 0; j < group.size(); j++) {
                QuestionItem item = group.get(j);
                item.startIndex = offset;
                if (QuestionTypes.hasSubQuestions(item.typeId)) {
                    // Sub-question types need a non-null subQuestions list here, or size() throws.
                    offset += item.subQuestions.size();
                } else {
                    offset++;
                }
                results.add(item);
            }
        }
        return results;
    }

    /**
     * 通过题目类型筛选出集合
     */
    private List<QuestionItem> filterByType(List<QuestionItem> items, int typeid) {
        List<QuestionItem> groups = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            QuestionItem item = items.get(i);
            if (item.typeId == typeid) {
                groups.add(items.get(i));
            }
        }
        return groups;
    }

    /**
     * Called after a successful task 4, when onGet has already copied the pending times into
     * homeworkItem.
     */
    private void refreshDates() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.getDefault());
        if (homeworkItem.publishTime < System.currentTimeMillis() / 1_000) {
            submitText.setText("已发布");
        } else {
            submitText.setText(format.format(new Date(homeworkItem.publishTime * 1_000)));
        }
        deadlineText.setText(format.format(new Date(homeworkItem.deadline * 1_000)));
    }

    @Override
    public void onPreAction(int taskid, int status) {
        if (taskid == 1) {
            getUIFragmentHelper().getLoadingView().showLoading();
        } else {
            getUIFragmentHelper().getLoadingView().showLoadingDialog();
        }
    }

    @Override
    public com.solsabex.framework.app.fragment.bean.DataRequest getCacheRequest(int taskId, int actionId, Object... params) {
        if (taskId == 1) {
            return new com.solsabex.framework.app.fragment.bean.DataRequest(
                    ApiUrls.getTimerHomeworkDetailUrl(LoginUserHelper.getToken(),
                            (String) params[0]),
                    new HomeworkDetail(1));
        }
        return super.getCacheRequest(taskId, actionId, params);
    }

    /**
     * 任务：1 加载详情，2 删除，3 发布，4 修改发布或截止时间
     */
    @Override
    public BaseResult onProcess(int taskId, int actionId, Object... params) {
        super.onProcess(taskId, actionId, params);
        BaseResult result = null;
        if (taskId == 1) {
            String url = ApiUrls.getTimerHomeworkDetailUrl(LoginUserHelper.getToken(),
                    (String) params[0]);
            HomeworkDetail info = new HomeworkDetail(1);
            result = new com.solsabex.framework.network.ApiRequest<HomeworkDetail>().get(url, info,
                    -1);
        } else if (taskId == 2) {
            String url = ApiUrls.getDeleteTimerHomeworkUrl(LoginUserHelper.getToken());
            JSONObject object = new JSONObject();
            try {
                object.put("crontab_id", homeworkItem.crontabId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String params2 = object.toString();
            result = new com.solsabex.framework.network.ApiRequest<BaseResult>().post(url, params2,
                    new BaseResult());
        }else if (taskId == 4){
            String url = ApiUrls.getUpdateTimerHomeworkUrl(LoginUserHelper.getToken());
            JSONObject object = new JSONObject();
            try {
                object.put("crontab_id", homeworkItem.crontabId);
                // Only changed values are sent, so the server keeps any field that is missing.
                if (publishTime != 0) {
                    object.put("publish_time", publishTime);
                }
                if (endTime != 0) {
                    object.put("end_time", endTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String params2 = object.toString();
            result = new com.solsabex.framework.network.ApiRequest<BaseResult>().post(url, params2,
                    new BaseResult());
        } else if (taskId == 3) {
            String url = ApiUrls.getPublishTimerHomeworkUrl(LoginUserHelper.getToken());
            JSONObject object = new JSONObject();
            try {
                object.put("crontab_id", homeworkItem.crontabId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String params2 = object.toString();
            // Typed as HomeworkPublishResult so onGet can read the new homework id from the
            // response.
            result = new com.solsabex.framework.network.ApiRequest<HomeworkPublishResult>().post(url,
                    params2, new HomeworkPublishResult());
        }
        return result;
    }

    @Override
    public void onGetCache(int taskid, int actionId, BaseResult result) {
        super.onGetCache(taskid, actionId, result);
        if (taskid == 1) {
            bindHomework((HomeworkDetail) result);
        }
    }

    @Override
    public void onGet(int taskid, int actionId, BaseResult result) {
        super.onGet(taskid, actionId, result);
        if (taskid == 1) {
            HomeworkDetail data = (HomeworkDetail) result;
            // A missing detail result goes to the failure handler instead of being bound.
            if (data == null) {
                onFail(taskid, actionId, result);
            } else {
                bindHomework(data);
            }
        } else if (taskid == 4) {
            // Commit pending values to homeworkItem and reset them to zero so a later update does
            // not resend them.
            if(publishTime != 0){
                homeworkItem.publishTime = publishTime;
                publishTime = 0;
            }
            if(endTime != 0){
                homeworkItem.deadline = endTime;
                endTime = 0;
            }
            refreshDates();
            if (updateListener != null) {
                updateListener.onHomeworkChanged(1, homeworkItem);
            }
        } else if (taskid == 2) {
            if (updateListener != null) {
                updateListener.onHomeworkChanged(0, homeworkItem);
            }
            // Deletion notifies the listener with action 0, then closes this screen.
            finish();
        } else if (taskid == 3) {
            HomeworkPublishResult data = (HomeworkPublishResult) result;
            String hid = "";
            // Takes the first published homework id, or an empty string when the response lists
            // none.
            if (data != null && data.homeworkList != null && data.homeworkList.size() > 0) {
                hid = data.homeworkList.get(0).homeworkId;
            }
            BroadcastSender.sendHomeworkRefresh();
            homeworkRepository.handleSubmitResponse(data);
            Bundle bundle = new Bundle();
            bundle.putLong("deaddate", homeworkItem.deadline);
            bundle.putString("homeworkId", hid);
            ArrayList<ClassInfoItem> classes = new ArrayList<>();
            // The success screen gets a one-element list holding the class found by bindHomework.
            classes.add(selectedClass);
            bundle.putParcelableArrayList("selectedclasses", classes);
            MakeOutSuccessFragment fragment = (MakeOutSuccessFragment) Fragment
                    .instantiate(getActivity(), MakeOutSuccessFragment.class.getName(),
                            bundle);
            navigateTo(fragment);
            // The overview closes itself after opening the success screen.
            finish();
        }
    }

    @Override
    public void onFail(int taskid, int actionId, BaseResult result) {
        super.onFail(taskid, actionId, result);
    }

    public void setUpdateListener(HomeworkUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Callback for the screen that opened this one; the action codes used here are 1 for changed
     * and 0 for deleted.
     */
    public interface HomeworkUpdateListener {
        void onHomeworkChanged(int action, HomeworkItem data);
    }

    /**
     * 表列显示适配器   一行一道小题
     */
    class GroupRowAdapter extends ArrayListAdapter<QuestionItem> {
        /**
         * startIndex of the group's first question, set by QuestionTypeAdapter before the items.
         */
        private int offset;//偏移量
        private QuestionClickListener itemClickListener;

        public GroupRowAdapter(Context context, QuestionClickListener listener) {
            super(context);
            itemClickListener = listener;
        }

        public void setOffset(int offset) {
            this.offset = offset;

            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            RowHolder holder;
            if (contentView == null) {
                contentView = View.inflate(context, R.layout.layout_timer_homework_sub_item, null);
                holder = new RowHolder();
                holder.gridView = (GridView) contentView
                        .findViewById(R.id.homework_content_item_gridview);
                holder.divider = contentView
                        .findViewById(R.id.homework_content_item_devide);
                contentView.setTag(holder);
            } else {
                holder = (RowHolder) contentView.getTag();
            }
            final QuestionItem question = getItem(position);
            QuestionIndexAdapter adapter = null;
            if (holder.gridView.getAdapter() == null) {
                adapter = new QuestionIndexAdapter(context);
                holder.gridView.setAdapter(adapter);
            } else {
                adapter = (QuestionIndexAdapter) holder.gridView.getAdapter();
            }

            // This offset is replaced a few lines below by one that also counts the rows above.
            adapter.setOffset(offset);

            if (QuestionTypes.hasSubQuestions(question.typeId)) {
                adapter.setItems(question.subQuestions);
            } else {
                List<QuestionItem> items = new ArrayList<>();
                items.add(question);
                adapter.setItems(items);
            }
            // The divider is hidden only under the last row.
            if (getCount() == position + 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Number of a cell = group offset + numbers used by earlier rows + position + 1.
            // Example: group offset 5, first row with 3 sub-questions; the second row gets
            // rowOffset 3, adapter offset 8, and shows 9 and 10.
            int startNum = rowOffset(position);
            adapter.setOffset(startNum + offset);
            // Tapping any sub-question cell opens the parent question of the row; exceptions from
            // the listener are logged, not thrown.
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    if (itemClickListener != null) {
                        try {
                            itemClickListener.onQuestionClick(question);
                        } catch (Exception e) {
                            Logger.error("", "", e);
                        }
                    }
                }
            });
            return contentView;
        }

        /**
         * Adds up the numbers used by rows before index with the same rule as numberQuestions, so
         * row numbers continue across the group.
         */
        private int rowOffset(int index) {
            int offset = 0;
            for (int i = 0; i < index; i++) {
                QuestionItem item = getItem(i);
                if (QuestionTypes.hasSubQuestions(item.typeId)) {
                    offset += item.subQuestions.size();
                } else {
                    offset++;
                }
            }
            return offset;
        }

        /**
         * Holds the views found once per row so reused rows skip findViewById.
         */
        private class RowHolder {//gridview加到listview中需要自己控制
            public GridView gridView;
            public View divider;
        }
    }

    /**
     * 序号显示adapter  所有题目都这样显示然后在加上偏移量
     */
    class QuestionIndexAdapter extends ArrayListAdapter<QuestionItem> {
        private int offset;

        public QuestionIndexAdapter(Context context) {
            super(context);
        }

        public void setOffset(int offset) {
            this.offset = offset;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            IndexHolder holder;
            if (contentView == null) {
                holder = new IndexHolder();
                contentView = View.inflate(context, R.layout.layout_timer_homework_question_item, null);
                holder.indexText = (TextView) contentView.findViewById(R.id.timer_homework_question_index);
                contentView.setTag(holder);
            } else {
                holder = (IndexHolder) contentView.getTag();
            }
            QuestionItem item = getItem(position);
            // Example: offset 5 and position 0 display "6".
            holder.indexText.setText((position + 1 + offset) + "");
            return contentView;
        }

        class IndexHolder {
            public TextView indexText;
        }
    }

    /**
     * questiontype唯一对应一个gridview 一个listview两个位置只显示一个由是否可再分显示
     * 在跟着type回显typetitle
     */
    class QuestionTypeAdapter extends ArrayListAdapter<List<QuestionItem>> {
        private QuestionClickListener itemClickListener;
        public QuestionTypeAdapter(Context context, QuestionClickListener listener) {
            super(context);
            itemClickListener = listener;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup arg2) {
            TypeHolder holder;
            if (contentView == null) {
                contentView = View.inflate(context , R.layout.layout_timer_homework_type_item, null);
                holder = new TypeHolder();
                holder.gridView = (GridView) contentView.findViewById(R.id.timer_homework_type_gridview);
                holder.typeTitle = (TextView) contentView.findViewById(R.id.timer_homework_question_type);
                holder.itemList = (ListView) contentView.findViewById(R.id.timer_homework_type_listview);
                contentView.setTag(holder);
            } else {
                holder = (TypeHolder) contentView.getTag();
            }
            final List<QuestionItem> items = getItem(position);
            int startNum = countItemsBefore(position);
            if (items.size() > 0) {
                QuestionItem item = items.get(0);
                holder.typeTitle.setText(QuestionTypes.getTypeName(item.typeId));
                // The first item decides the layout, since groupByType puts only one type in each
                // group.
                if (QuestionTypes.hasSubQuestions(item.typeId)) {// 可再分
                    holder.gridView.setVisibility(View.GONE);
                    holder.itemList.setVisibility(View.VISIBLE);
                    GroupRowAdapter adapter = null;
                    if (holder.itemList.getAdapter() == null) {
                        adapter = new GroupRowAdapter(getActivity(), itemClickListener);
                        holder.itemList.setAdapter(adapter);
                    } else {
                        adapter = (GroupRowAdapter) holder.itemList.getAdapter();
                    }

                    // The group's first startIndex is the base for every number in it, so the
                    // numbering matches numberQuestions.
                    adapter.setOffset(item.startIndex);
                    adapter.setItems(items);
                } else {
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.itemList.setVisibility(View.GONE);
                    QuestionIndexAdapter adapter = null;
                    if (holder.gridView.getAdapter() == null) {
                        adapter = new QuestionIndexAdapter(getActivity());
                        holder.gridView.setAdapter(adapter);
                    } else {
                        adapter = (QuestionIndexAdapter) holder.gridView
                                .getAdapter();
                    }

                    adapter.setOffset(item.startIndex);
                    adapter.setItems(items);
                    // Maps the tapped cell back to the question at the same position in this
                    // group; exceptions are logged.
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (itemClickListener != null) {
                                try {
                                    QuestionItem question = items.get(position);
                                    itemClickListener.onQuestionClick(question);
                                } catch (Exception e) {
                                    Logger.error("", "", e);
                                }
                            }
                        }
                    });
                }
            }
            return contentView;
        }

        /**
         * Counts the numbers used by groups before index: questions with a non-empty subQuestions
         * list add its size, and a group where none has any adds its own size. Example: groups [2
         * plain], [1 with 3 subs], index 2 gives 2 + 3 = 5.
         */
        private int countItemsBefore(int index) {
            int count = 0;
            for (int i = 0; i < index; i++) {
                List<QuestionItem> items = getItem(i);
                boolean subQuest = false;
                for (int j = 0; j < items.size(); j++) {
                    QuestionItem item = items.get(j);
                    if (item.subQuestions != null && item.subQuestions.size() > 0) {
                        subQuest = true;
                        count += item.subQuestions.size();
                    }
                }
                if (!subQuest) {
                    count += items.size();
                }
            }
            return count;
        }

        private class TypeHolder {
            public GridView gridView;
            public ListView itemList;
            public TextView typeTitle;
        }
    }

    /**
     * Called with the tapped question; the fragment's listener opens it in the content screen.
     */
    public interface QuestionClickListener {
        void onQuestionClick(QuestionItem item);
    }
}
