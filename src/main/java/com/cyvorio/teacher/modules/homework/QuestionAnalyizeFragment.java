/*
 * Shows answer analysis for a homework's questions in a ViewPager with one page per question. A
 * question with sub-questions gets a multi-answer page whose inner sub-pages are tracked by
 * currentSubIndex; any other question gets a single-answer page. onCreateViewImpl reads the
 * arguments, and initPager flattens the groups into pages and finds the question that was opened.
 * selectPage is the place that keeps currentPage, currentSubIndex, currentQuestion, the index
 * text, the next button and the correction bar in step. pagerAdapter only exists after initPager
 * has run, so paging, the next button and the correction actions depend on that order. The
 * title-bar icon adds the current question to a personal group, and a shared audio player is
 * halted on page changes, pause and destroy.
 */
package com.cyvorio.teacher.modules.homework;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.base.BaseGuideFragment;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct.AnswerCorrectFragment;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;
import com.cyvorio.teacher.modules.homework.correct2.SubmitResultListener;
import com.cyvorio.teacher.widgets.AudioPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目详情Fragment，包括单个、多个小题详情
 */
public class QuestionAnalyizeFragment extends BaseGuideFragment {

    private ViewPager pager;

    //当前页
    private int currentPage;

    //子页
    private int currentSubIndex;

    /**
     * Shows currentQuestion.index + 1, so a stored index of 0 is displayed as 1.
     */
    private TextView indexText;

    /**
     * Set once in onViewCreatedImpl to "/" followed by the "count" argument; it is not recomputed
     * from the pages.
     */
    private TextView totalText;

    /**
     * Outer list is groups and inner list is questions; initPager flattens both levels into one
     * page list, so a page number is not a group number. showGuide empties this list in place and
     * refills it with only the viewed question.
     */
    private ArrayList<List<QuestionItem>> questionGroups;

    /**
     * Passed to every page and to the correction screen; its subjectId also fills in a missing
     * subject when a question is added to a group.
     */
    private HomeworkItem homeworkItem;

    //查看的题目
    private QuestionItem questionItem;


    /**
     * Hidden on the last question, meaning the last single page or the last sub-question of a
     * final multi-answer page.
     */
    private TextView nextButton;


    private ImageView voiceImage;

    /**
     * Created by initPager; goToNext and selectPage dereference it, so they rely on initPager
     * having run first.
     */
    private AnalyizePagerAdapter pagerAdapter;

    /**
     * Visible only when the current question's type is 2; see the end of selectPage.
     */
    private View correctLayout;

    private TextView correctText;


    /**
     * Hidden while a multi-answer page is shown and visible for single-answer pages.
     */
    private View topBar;

    /**
     * Made visible by audioListener and hidden again by pageScrollListener on every outer page
     * change.
     */
    private AudioPlayerView audioPlayerView;

    /**
     * Shared player taken from the activity; the listener added in onCreateImpl is removed in
     * onDestroyImpl.
     */
    private AudioPlayer audioService;

    /**
     * Only onStatus acts, and only a status of 0 reveals the player view; state and progress
     * callbacks are ignored.
     */
    private PlayerListener audioListener = new PlayerListener() {
        @Override
        public void onStatus(int status) {

            if (status == 0) {
                audioPlayerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onState(AudioStatus audio, int state) {

        }

        @Override
        public void onProgress(long position, long total) {

        }
    };

    //个人题组
    private HomeworkSubmitter2 groupService;

    /**
     * showContent runs on every result, clearing the loading state that addQuestionToGroup put up;
     * a null group skips the success toast and the group-changed broadcast.
     */
    private SubmitResultListener addToGroupCallback = new SubmitResultListener() {
        @Override
        public void onResult(QuestionGroup group) {
            showContent();
            if (group != null) {
                ToastUtils.postShortToast(getActivity(), "收藏成功");
                BroadcastSender.sendPersonGroupChanged();
            }
        }

        @Override
        public void onReset() {

        }
    };

    /** 当前题目显示*/
    private QuestionItem currentQuestion;

    private View guideView;

    /** The delayed pager build posted in onViewCreatedImpl; removed in onDestroyImpl. */
    private Runnable initPagerRunnable;

    /**
     * Serves the next button, the correction text and the title-bar icon, and tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.answersheet_question_next:
                    goToNext();
                    break;

                case R.id.main_question_analyize_correct_txt:
                    openAnswerCorrect();
                    break;

                case R.id.title_bar_right_icon:
                    //添加到个人题组
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        // With a virtual token the collect action only broadcasts a tip and opens
                        // no dialog.
                        BroadcastSender.sendVirtualTip();
                    } else {
                        EventLogger.logEvent("b_homework_question_collect",null);
                        showAddToGroupDialog();
                    }
                    break;

            }

        }
    };

    /**
     * Given to each multi-answer page so that page's own next button also advances through
     * goToNext; no other id is handled.
     */
    private BaseAnalyizeFragment.ClickListener nextClickListener = new BaseAnalyizeFragment.ClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.answersheet_question_next:
                    goToNext();
                    break;

            }

        }
    };

    /**
     * Attached by initPager only to the page holding the viewed question, so only that page's load
     * result ends the page-loading state, showing content on true and the empty view on false.
     */
    private BaseAnalyizeFragment.ResultListener pageCallback = new BaseAnalyizeFragment.ResultListener() {
        @Override
        public void onResult(boolean result) {

            if (result) {
                showContent();
            } else {
                getUIFragmentHelper().getEmptyStateView().showEmpty();
            }

        }
    };

    /**
     * Given to multi-answer pages for their inner sub-page changes: i is the sub-index while the
     * outer page comes from the pager, so swiping to the third sub-question calls selectPage(outer
     * page, 2).
     */
    private ViewPager.OnPageChangeListener pageSelectedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            selectPage(pager.getCurrentItem(), i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * Outer pager listener, registered on the pager in onViewCreatedImpl.
     */
    private ViewPager.OnPageChangeListener pageScrollListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

            // currentPage still holds the previous page here after a swipe. Moving backwards
            // selects sub-index getMode() - 1 of the new page; moving forwards always starts at
            // sub-index 0. A move made by selectPage has already set currentPage to i, so it is
            // left to selectPage and its sub-index.
            if (i < currentPage) {
                BaseAnalyizeFragment fragment = (BaseAnalyizeFragment) pagerAdapter.getItem(i);
                // For example, moving back from page 3 to page 2 whose getMode() returns 4 selects
                // sub-index 3 of page 2.
                selectPage(i, fragment.getMode() - 1);
            } else if (i > currentPage) {
                selectPage(i, 0);
            }

            // Every outer page change hides the player view and halts playback so audio from the
            // previous question does not continue.
            if (audioPlayerView != null) {
                audioPlayerView.setVisibility(View.GONE);
            }

            audioService.stop();
            if (audioService.isPlaying()) {
                audioService.pause();
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };


    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The player and the group service are looked up by name through the activity's
        // getSystemService and cast directly.
        audioService = (AudioPlayer) getActivity().getSystemService("com.cyvorio.wb_audioPlayerservice");
        audioService.getListeners().addListener(audioListener);

        // addQuestionToGroup submits through this service, and showAddToGroupDialog reads its
        // current group data.
        groupService = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getTitleBar().setTitle("答题详情");
        // The fragment needs all three serialized arguments plus an int "count"; questionGroups is
        // cast without a check.
        questionGroups = (ArrayList<List<QuestionItem>>) getArguments().getSerializable("questionGroup");
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        return View.inflate(getActivity(), R.layout.layout_main_question_analyize, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {

        super.onViewCreatedImpl(view, bundle);

        indexText = (TextView) view.findViewById(R.id.answersheet_question_index);
        totalText = (TextView) view.findViewById(R.id.answersheet_question_total);
        nextButton = (TextView) view.findViewById(R.id.answersheet_question_next);
        voiceImage = (ImageView) view.findViewById(R.id.answersheet_question_voice);

        correctLayout = view.findViewById(R.id.main_question_analyize_correct);

        correctText = (TextView) view.findViewById(R.id.main_question_analyize_correct_txt);

        topBar = view.findViewById(R.id.main_question_topbar);

        nextButton.setOnClickListener(clickListener);
        correctText.setOnClickListener(clickListener);

        pager = (ViewPager) view.findViewById(R.id.main_question_analyize_pager);
        guideView = view.findViewById(R.id.main_question_analyize_guide);
        pager.setOnPageChangeListener(pageScrollListener);
        // Keeps one page on each side of the visible one alive.
        pager.setOffscreenPageLimit(1);

        if (needShowGuide()) {
            showGuide();
        }else{
            // This page-loading state stays until the viewed question's page reports through
            // pageCallback.
            getUIFragmentHelper().getLoadingStateView().showPageLoading();

            // 延迟300ms后再加载页面
            initPagerRunnable = new Runnable() {
                @Override
                public void run() {
                    initPager();
                    // If no question matched in initPager, currentPage and currentSubIndex keep
                    // their defaults of 0, so the first page is shown.
                    selectPage(currentPage, currentSubIndex);
                }
            };
            // Pages are built after a 300 ms delay; the runnable is kept in a field so
            // onDestroyImpl can remove it if it has not run.
            HandlerUtils.postDelayed(initPagerRunnable, 300L);

        }

        totalText.setText("/"+getArguments().getInt("count"));

        audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audioPlayerView);

        //添加到题组按钮
        getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.icon_person_group_add, clickListener);
    }


    /**
     * Guide mode shows a single page for the viewed question, built at once without the delay or
     * the loading state; guide type 3 is used and tapping the guide opens the correction screen.
     */
    @Override
    public void showGuide() {
        super.showGuide();
        questionGroups.clear();
         List<QuestionItem> questionList = new ArrayList<>();
            questionList.add(questionItem);
            questionGroups.add(questionList);
        initPager();
        selectPage(currentPage, currentSubIndex);
        setGuideType(3);
        setGuideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAnswerCorrect();
            }
        });
    }

    /**
     * 上传错题菜单项
     */
    @Override
    public List<ShareMenuItem> getMenuItems() {
        List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
        // One menu item with id 0 and an empty title; onMenuItemClick treats any item as the
        // upload action.
        items.add(new ShareMenuItem(0, R.drawable.upload_error_question_icon, ""));
        return items;
    }

    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        super.onMenuItemClick(item);
        openUploadErrorQuestion();
    }

    /** 错题上传*/
    private void openUploadErrorQuestion(){
        // Does nothing until currentQuestion is set and has a non-empty questionId.
        if(currentQuestion!=null&&!TextUtils.isEmpty(currentQuestion.questionId)) {
            Bundle args = new Bundle();
            args.putString("question_id", currentQuestion.questionId);
            UploadErrorQuestionFragment fragment = (UploadErrorQuestionFragment) Fragment.instantiate(getActivity(), UploadErrorQuestionFragment.class.getName(), args);
            navigateTo(fragment);
        }
    }

    /**
     * 页面设定
     */
    private void initPager() {
        // Worked example: groups [[A, B with sub-questions x and y], [C]] give page 0 single for
        // A, page 1 multi for B and page 2 single for C; if the viewed question is y, currentPage
        // becomes 1 and currentSubIndex 1.
        final List<BaseAnalyizeFragment> fragments = new ArrayList<BaseAnalyizeFragment>();
        pagerAdapter = new AnalyizePagerAdapter(getChildFragmentManager());
        if(questionGroups!=null) {
            for (int k = 0; k < questionGroups.size(); k++) {
                List<QuestionItem> questionItems = questionGroups.get(k);
                for (int j = 0; j < questionItems.size(); j++) {
                    final QuestionItem item = questionItems.get(j);
                    // The multi-answer page receives index 0 and the total count, and also reports
                    // its inner sub-page changes and next taps back here.
                    if (QuestionTypes.hasSubQuestions(item.type)) {
                        Bundle args = new Bundle();
                        args.putSerializable("questionItem", item);
                        args.putSerializable("homeworkItem", homeworkItem);
                        args.putInt("index", 0);
                        args.putInt("count", getArguments().getInt("count"));
                        final AnalyizeMultiAnswerFragment fragment = (AnalyizeMultiAnswerFragment) AnalyizeMultiAnswerFragment.newFragment(getActivity(), AnalyizeMultiAnswerFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
                        fragment.setPageChangeListener(pageSelectedListener);
                        fragment.setClickListener(nextClickListener);
                        fragments.add(fragment);
                        List<QuestionItem> tmps = item.subQuestions;
                        if (tmps != null && !tmps.isEmpty()) {
                            for (int i = 0; i < tmps.size(); i++) {
                                QuestionItem tmp = tmps.get(i);
                                // Sub-questions are renumbered from the parent: a parent with
                                // index 4 and three sub-questions gives them 4, 5 and 6, shown as
                                // 5, 6 and 7; this changes the sub-question objects themselves.
                                tmp.index = item.index + i;
                                if (isSameQuestion(questionItem, tmp)) {
                                    // fragments.size() - 1 is the page just added, so currentPage
                                    // points at this multi-answer page.
                                    currentPage = fragments.size()-1;
                                    currentSubIndex = i;
                                    fragment.setListener(pageCallback);
                                }
                            }
                        }
                    }else {
                        Bundle args = new Bundle();
                        args.putSerializable("questionItem", item);
                        args.putSerializable("homeworkItem", homeworkItem);
                        final AnalyizeSingleAnswerFragment fragment = (AnalyizeSingleAnswerFragment) AnalyizeSingleAnswerFragment.newFragment(getActivity(), AnalyizeSingleAnswerFragment.class, args, BaseUIFragment.AnimType.ANIM_NONE);
                        fragments.add(fragment);
                        if (isSameQuestion(questionItem, item)) {
                            currentPage = fragments.size()-1;
                            currentSubIndex = 0;
                            fragment.setListener(pageCallback);
                        }
                    }
                }
            }
        }
        // Each call replaces the adapter and its pages, so showGuide and the delayed build each
        // start from a fresh page list.
        pagerAdapter.setFragments(fragments);
        pager.setAdapter(pagerAdapter);
    }


    private Dialog dialog;

    /**
     * Any open dialog is dismissed first so only one list is on screen.
     */
    private void showAddToGroupDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final List<QuestionGroup> questionGroupList = new ArrayList<QuestionGroup>();
        if (groupService.getCurrentData().defaultGroup != null) {
            // The default group is always placed first, ahead of the personal groups, so it
            // appears directly below the create row; it is there once the groups were loaded.
            questionGroupList.add(groupService.getCurrentData().defaultGroup);
        }

        // Uses whatever group data the service holds now; nothing is loaded here.
        questionGroupList.addAll(groupService.getCurrentData().groups);

        // Row 0 is always the create row, so list row i maps to questionGroupList.get(i - 1): with
        // a default group and two personal groups, rows 1, 2 and 3 are the default, first and
        // second group.
        List<ShareMenuItem> group = new ArrayList<ShareMenuItem>();
        group.add(new ShareMenuItem(0, R.drawable.icon_person_group_create, "新建分组", ""));

        for (QuestionGroup item : questionGroupList) {
            group.add(new ShareMenuItem(0, R.drawable.icon_person_group_item, item.groupName, ""));
        }

        dialog = DialogHelper2.createListDialog(getActivity(), "添加到题组", group, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    EventLogger.logEvent("b_question_info_collect_creategroup",null);
                    showCreateGroupDialog();
                } else {
                    EventLogger.logEvent("b_question_info_collect_group",null);
                    QuestionGroup item = questionGroupList.get(i - 1);
                    addQuestionToGroup(item.groupId);
                }
                // Dismissed after either branch, including when the create screen is opened.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A sub-question whose parent type has sub-questions is submitted as a new item carrying the
     * parent's id, score 50, difficulty 5 and the homework's subject. Any other question is
     * submitted itself, after a score of 0 or below is set to 50 and an empty subject is filled
     * from the homework; these changes stay on currentQuestion.
     */
    private void addQuestionToGroup(String questionGroup) {
        getUIFragmentHelper().getLoadingStateView().showLoading();
        List<QuestionItem> questionTmp = new ArrayList<QuestionItem>();
        if (!TextUtils.isEmpty(currentQuestion.parentId) && QuestionTypes.hasSubQuestions(currentQuestion.parentType)) {
            QuestionItem item = new QuestionItem();
            item.questionId = currentQuestion.parentId;
            item.score = 50;
            item.difficulty = 5;
            item.subjectId = homeworkItem.subjectId;
            questionTmp.add(item);
        } else {
            if (currentQuestion.score <= 0) {
                currentQuestion.score = 50;
            }
            if (TextUtils.isEmpty(currentQuestion.subjectId)) {
                currentQuestion.subjectId = homeworkItem.subjectId;
            }
            questionTmp.add(currentQuestion);
        }
        groupService.submitWithCallback(questionGroup, questionTmp, addToGroupCallback);
    }

    /**
     * Opens the name screen with an empty name and type 6; once the new group is saved, the
     * current question is added to it.
     */
    private void showCreateGroupDialog() {
        Bundle args = new Bundle();
        args.putString("groupname", "");
        args.putInt("type", 6);
        args.putString("title", "题组名称");
        QuestionGroupNameFragment fragment = (QuestionGroupNameFragment) QuestionGroupNameFragment.newFragment(getActivity(), QuestionGroupNameFragment.class, args);
        fragment.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(QuestionGroup group) {
                addQuestionToGroup(group.groupId);
            }
        });
        navigateTo(fragment);
    }


    /**
     * Ids are compared ignoring case; the first item needs a non-empty id, and a null id on the
     * second item gives false.
     */
    private boolean isSameQuestion(QuestionItem item1, QuestionItem item2) {
        return item1 != null && item2 != null && !TextUtils.isEmpty(item1.questionId) && item1.questionId.equalsIgnoreCase(item2.questionId);
    }

    /**
     * showIndex is one-based, matching the index text. When every answer is corrected, needCorrect
     * is cleared and the label changes to the same text selectPage shows for a question that needs
     * no correction.
     */
    private void openAnswerCorrect() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("homeworkItem", homeworkItem);
        bundle.putSerializable("questionItem", currentQuestion);
        bundle.putSerializable("count", getArguments().getInt("count"));
        bundle.putSerializable("showIndex", (currentQuestion.index + 1));
        bundle.putBoolean("hasOriginal", true);
        AnswerCorrectFragment fragment = (AnswerCorrectFragment) Fragment.instantiate(getActivity(), AnswerCorrectFragment.class.getName(), bundle);
        fragment.setFinishListener(new AnswerCorrectFragment.CorrectFinishListener() {
            @Override
            public void onAllCorrected() {

                if (currentQuestion != null) {
                    currentQuestion.needCorrect = false;
                    correctText.setText("查看结果");
                }
            }
        });
        navigateTo(fragment);
    }

    /**
     * Worked example: on a multi-answer page with three sub-questions at sub-index 1, size 3 > 2,
     * so sub-question 2 is shown; at sub-index 2, size 3 > 3 fails, so the next page opens at
     * sub-index 0, and on the last page nothing happens.
     */
    private void goToNext() {
        BaseAnalyizeFragment analyizeFragment = (BaseAnalyizeFragment) pagerAdapter.getItem(currentPage);
        QuestionItem question = analyizeFragment.getQuestionItem();
        if (analyizeFragment != null && analyizeFragment instanceof AnalyizeMultiAnswerFragment && currentSubIndex >= 0
                && question != null && question.subQuestions != null && question.subQuestions.size() > (currentSubIndex + 1)) {
            selectPage(currentPage, currentSubIndex + 1);
        } else {
            if (currentPage + 1 < pagerAdapter.getCount()) {
                selectPage(currentPage + 1, 0);
            }
        }
    }

    /**
     * Both fields are set first, so pageScrollListener sees currentPage already equal to the new
     * page when setCurrentItem fires it and leaves the sub-index alone.
     */
    private void selectPage(int page, int subIndex) {
        currentPage = page;
        currentSubIndex = subIndex;
        BaseAnalyizeFragment analyizeFragment = (BaseAnalyizeFragment) pagerAdapter.getItem(page);
        final QuestionItem question = analyizeFragment.getQuestionItem();
        pager.setCurrentItem(page);
        Fragment fragment = pagerAdapter.getItem(page);
        // A negative sub-index, as from getMode() - 1 when getMode() is 0, takes the single-page
        // branch: the top bar shows and currentQuestion becomes the parent question.
        if (fragment != null && fragment instanceof AnalyizeMultiAnswerFragment && subIndex >= 0) {
            ((AnalyizeMultiAnswerFragment) fragment).selectPage(subIndex);

            // An out-of-range sub-index leaves currentQuestion as it was.
            if (question != null && question.subQuestions != null && question.subQuestions.size() > subIndex) {
                currentQuestion = question.subQuestions.get(subIndex);
            }

            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            currentQuestion = question;
        }
        indexText.setText((currentQuestion.index + 1) + "");
        // Worked example: on a final multi-answer page with three sub-questions, sub-index 2 hides
        // the next button and sub-index 1 keeps it; a final single page always hides it.
        if (currentPage == pagerAdapter.getCount() - 1) {
            if (fragment != null && fragment instanceof AnalyizeMultiAnswerFragment) {
                if (question != null && question.subQuestions != null && question.subQuestions.size() == subIndex + 1) {
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }

            } else {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // Questions of type 2 get the correction bar, labelled by needCorrect.
        if (currentQuestion.type == 2) {
            correctLayout.setVisibility(View.VISIBLE);
            if (currentQuestion.needCorrect) {
                correctText.setText("开始批改");
            } else {
                correctText.setText("查看结果");
            }
        } else {
            correctLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPauseImpl() {
        super.onPauseImpl();

        // Playback is halted whenever the fragment pauses, since the player is shared with the
        // rest of the activity.
        if (audioService != null) {
            audioService.stop();
            audioService.pause();
        }
    }

    /**
     * Unregisters the listener added in onCreateImpl, so the shared player no longer calls back
     * into this fragment, and drops a pager build that has not run yet.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        HandlerUtils.getHandler().removeCallbacks(initPagerRunnable);

        if (audioService != null) {
            audioService.getListeners().removeListener(audioListener);
            audioService.stop();
            audioService.pause();
        }
    }


    /**
     * Holds pages built ahead of time, so getItem only hands out existing fragments; getCount is 0
     * until setFragments is called.
     */
    private static class AnalyizePagerAdapter extends FragmentPagerAdapter {

        private List<BaseAnalyizeFragment> fragments;

        public AnalyizePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<BaseAnalyizeFragment> fragmentList) {
            fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }


}
