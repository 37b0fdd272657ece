/*
 * Shows one homework as two tabs in a ViewPager, one for box-corrected questions and one for
 * teacher-corrected questions, each a child fragment fed by a single shared detail request.
 * onViewCreatedImpl creates both children with this fragment's arguments, attaches them, and
 * starts task 1. onProcess fetches the homework detail by id. onGet installs a
 * HomeworkPagerAdapter, reselects the current tab, and hands the same result to each child's
 * onGet. Task 2 reloads whenever the page becomes visible; onPreAction and onFail show the empty
 * and error states only for index 1, so a failed or empty reload leaves the current pages as they
 * are.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkListResult;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.modules.common.TimeUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 */

@SuppressWarnings("deprecation")
public class HomeworkListFragment extends BaseUIFragment {

    /**
     * Set from the arguments in onCreateViewImpl and required: createTime and homeworkId are read
     * without a null check.
     */
    private HomeworkItem homeworkItem;

    private ViewPager viewPager;
    private View selectAllView;
    private View selectTeacherView;

    /**
     * Survives the adapter reset in onGet, so the last chosen tab is restored after each load.
     */
    private int currentTab = 0;

    private View.OnClickListener tabClickListener = new HomeworkTabClickListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new HomeworkPageChangeListener(this);

    /**
     * Holds the box-correction child at position 0 and the teacher-correction child at position 1.
     */
    List fragments;

    /**
     * Needs viewPager and both tab views to exist. Index 0 highlights the all tab and index 1 the
     * teacher tab; any other index moves the pager but leaves both highlights unchanged.
     */
    void selectTab(int index) {
        this.currentTab = index;
        viewPager.setCurrentItem(currentTab);
        switch (currentTab) {
            case 0:
                selectAllView.setSelected(true);
                selectTeacherView.setSelected(false);
                break;
            case 1:
                selectAllView.setSelected(false);
                selectTeacherView.setSelected(true);
                break;
        }
    }

    @Override
    public BaseResult onProcess(int index, int taskType, Object... parameters) {
        // parameters[0] must be the homework id string. Both loadData calls pass
        // homeworkItem.homeworkId.
        String homeworkId = (String) parameters[0];
        String url = ApiUrls.getHomeworkDetailUrl(LoginUserHelper.getToken(), homeworkId);
        return (HomeworkListResult) new ApiRequest().get(url,
                new HomeworkListResult(homeworkId, ""), -1L);
    }

    @Override
    public void onGet(int index, int taskType,
                             BaseResult taskResult) {
        super.onGet(index, taskType, taskResult);
        HomeworkListResult result = (HomeworkListResult) taskResult;
        // A null result or an empty question list goes to onFail instead of building the
        // pager.
        if (result == null || result.questions == null
                || result.questions.isEmpty()) {
            onFail(index, taskType, taskResult);
            return;
        }
        // A new adapter is set on every successful load, including each reload on visibility.
        viewPager.setAdapter(new HomeworkPagerAdapter(this, getChildFragmentManager()));
        selectTab(currentTab);

        // the child pages show the same result
        if (fragments != null && !fragments.isEmpty()) {
            for (int i = 0; i < fragments.size(); i++) {
                ((BaseUIFragment) fragments.get(i)).onGet(index, taskType, taskResult);
            }
        }
        // Called only on the success path; onFail handles the loading and empty states for a
        // failed first load.
        hideLoading();
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setLoadingEnabled(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        selectAllView = view.findViewById(R.id.homework_list_tab_select_all);
        selectTeacherView = view.findViewById(R.id.homework_list_tab_select_teacher);

        selectAllView.setOnClickListener(tabClickListener);
        selectTeacherView.setOnClickListener(tabClickListener);

        fragments = new ArrayList();
        // The children are created and attached directly rather than through a transaction. They
        // share this fragment's arguments, so each reads the same "homeworkItem".
        BaseUIFragment fragment = (BaseUIFragment) Fragment.instantiate(getActivity(), HomeworkListBoxCorrectFragment.class.getName(), getArguments());
        fragment.attach(getActivity(), this);
        BaseUIFragment fragment1 = (BaseUIFragment) Fragment.instantiate(getActivity(), HomeworkListTeacherCorrectFragment.class.getName(), getArguments());
        fragment1.attach(getActivity(), this);
        fragments.add(fragment);
        fragments.add(fragment1);

        viewPager = (ViewPager) view.findViewById(R.id.homework_list_view_pager);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Task index 1 loads on view creation. onVisibilityChanged starts index 2 every time the page
        // becomes visible, so the data reloads on each show.
        loadData(1, 1, homeworkItem.homeworkId);
    }

    @Override
    public void onPreAction(int status, int taskType) {
        // Only the first load (index 1) runs the base pre-action and resets the empty view.
        // Reloads with index 2 just hide loading.
        if (status == 1) {
            super.onPreAction(status, taskType);
            getEmptyView().showEmpty();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onFail(int status,
                            int taskType, BaseResult taskResult) {
        // Only a failed or empty first load shows the "no submissions yet" state. Failures on
        // index 2 and the empty case routed here from onGet change nothing on screen.
        if (status == 1) {
            super.onFail(status, taskType, taskResult);
            getEmptyView().showEmpty(R.drawable.icon_empty_big, "学生还没有提交作业");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        homeworkItem = (HomeworkItem) getArguments().getSerializable(
                "homeworkItem");
        // With a positive createTime, the title is TimeUtils.formatTime of the creation time
        // against the current time, both in seconds as ints, shown at size 18. Otherwise a fixed
        // title is used.
        if (homeworkItem.createTime > 0) {
            getTitleBar().getTitleText().setTextSize(18);
            getTitleBar().setTitle(TimeUtils.formatTime((int) homeworkItem.createTime,
                    (int) (System.currentTimeMillis() / 1000))
                    + "作业");
        } else {
            getTitleBar().setTitle("作业内容");
        }
        View contentView = View.inflate(getActivity(),
                2130903162, null);
        // The right-hand "详情" ("details") button goes to a DetailClickListener built with this
        // fragment.
        getTitleBar().setRightText("详情", new DetailClickListener(this));
        return contentView;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            loadData(2, 1, homeworkItem.homeworkId);
        }
    }
}
