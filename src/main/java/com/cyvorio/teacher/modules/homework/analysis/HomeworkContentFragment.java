/*
 * Shows a set of homework questions as swipeable pages, one HomeworkContentInfoFragment per
 * question, with a current index, a total and a next button. The arguments supply the question
 * list, the question to open first, a section id and whether to regroup the questions by type.
 * Once the views exist, setupPages builds the pages and lines the list up with the page positions,
 * so page changes can look up currentQuestion. The title-bar icon adds currentQuestion to an
 * existing or newly created question group through the group service, and a menu item opens the
 * error-report page for it. Audio playback is stopped on page change, pause and resume, and the
 * shared player's listener is added or removed with the fragment's lifecycle.
 */
package com.cyvorio.teacher.modules.homework.analysis;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.UploadErrorQuestionFragment;
import com.cyvorio.teacher.modules.homework.assign.QuestionGroupNameFragment;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkSubmitter2;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;
import com.cyvorio.teacher.modules.homework.correct2.SubmitResultListener;
import com.cyvorio.teacher.widgets.AudioPlayerView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkContentFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Group service obtained from the activity. It supplies the default and user groups for the
     * picker and submits the add-to-group request.
     */
    private HomeworkSubmitter2 groupService;
    private ViewPager pager;
    private TextView indexText;
    private TextView totalText;
    private TextView nextButton;
    private ImageView voiceButton;
    private Dialog groupDialog;// 选分组dialog
    private HomeworkContentFragment.QuestionPagerAdapter pagerAdapter;
    private String sectionId;
    /**
     * Question list from the arguments. When sorting is on, setupPages replaces it with the
     * type-ordered list, after which its order matches the pager's page positions.
     */
    private ArrayList<QuestionItem> questions;
    /**
     * Read from the "isSort" argument; when true, the pages are ordered by question type.
     */
    private boolean sorted = true;
    private HomeworkRepository makeHomeworkService;
    private AudioPlayerView audioPlayerView;
    /**
     * Question on the visible page. It starts as the argument question and is updated on each page
     * selection, and the group and error actions act on it.
     */
    private QuestionItem currentQuestion;
    private AudioPlayer audioService;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The activity must provide the named services below through getSystemService, and the
        // casts expect those exact types.
        currentQuestion = (QuestionItem) getArguments().getSerializable("question");
        questions = (ArrayList<QuestionItem>) getArguments().getSerializable("questionGroup");
        sectionId = getArguments().getString("sectionId");
        sorted = getArguments().getBoolean("isSort");
        groupService = (HomeworkSubmitter2) getActivity().getSystemService("com.knownbox.teacher_person_group");
        audioService = (AudioPlayer) getActivity().getSystemService("com.cyvorio.wb_audioPlayerservice");
        audioService.getListeners().addListener(audioListener);
        makeHomeworkService = (HomeworkRepository) getService("com.knownbox.teacher_makehomework");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.layout_homework_question_content, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBarView().setTitle("题目详情");
        getUIFragmentHelper().getTitleBarView().setRightIcon(R.drawable.icon_person_group_add, clickListener);

        indexText = (TextView) view.findViewById(R.id.answersheet_question_index);
        totalText = (TextView) view.findViewById(R.id.answersheet_question_total);
        nextButton = (TextView) view.findViewById(R.id.answersheet_question_next);
        voiceButton = (ImageView) view.findViewById(R.id.answersheet_question_voice);
        nextButton.setOnClickListener(clickListener);
        audioPlayerView = (AudioPlayerView) view.findViewById(R.id.audioPlayerView);
        // Placeholder value until setupPages computes the real index.
        indexText.setText("1");

        pager = (ViewPager) view.findViewById(R.id.homework_content_main_pagers);
        pagerAdapter = new HomeworkContentFragment.QuestionPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive in the child fragment manager.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setAdapter(pagerAdapter);

        setupPages();

    }

    @Override
    public List<ShareMenuItem> getMenuItems() {
        List<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
        items.add(new ShareMenuItem(0, R.drawable.upload_error_question_icon, ""));
        return items;
    }

    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        super.onMenuItemClick(item);
        reportError();
    }

    /**
     * The number shown is the question's own index plus one, not the page position. After type
     * sorting it still shows the question's original position; for example, a question that was
     * third but moved to the first page shows 3. The next button is hidden on the last page.
     */
    private void updateIndex(int currentIndex) {
        indexText.setText("" + (currentQuestion.index + 1));
        if (currentIndex == pagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.GONE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // The bounds check leaves currentQuestion unchanged if the position is outside the
            // list.
            if (questions != null && i < questions.size()) {
                currentQuestion = questions.get(i);
            }

            updateIndex(i);
            // Hides the player view and stops audio so that the previous page's playback does not
            // continue. The audio listener shows the view again when the player reports status 0.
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

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Right title-bar icon. When the virtual-token check in VirtualAnswerDialog is
                // enabled, a tip broadcast is sent instead of opening the group picker.
                case R.id.title_bar_optview:
                    if (VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled()) {
                        BroadcastSender.sendVirtualTip();
                    } else {
                        EventLogger.logEvent("b_question_info_collect", null);
                        showGroupPicker();
                    }
                    break;
                case R.id.answersheet_question_next:// 下一题
                    goToNextQuestion();
                    break;
                default:
                    break;
            }
        }
    };

    private void goToNextQuestion() {
        int index = pager.getCurrentItem();

        // Does nothing on the last page.
        if (index < pagerAdapter.getCount() - 1) {
            pager.setCurrentItem(index + 1, true);
        }
    }

    /**
     * Builds the add-to-group dialog, first dismissing any copy still showing. The group list
     * holds the default group followed by the user's groups, and the dialog puts a create-group
     * entry at position 0, so position k maps to groups.get(k - 1). Example: position 1 is the
     * default group and position 2 is the first user group.
     */
    private void showGroupPicker() {
        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.dismiss();
        }

        final List<QuestionGroup> groups = new ArrayList<>();
        if (groups != null) {
            groups.add(groupService.getCurrentData().defaultGroup);
        }

        groups.addAll(groupService.getCurrentData().groups);

        final List<ShareMenuItem> items = new ArrayList<>();
        items.add(new ShareMenuItem(0, R.drawable.icon_person_group_create, "新建分组", ""));
        for (QuestionGroup group : groups) {
            items.add(new ShareMenuItem(0, R.drawable.icon_person_group_item, group.name, ""));
        }
        groupDialog = DialogHelper2.createListDialog(this.getActivity(), "添加到题组", items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long l) {
                if (position == 0) {
                    EventLogger.logEvent("b_question_info_collect_creategroup", null);
                    showCreateGroupDialog();
                } else {
                    EventLogger.logEvent("b_question_info_collect_group", null);
                    QuestionGroup group = groups.get(position - 1);
                    addQuestionToGroup(group.id);
                }

                // The dialog closes after either choice; creating a group continues on a separate
                // page.
                groupDialog.dismiss();
            }
        });

        groupDialog.show();
    }

    /**
     * Shows loading and submits a one-item list. collectCallback clears the loading view, and a
     * success toast follows only when a group comes back.
     */
    private void addQuestionToGroup(String groupId) {
        getUIFragmentHelper().getLoadingStateView().showLoading();

        List<QuestionItem> list = new ArrayList<>();
        list.add(currentQuestion);

        groupService.submitWithCallback(groupId, list, collectCallback);
    }


    /**
     * Opens the group-name page with an empty name and type 6. Once a name is saved, the current
     * question is added to the returned group.
     */
    private void showCreateGroupDialog() {
        final Bundle bundle = new Bundle();
        bundle.putString("groupname", "");
        bundle.putInt("type", 6);
        bundle.putString("title", "题组名称");

        QuestionGroupNameFragment frag = (QuestionGroupNameFragment) QuestionGroupNameFragment.newFragment(getActivity(), QuestionGroupNameFragment.class, bundle);
        frag.setCallback(new QuestionGroupNameFragment.OnNameSavedListener() {
            @Override
            public void onNameSaved(final QuestionGroup group) {
                onGroupSelected(group);
            }
        });

        navigateTo(frag);
    }

    /**
     * The event is logged even when there is no question id to report, in which case nothing
     * opens.
     */
    private void reportError() {
        EventLogger.logEvent("b_question_info_report_error", null);
        if (currentQuestion == null || currentQuestion.questionId == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("question_id", currentQuestion.questionId);
        BaseSubFragment frag = (UploadErrorQuestionFragment) Fragment.instantiate(getActivity(), UploadErrorQuestionFragment.class.getName(), bundle);
        navigateTo(frag);
    }

    /**
     * Stamps each question's index with its position in the incoming list, which changes the items
     * themselves. It then concatenates them type by type in the order returned by
     * QuestionTypes.getTypes(), keeping the incoming order within a type. Example: types [1, 2]
     * and incoming types [2, 1, 2] get indices 0, 1, 2 and come out as the type-1 question, then
     * the two type-2 questions with indices 0 and 2. A question whose type is not in the array
     * does not appear in the result.
     */
    private ArrayList<QuestionItem> sortQuestions(List<QuestionItem> rightQuestion) {
        List<QuestionItem> tempq;
        ArrayList<QuestionItem> sorted = new ArrayList<>();
        int[] types = QuestionTypes.getTypes();
        for (int i = 0; i < rightQuestion.size(); i++) {
            rightQuestion.get(i).index = i;
        }
        for (int i = 0; i < types.length; i++) {
            tempq = filterByType(rightQuestion, types[i]);
            sorted.addAll(tempq);
        }
        return sorted;
    }

    /**
     * Returns the questions of one type in their incoming order.
     */
    private List<QuestionItem> filterByType(List<QuestionItem> rightQuestion,
                                            int type) {
        List<QuestionItem> tempList = new ArrayList<>();
        for (int i = 0; i < rightQuestion.size(); i++) {
            if (rightQuestion.get(i).type == type) {
                tempList.add(rightQuestion.get(i));
            }
        }

        return tempList;
    }

    private void setupPages() {
        // With a null or empty list no pages are built and the index keeps its placeholder.
        if (questions != null && questions.size() > 0) {
            List<BaseUIFragment> items = new ArrayList<BaseUIFragment>();
            if (sorted) {
                // Replacing the field keeps page positions and list positions the same, which
                // onPageSelected and findCurrentIndex rely on.
                questions = sortQuestions(questions);
            }
            for (int i = 0; i < questions.size(); i++) {
                final QuestionItem question = questions.get(i);

                Bundle bundle = new Bundle();
                bundle.putString("sectionId", sectionId);
                bundle.putInt("index", question.index);
                bundle.putSerializable("question", question);
                bundle.putBoolean("hasTitle", false);
                bundle.putBoolean("isBrowser", true);

                HomeworkContentInfoFragment frag = (HomeworkContentInfoFragment) HomeworkContentInfoFragment.newFragment(getActivity(), HomeworkContentInfoFragment.class, bundle, AnimType.ANIM_NONE);
                // Writes recorder changes from a page back into that page's question object, so
                // the list reflects them.
                frag.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {
                    @Override
                    public void onRecordersChanged(ArrayList<UserAccount> recorders) {
                        if (question != null) {
                            question.recorders = recorders;
                        }
                    }
                });
                items.add(frag);
            }
            pagerAdapter.setFragments(items);
            // Opens the argument question's page, then shows the total as "/N" and refreshes the
            // index for that page.
            pager.setCurrentItem(findCurrentIndex(), true);
            totalText.setText("/" + pagerAdapter.getCount());
            updateIndex(pager.getCurrentItem());
        }
    }

    /**
     * Finds the page for the argument question by matching questionId. It falls back to the first
     * page when there is no list, no current question or no match.
     */
    private int findCurrentIndex() {
        if (questions == null || currentQuestion == null) {
            return 0;
        }

        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).questionId.equals(currentQuestion.questionId)) {
                return i;
            }
        }

        return 0;
    }

    private void onGroupSelected(final QuestionGroup group) {
        addQuestionToGroup(group.id);
    }

    @Override
    public void onPreAction(int action, int token) {
        super.onPreAction(action, token);
        // Shows the loading view before each action the base fragment runs.
        getUIFragmentHelper().getLoadingStateView().showLoading();
    }

    @Override
    public BaseResult onProcess(int i, int i1, Object... objects) {
        return null;
    }

    @Override
    public void onRequestFinished(int action, int token, BaseResult result) {

    }

    @Override
    public void onFail(int action, int token, BaseResult result) {
        super.onFail(action, token, result);
    }

    /**
     * Detaches the listener and halts playback while the fragment is not in front. onResumeImpl
     * attaches the listener again.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (audioService != null) {
            audioService.getListeners().removeListener(audioListener);
            audioService.stop();
            audioService.pause();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();

        if (audioService != null) {
            audioService.getListeners().addListener(audioListener);
            audioService.stop();
            audioService.pause();
        }

    }

    private PlayerListener audioListener = new PlayerListener() {

        @Override
        public void onState(AudioStatus audio, int state) {

        }

        // Only raw status 0 reveals the player view; other statuses leave it as it is.
        @Override
        public void onStatus(int rawStatus) {
            if (rawStatus == 0) {
                audioPlayerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(long position, long total) {
        }
    };

    private SubmitResultListener collectCallback = new SubmitResultListener() {
        @Override
        public void onReset() {

        }

        // Called when the add-to-group submission completes. Loading is hidden in every case, and
        // a toast plus a group-changed broadcast follow only for a non-null group.
        @Override
        public void onResult(QuestionGroup questionGroup) {
            showContent();
            if (questionGroup != null) {
                ToastUtils.postShortToast(getActivity(),
                        "收藏成功");
                BroadcastSender.sendPersonGroupChanged();
            }
        }
    };

    /**
     * Serves the page fragments built in setupPages. The count is 0 until setFragments runs, and
     * setFragments notifies the pager so it picks up the new list.
     */
    private class QuestionPagerAdapter extends FragmentPagerAdapter {
        private List<BaseUIFragment> fragments;

        public QuestionPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void setFragments(List<BaseUIFragment> fragments) {
            this.fragments = fragments;
            this.notifyDataSetChanged();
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
