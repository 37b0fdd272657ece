/*
 * Shows a student's homework analysis in a ViewPager, either for one question (singleAnswer) or
 * for the whole homework. onViewCreatedImpl starts a load, and onProcess runs the matching
 * request. onGet turns the result into per-type groups, and buildPages creates one page per
 * top-level question: a multi-answer page for types with sub-questions and a single-answer page
 * otherwise. The current position is the pair level1Index (pager page) and level2Index
 * (sub-question inside a compound page). showQuestion is the single place that syncs the pager,
 * the child sub-page, the index label and the next button. Swipes, the next button and the menu
 * all drive or read that pair. A shared audio player service is listened to while the fragment
 * lives, and it is stopped on page changes, pause and destroy.
 */
package com.cyvorio.teacher.modules.students.hmkdetail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.DataBean;
import com.cyvorio.teacher.base.bean.HomeworkDetailRequest;
import com.cyvorio.teacher.base.bean.QuestionListResult;
import com.cyvorio.teacher.base.bean.SingleDataBean;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.homework.AnalyizeMultiAnswerFragment;
import com.cyvorio.teacher.modules.homework.AnalyizeSingleAnswerFragment;
import com.cyvorio.teacher.modules.homework.BaseAnalyizeFragment;
import com.cyvorio.teacher.modules.homework.UploadErrorQuestionFragment;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;
import com.cyvorio.teacher.widgets.AudioPlayerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生作业解析，展示界面，主要是遍历所有答案，准备好所有的fragment，根据需求，分别显示哪些试题的解析
 */
public class StudentHomeworkDetailFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * One inner list per question type, in QuestionTypes.getTypes() order; it is rebuilt on every
     * successful load in onGet.
     */
    ArrayList<List<QuestionItem>> answerGroups;

    /**
     * Supplies the tag used in single mode and the homeworkId and studentId used in list mode.
     */
    private DataBean basicInfo;

    /**当前选择项索引*/
    private int level1Index;
    /**
     * Sub-question index inside a compound page; plain pages keep it at 0.
     */
    private int level2Index;

    /**答题卡标签*/
    private TextView indexText;
    private TextView totalText;
    private TextView nextButton;

    /**语音图标*/
    private ImageView voiceIcon;

    /**题目的ViewPager*/
    private ViewPager questionPager;

    /**
     * Replaced by a new adapter on each buildPages call; it is null until the first result
     * arrives, which the guards in goNext and onMenuItemClick check.
     */
    private QuestionPagerAdapter pagerAdapter;

    private View topView;

    private boolean singleAnswer;

    private AudioPlayerView audioPlayerView;

    /**
     * Obtained from the activity by a custom service name. The listener added in onCreateImpl is
     * removed in onDestroyImpl.
     */
    private AudioPlayer audioManager;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        this.singleAnswer = getArguments().getBoolean("singleAnswer");
        this.basicInfo = (DataBean) getArguments().getSerializable("basic_info");
        audioManager = (AudioPlayer) getActivity().getSystemService("com.cyvorio.wb_audioPlayerservice");
        audioManager.getListeners().addListener(audioListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_student_homework_detail_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("作业解析");
        indexText = (TextView) view.findViewById(R.id.answersheet_question_index);
        totalText = (TextView) view.findViewById(R.id.answersheet_question_total);
        nextButton = (TextView) view.findViewById(R.id.answersheet_question_next);
        voiceIcon = (ImageView) view.findViewById(R.id.answersheet_question_voice);

        nextButton.setOnClickListener(nextClickListener);

        topView = view.findViewById(R.id.question_topview);
        questionPager = (ViewPager) view.findViewById(R.id.question_viewpager);
        // With saving disabled, the pager does not restore its own page; the start position comes
        // from the index_level_1 and index_level_2 arguments instead.
        questionPager.setSaveEnabled(false);
        questionPager.setOnPageChangeListener(pageChangeListener);
        // Keeps one page on each side alive beside the visible one.
        questionPager.setOffscreenPageLimit(1);

        //获取被选中的题目的索引
        level1Index = getArguments().getInt("index_level_1", 0);
        level2Index = getArguments().getInt("index_level_2", 0);

        //根据条件，查询题目，单道题目OR所有题目内存
        if (singleAnswer) {
            // In single mode onProcess builds its URL from objects[0] cast to String, and
            // basicInfo.tag is the value handed over here.
            loadDefaultData(1, basicInfo.tag);
            topView.setVisibility(View.GONE);
        } else {
            // The list request ignores this argument and builds its URL from basicInfo.homeworkId and
            // basicInfo.studentId.
            loadDefaultData(1, new HomeworkDetailRequest());
            topView.setVisibility(View.VISIBLE);
        }

        //音频播放器
        audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audioPlayerView);
    }

    /**
     * Reacts only to the next button's id, so other views that reuse this listener are ignored.
     */
    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.answersheet_question_next: {
                    goNext();
                    break;
                }
            }
        }
    };
    /**
     * Moves one step forward. Inside a compound page it advances to the next sub-question while
     * one remains, and otherwise it goes to the next page at sub-index 0. On the last sub-question
     * of the last page it does nothing. Example: a compound page with 3 sub-questions at
     * level2Index 1 goes to sub-question 2, because 3 > 2; at level2Index 2 it leaves the page,
     * because 3 > 3 is false.
     */
    private void goNext() {
        // Guards against taps before the first result has built the pages.
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        BaseAnalyizeFragment curFragment = (BaseAnalyizeFragment) pagerAdapter.getItem(level1Index);
        QuestionItem curQuestion = curFragment.getQuestionItem();
        if (curFragment != null && curFragment instanceof AnalyizeMultiAnswerFragment
                && level2Index >= 0 && curQuestion != null && curQuestion.subQuestions != null
                && curQuestion.subQuestions.size() > level2Index + 1) {
            showQuestion(level1Index, level2Index + 1);
        } else {
            if ((level1Index + 1) < pagerAdapter.getCount()) {
                showQuestion(level1Index + 1, 0);
            }
        }
    }
    @Override
    public void onPreAction(int action, int type) {
        // Hides the loading-state view when an action starts.
        getUIFragmentHelper().getLoadingStateView().hide();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... objects) {
        // Single mode fetches one question's detail by tag; list mode fetches all of the student's
        // answers for the homework from basicInfo.
        BaseResult baseObject = null;
        if (singleAnswer) {
            baseObject = new ApiRequest<SingleDataBean>().get(ApiUrls.getSingleAnswerDetailUrl(LoginUserHelper.getToken(),(String)objects[0]), new SingleDataBean());
        } else {
            baseObject = new ApiRequest<QuestionListResult>().get(ApiUrls.getStudentAnswerDetailUrl(LoginUserHelper.getToken(), basicInfo.homeworkId, basicInfo.studentId), new QuestionListResult("", ""), -1L);
        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        super.onGet(action, type, result);
        // Only action 0 results are used. Without braces, this if governs the whole single/list
        // if-else below.
        if(action == 0)
            if (singleAnswer) {
                answerGroups = toGroups((SingleDataBean) result);
                showAnswers();
            } else {
                answerGroups = groupByType(((QuestionListResult) result).questions);
                showAnswers();
                // The total shown comes from the server's questionCount, not from the number of
                // pager pages.
                totalText.setText("/" + ((QuestionListResult) result).questionCount);
            }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
    }

    /**
     * Restores the position held in level1Index and level2Index, which start from the arguments,
     * but only when at least one page exists.
     */
    private void showAnswers() {
        buildPages();
        if (pagerAdapter.getCount() > 0) {
            showQuestion(level1Index, level2Index);
        }
    }

    /**重建所有Qusetion Fragment*/
    private void buildPages(){
        // Pages are added group by group in type order, so pager position N is the N-th question
        // after grouping.
        List<BaseAnalyizeFragment> fragments = new ArrayList<>();

        pagerAdapter = new QuestionPagerAdapter(getChildFragmentManager());
        if(answerGroups != null){
            for(int i = 0 ; i < answerGroups.size() ; i ++){
                List<QuestionItem> group = answerGroups.get(i);
                for(int j = 0 ; j < group.size() ; j ++){
                    QuestionItem question = group.get(j);
                    //对于复合题，要通过另一种方式，来显示题目列表
                    if(QuestionTypes.hasSubQuestions(question.type)){
                        Bundle args = new Bundle();
                        args.putSerializable("questionItem", question);
                        args.putString("type", "student");
                        // The compound page receives the "count" argument passed to this fragment,
                        // which it shows as its own total.
                        args.putInt("count", this.getArguments().getInt("count"));
                        args.putBoolean("singleAnswer",singleAnswer);
                        AnalyizeMultiAnswerFragment fragment = (AnalyizeMultiAnswerFragment) Fragment.instantiate(getActivity(), AnalyizeMultiAnswerFragment.class.getName(), args);
                        // Lets swipes between sub-questions inside the compound page update
                        // level2Index and the next button here.
                        fragment.setPageChangeListener(multiPageListener);
                        // The compound page's own next button is routed to the same goNext as the
                        // outer one.
                        fragment.setClickListener(new BaseAnalyizeFragment.ClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.answersheet_question_next: {
                                        goNext();
                                        break;
                                    }
                                }
                            }
                        });
                        fragments.add(fragment);
                        List<QuestionItem> quesionItemList = question.subQuestions;
                        if (quesionItemList != null && !quesionItemList.isEmpty()) {
                            for (int index = 0; index < quesionItemList.size(); index++) {
                                QuestionItem subItem = quesionItemList.get(index);
                                // Sub-questions are numbered on from the parent's index, e.g. a
                                // parent with index 4 gives its subs 4, 5 and 6. This matches
                                // groupByType, which reserves subQuestions.size() numbers for each
                                // compound question.
                                subItem.index = question.index + index;
                            }
                        }
                    }else {
                        Bundle args = new Bundle();
                        args.putSerializable("questionItem", question);
                        args.putString("type", "student");
                        AnalyizeSingleAnswerFragment fragment = (AnalyizeSingleAnswerFragment) Fragment.instantiate(getActivity(), AnalyizeSingleAnswerFragment.class.getName(), args);
                        fragments.add(fragment);
                    }
                }
            }
        }
        pagerAdapter.setFragments(fragments);
        // Setting a new adapter replaces the pages of any earlier load.
        questionPager.setAdapter(pagerAdapter);
    }

    /**
     * 显示question内存
     * @param position 单题目，level2依然传0进来
     * @param level2 当前是复合题的时候，level2为子问题的索引
     */
    private void showQuestion(final int position, final int level2) {
        // The fields are set before setCurrentItem, so a page-change callback fired by that call
        // sees position equal to level1Index rather than a backward swipe.
        level1Index = position;
        level2Index = level2;

        QuestionItem question = ((BaseAnalyizeFragment) pagerAdapter.getItem(position)).getQuestionItem();
        // Stays an empty item when level2 is out of range for the compound question's
        // sub-questions.
        QuestionItem current = new QuestionItem();
        //注意这个gotoPostiont还会触发pagechange，该处避坑
        questionPager.setCurrentItem(position);
        Fragment f = pagerAdapter.getItem(position);
        // For a compound page the child pager is moved to the sub-question and the outer top bar
        // is hidden; plain pages show it.
        if (f != null && f instanceof AnalyizeMultiAnswerFragment && level2 >= 0) {
            ((AnalyizeMultiAnswerFragment)f).selectPage(level2);
            if(question != null && question.subQuestions != null && question.subQuestions.size() > level2){
                current = question.subQuestions.get(level2);
            }
            topView.setVisibility(View.GONE);
        } else {
            current = question;
            topView.setVisibility(View.VISIBLE);
        }
        // Zero-based index shown one-based.
        indexText.setText("" + (current.index + 1));
        // The next button hides only on the last page, and for a compound last page only at its
        // last sub-question. Example: with a final compound page of 3 sub-questions, level2 2
        // hides it and level2 1 keeps it.
        if(this.level1Index == pagerAdapter.getCount() -1){
            if(f != null && f instanceof AnalyizeMultiAnswerFragment){
                if(question != null && question.subQuestions != null && question.subQuestions.size() == level2 + 1) {
                    //复合题的最后一道题，隐藏
                    nextButton.setVisibility(View.GONE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
            } else {
                nextButton.setVisibility(View.GONE);
            }
        }else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the single returned question into one group holding one item, so buildPages can treat
     * both modes alike.
     */
    private ArrayList<List<QuestionItem>> toGroups(SingleDataBean data) {
        ArrayList<List<QuestionItem>> groups = new ArrayList<List<QuestionItem>>();
        List<QuestionItem> items = new ArrayList<QuestionItem>();
        items.add(data.info);
        groups.add(items);
        return groups;
    }

    /**根据types来过滤问题的列表*/
    private List<QuestionItem> flattenByType(List<QuestionItem> questions) {
        List<QuestionItem> items = new ArrayList<QuestionItem>();
        int[] types = QuestionTypes.getTypes();
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                List<QuestionItem> group = filterByType(questions, types[i]);
                if(group != null && group.size() > 0){
                    items.addAll(group);
                }
            }
        }
        return items;
    }

    /**按照题型，组织题目列表*/
    public ArrayList<List<QuestionItem>> groupByType(List<QuestionItem> questions) {
        ArrayList<List<QuestionItem>> groups = new ArrayList<List<QuestionItem>>();
        List<QuestionItem> items = flattenByType(questions);
        int questionIndex = 0;

        int[] types = QuestionTypes.getTypes();
        for (int i = 0; i < types.length; i++) {
            List<QuestionItem> group = filterByType(items, types[i]);
            if (group != null && !group.isEmpty()) {
                for (int index = 0; index < group.size(); index++) {
                    QuestionItem item = group.get(index);
                    item.index = questionIndex;
                    if (QuestionTypes.hasSubQuestions(item.type)) { // 复合题
                        questionIndex += item.subQuestions.size();
                    } else {
                        questionIndex++;
                    }
                }
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Returns a new list, in input order, of the questions with exactly this type; questions must
     * be non-null.
     */
    public List<QuestionItem> filterByType(List<QuestionItem> questions, int type) {
        List<QuestionItem> items = new ArrayList<QuestionItem>();
        int size = questions.size();
        for (int i = 0; i < size; i++) {
            QuestionItem question = questions.get(i);
            if (question.type == type) {
                items.add(question);
            }
        }
        return items;
    }

    /**
     * Only onStatus reacts: status 0 makes the player view visible, and every outer page change
     * hides it again.
     */
    private PlayerListener audioListener = new PlayerListener() {
        @Override
        public void onProgress(long currProgress, long totalProgress) {

        }

        @Override
        public void onStatus(int status) {
            if(status == 0){
                audioPlayerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onState(AudioStatus oldStatus, int newState) {

        }
    };

    @Override
    public List<com.solsabex.framework.app.fragment.bean.ShareMenuItem> getMenuItems() {
        List<com.solsabex.framework.app.fragment.bean.ShareMenuItem> menuList = new ArrayList<com.solsabex.framework.app.fragment.bean.ShareMenuItem>();
        // A single item with id 0, the upload-error icon and an empty title.
        menuList.add(new com.solsabex.framework.app.fragment.bean.ShareMenuItem(0, R.drawable.upload_error_question_icon, ""));
        return menuList;
    }

    @Override
    public void onMenuItemClick(com.solsabex.framework.app.fragment.bean.ShareMenuItem menu) {
        super.onMenuItemClick(menu);
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        // Starts empty, so openErrorUpload does nothing when no id is found.
        String question_id = new String();
        BaseAnalyizeFragment base = (BaseAnalyizeFragment) pagerAdapter.getItem(level1Index);
        QuestionItem q = base.getQuestionItem();
        if (q != null) {
            question_id = q.id;
        }

        Fragment fragment = pagerAdapter.getItem(level1Index);
        if (fragment != null && fragment instanceof AnalyizeMultiAnswerFragment && level2Index >= 0) {
            AnalyizeMultiAnswerFragment multi = (AnalyizeMultiAnswerFragment) fragment;
            if (multi.adapter != null) {
                BaseAnalyizeFragment baseAnalyize = (BaseAnalyizeFragment) multi.adapter.getItem(level2Index);
                QuestionItem qi = baseAnalyize.getQuestionItem();
                if (qi != null) {
                    question_id = qi.id;
                }
            }
        }
        openErrorUpload(question_id);
    }

    private void openErrorUpload(String question_id) {
        // A null or empty id opens nothing.
        if (!TextUtils.isEmpty(question_id)) {
            Bundle args = new Bundle();
            args.putString("question_id", question_id);
            UploadErrorQuestionFragment uploadQuestionFragment = (UploadErrorQuestionFragment) Fragment.instantiate(getActivity(),
                    UploadErrorQuestionFragment.class.getName(), args);
            navigateTo(uploadQuestionFragment);
        }
    }

    /**
     * Serves the pre-built fragment list set by setFragments and reports 0 pages until a list is
     * set. getItem reads the list directly, which is what this fragment relies on when it looks up
     * the current page.
     */
    private static class QuestionPagerAdapter extends FragmentPagerAdapter {
        private List<BaseAnalyizeFragment> fragments;

        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setFragments(List<BaseAnalyizeFragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
    /**
     * ViewPage切换监听器
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Going back lands on a sub-index of getMode() - 1 of the new page; going forward or
            // re-selecting starts at 0.
            if(position < level1Index){
                //向前滑动，滚动到前一道题
                BaseAnalyizeFragment base = (BaseAnalyizeFragment) pagerAdapter.getItem(position);
                showQuestion(position, base.getMode() - 1);
            }else {
                showQuestion(position, 0);
            }
            if(audioPlayerView != null) {
                audioPlayerView.setVisibility(View.GONE);
            }
            // Audio is stopped on every page change, then paused as well if it still reports
            // playing.
            audioManager.stop();
            if(audioManager.isPlaying()){
                audioManager.pause();
            }
        }
    };

    private ViewPager.OnPageChangeListener multiPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // A child pager position becomes the sub-index of the outer page currently shown.
            showQuestion(questionPager.getCurrentItem(), position);
        }
    };

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if(audioManager != null){
            audioManager.stop();
            audioManager.pause();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(audioManager != null){
            audioManager.getListeners().removeListener(audioListener);
            audioManager.stop();
            audioManager.pause();
        }
    }
}
