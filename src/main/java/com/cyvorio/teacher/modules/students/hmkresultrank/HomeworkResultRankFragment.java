/*
 * Shows one student's homework summary above a ViewPager with two tabs: the answer sheet and the
 * class ranking. Both tabs share a collapsible top layout. onCreateImpl builds the query from the
 * arguments and the login service. onViewCreatedImpl wires the real tab switcher and a pinned
 * clone, creates both child fragments with topLayout and offsetListener, sets up the pager and
 * starts the load. onProcess fetches the student's result, and onGet fills the rates, progress
 * ring and submit number, then hands the data to the answer-sheet tab. Tab clicks and page swipes
 * both go through selectTab, so both switchers always show the same tab.
 */
package com.cyvorio.teacher.modules.students.hmkresultrank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.DataBean;
import com.cyvorio.teacher.base.bean.HomeworkDetailRequest;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.widgets.DoubleRingProgress;
import com.cyvorio.teacher.widgets.OnlineTopLayout;

public class HomeworkResultRankFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private OnlineTopLayout topLayout;

    /**
     * Holds the ids, subject code and date for this screen; passed to resultFragment.showResult
     * together with the loaded data.
     */
    private DataBean query = new DataBean();
    private DoubleRingProgress progressRing;
    private TextView myRightRateView, classRightRateView, mySubmitView;
    private LinearLayout switcher, switcherClone;
    private TextView leftLabel, rightLabel;
    private TextView leftCloneLabel, rightCloneLabel;

    private ViewPager pager;
    private HomeworkResultPagerAdapter pagerAdapter;

    private HomeworkResultFragment resultFragment;
    private HomeworkRankFragment rankFragment;

    /**
     * Attached to the labels of both the real and the cloned switcher. They share view ids, so one
     * switch handles both.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_result_left_label:
                    selectTab(true);
                    if (pager != null) {
                        pager.setCurrentItem(0);
                    }
                    break;
                case R.id.tv_result_right_label:
                    selectTab(false);
                    if (pager != null) {
                        pager.setCurrentItem(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reused buffers for screen positions, so offset callbacks allocate nothing.
     */
    private int[] switcherLocation = new int[2];
    private int[] cloneLocation = new int[2];
    // Shows the pinned copy of the tab switcher once the real one has scrolled up to it.
    private FragmentSwitcher offsetListener = new FragmentSwitcher() {
        @Override
        public void onOffsetChanged(Fragment sender, int offset) {
            switcher.getLocationOnScreen(switcherLocation);
            switcherClone.getLocationOnScreen(cloneLocation);
            // Screen y values: the clone appears once the real switcher is at or above it. For
            // example, a switcher at 180 and a clone at 200 gives VISIBLE, and 220 gives GONE.
            if (switcherLocation[1] <= cloneLocation[1]) {
                switcherClone.setVisibility(View.VISIBLE);
            } else {
                switcherClone.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(true);
        query.studentId = getArguments().getString("student_id");
        query.classId = getArguments().getString("class_id");
        LoginService loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        if (loginService != null) {
            // The user's subject code is parsed as an int; without the login service the code is
            // -1.
            query.subjectCode = Integer.parseInt(loginService.getLoginUser().subjectCode);
        } else {
            query.subjectCode = -1;
        }
        query.homeworkId = getArguments().getString("homework_id");
        // Falls back to the current time when no date argument is given.
        query.date = getArguments().getLong("date", System.currentTimeMillis());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle(getArguments().getString("student_name"));
        return View.inflate(getActivity(), R.layout.layout_homework_result_rank_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        topLayout = (OnlineTopLayout) view.findViewById(R.id.top_layout);

        progressRing = (DoubleRingProgress) view.findViewById(R.id.result_progress);
        myRightRateView = (TextView) view.findViewById(R.id.tv_result_my_right_rate);
        classRightRateView = (TextView) view.findViewById(R.id.tv_result_class_right_rate);
        mySubmitView = (TextView) view.findViewById(R.id.tv_result_my_submit_no);

        switcher = (LinearLayout) view.findViewById(R.id.work_result_switcher);
        leftLabel = (TextView) switcher.findViewById(R.id.tv_result_left_label);
        leftLabel.setOnClickListener(tabClickListener);
        rightLabel = (TextView) switcher.findViewById(R.id.tv_result_right_label);
        rightLabel.setOnClickListener(tabClickListener);

        switcherClone = (LinearLayout) view.findViewById(R.id.work_result_switcher_clone);
        // Hidden until offsetListener sees the real switcher reach it.
        switcherClone.setVisibility(View.GONE);
        leftCloneLabel = (TextView) switcherClone.findViewById(R.id.tv_result_left_label);
        leftCloneLabel.setOnClickListener(tabClickListener);
        rightCloneLabel = (TextView) switcherClone.findViewById(R.id.tv_result_right_label);
        rightCloneLabel.setOnClickListener(tabClickListener);

        // Needs all four labels found above, because selectTab sets each of them.
        selectTab(true);

        // Created with no arguments; it gets its data later through showResult.
        resultFragment = (HomeworkResultFragment) Fragment.instantiate(getActivity(), HomeworkResultFragment.class.getName());
        resultFragment.setTopLayout(topLayout);
        resultFragment.setOffsetListener(offsetListener);
        Bundle args = new Bundle();
        args.putString("homework_id", query.homeworkId);
        // The rank tab receives the homework id, which it reads in onCreateImpl, plus the subject
        // code and class id.
        args.putInt("subject_code", query.subjectCode);
        args.putString("class_id", query.classId);
        rankFragment = (HomeworkRankFragment) Fragment.instantiate(getActivity(), HomeworkRankFragment.class.getName(), args);
        rankFragment.setTopLayout(topLayout);
        rankFragment.setOffsetListener(offsetListener);

        // An existing adapter is reused; getItem returns whichever child fragments the fields
        // hold.
        if (pagerAdapter == null) {
            pagerAdapter = new HomeworkResultPagerAdapter(getChildFragmentManager());
        }
        pager = (ViewPager) view.findViewById(R.id.homework_result_pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page changes act only once topLayout exists. Page 0 hides the clone and resets
                // the answer sheet; any other page resets the rank list.
                if (topLayout != null) {
                    if (position == 0) {
                        switcherClone.setVisibility(View.GONE);
                        selectTab(true);
                        resultFragment.scrollToTop();
                    } else {
                        selectTab(false);
                        rankFragment.resetScrollPosition();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Starts the load; the request runs in onProcess and the data arrives in onGet.
        loadDefaultData(1, new Object[]{new HomeworkDetailRequest()});
    }

    private class HomeworkResultPagerAdapter extends FragmentPagerAdapter {
        public HomeworkResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int num) {
            // Any position other than 0 returns the rank fragment; getCount limits positions to 0
            // and 1.
            if (num == 0) {
                return resultFragment;
            } else {
                return rankFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Sets the same selection on both switchers so the clone matches the real one.
     */
    private void selectTab(boolean left) {
        leftLabel.setSelected(left);
        leftCloneLabel.setSelected(left);
        rightLabel.setSelected(!left);
        rightCloneLabel.setSelected(!left);
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... params) {
        LoginService loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        BaseResult result = null;
        if (loginService != null) {
            // The URL combines the student id, the homework id and the login token.
            String reqUrl = ApiUrls.getStudentAnswerResultUrl(query.studentId, query.homeworkId, loginService.getLoginUser().token);
            result = new ApiRequest<>().get(reqUrl, new HomeworkDetailRequest(), -1);
        } else {
            result = super.onProcess(action, type, params);
        }
        return result;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        if (action == 0) {
            HomeworkDetailRequest request = (HomeworkDetailRequest) result;
            // The rates are formatted as text for display, then parsed back to float for the ring,
            // so formatRate's output must parse as a number.
            String rightRate = EmailValidator.formatRate(request.myRightRate + "");
            String avgRate = EmailValidator.formatRate(request.classRightRate + "");
            myRightRateView.setText(rightRate);
            classRightRateView.setText(avgRate);
            progressRing.setOutterProgress(Float.parseFloat(rightRate));
            progressRing.setInnerProgress(Float.parseFloat(avgRate));
            mySubmitView.setText(request.mySubmitNo + "");
            // The answer-sheet tab receives the loaded detail and the query.
            resultFragment.showResult(request, query);
        }
    }
}
