/*
 * Hosts the question bank screen: four assignment pages in a ViewPager, a tab row, a badge with
 * the number of questions in the shared HomeworkRepository draft, and a photo-assign button. The
 * repository is fetched and a draft listener registered in onCreateViewImpl, before
 * onViewCreatedImpl binds the views, builds the pages and calls refreshAndSelectPage. switchPage
 * moves the pager, updateTabSelection records the page and marks its tab, and updateCount
 * refreshes the badge. onClose logs the back event id set in onCreateImpl.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.base.SimplePagerAdaper;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.solsabex.framework.app.fragment.BaseUIFragment;

import java.util.ArrayList;
import java.util.List;

public class AssignHomeworkFragment extends BaseUIFragment {

    private View tabPersonal;
    private View tabReference;
    private View tabKnowledge;
    private View tabPaper;

    private View tabPersonalIcon;
    private View tabReferenceIcon;
    private View tabKnowledgeIcon;
    private View tabPaperIcon;

    private View countBadge;
    private TextView countText;

    private View photoButton;

    private ViewPager viewPager;

    private SimplePagerAdaper pagerAdapter;

    /**
     * -1 means no page is recorded yet, so the first switchPage call with any index 0 to 3 reaches
     * the pager.
     */
    private int currentPage = -1;

    HomeworkRepository draftManager;


    private View.OnClickListener tabClickListener = new AssignTabClickListener(this);

    private ViewPager.OnPageChangeListener pageChangeListener = new AssignPageChangeListener(this);

    private QuestionChangeListener draftListener = new AssignDraftChangeListener(this);

    private String backEventId;

    /**
     * The event is logged when the page is left with the title bar's back button.
     */
    private void setBackEventId(String eventId) {
        backEventId = eventId;
    }

    @Override
    public void onClose() {
        // Logged before super.onClose with no extra parameters.
        EventLogger.logEvent(backEventId, null);
        super.onClose();
    }

    void switchPage(int index) {
        // Skips the call when the index is already recorded as current; otherwise the pager
        // scrolls with animation.
        if (index != currentPage) {
            viewPager.setCurrentItem(index, true);
        }
    }

    void updateTabSelection(int index) {
        currentPage = index;
        // Indices 0 to 3 follow the order of the fragments added in onViewCreatedImpl. Any other
        // index updates currentPage but leaves every tab's selected state unchanged.
        switch (index) {
            case 0:
                tabPersonal.setSelected(true);
                tabReference.setSelected(false);
                tabKnowledge.setSelected(false);
                tabPaper.setSelected(false);
                break;
            case 1:
                tabPersonal.setSelected(false);
                tabReference.setSelected(true);
                tabKnowledge.setSelected(false);
                tabPaper.setSelected(false);
                break;
            case 2:
                tabPersonal.setSelected(false);
                tabReference.setSelected(false);
                tabKnowledge.setSelected(true);
                tabPaper.setSelected(false);
                break;
            case 3:
                tabPersonal.setSelected(false);
                tabReference.setSelected(false);
                tabKnowledge.setSelected(false);
                tabPaper.setSelected(true);
                break;
        }
    }

    final void openPhotoAssign() {
        AssignPhotoQuestionFragment fragment = (AssignPhotoQuestionFragment) Fragment.instantiate(
                getActivity(), AssignPhotoQuestionFragment.class.getName(), null);
        navigateTo(fragment);
    }

    /**
     * Refreshes the badge, then selects page 1, the reference page in the order built in
     * onViewCreatedImpl.
     */
    private void refreshAndSelectPage() {
        updateCount();
        switchPage(1);
    }

    /**
     * A non-empty draft sets the badge text to its size, so 3 questions show 3, and makes the
     * badge visible; a null or empty draft hides it. countText and countBadge must already be
     * bound, so this must run only after onViewCreatedImpl has found them.
     */
    final void updateCount() {
        if(draftManager != null){
            List questions = draftManager.getQuestions();
            if (questions != null && !questions.isEmpty()) {
                countText.setText(questions.size() + "");
                countBadge.setVisibility(View.VISIBLE);
            } else {
                countBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        setBackEventId("b_questionbank_back");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        tabPersonal = view.findViewById(R.id.tabPersonal);
        tabReference = view.findViewById(R.id.tabReference);
        tabKnowledge = view.findViewById(R.id.tabKnowledge);
        tabPaper = view.findViewById(R.id.tabPaper);

        tabPersonal.setOnClickListener(tabClickListener);
        tabReference.setOnClickListener(tabClickListener);
        tabKnowledge.setOnClickListener(tabClickListener);
        tabPaper.setOnClickListener(tabClickListener);

        tabPersonalIcon = view.findViewById(R.id.tabPersonalIcon);
        tabReferenceIcon = view.findViewById(R.id.tabReferenceIcon);
        tabKnowledgeIcon = view.findViewById(R.id.tabKnowledgeIcon);
        tabPaperIcon = view.findViewById(R.id.tabPaperIcon);

        countBadge = view.findViewById(R.id.countBadge);
        countText = (TextView) view.findViewById(R.id.text1);
        // The badge shares the tab listener, so a click on it is handled like a tab click.
        countBadge.setOnClickListener(tabClickListener);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new SimplePagerAdaper(getChildFragmentManager());

        // List order fixes the page indices used by switchPage and updateTabSelection: 0 personal,
        // 1 reference, 2 knowledge, 3 paper. Each page receives this fragment as its parent.
        List fragments = new ArrayList<>();
        fragments.add(BaseAssignPageFragment.newFragment(getActivity(), AssignPersonalFragment.class, getUIFragmentHelper(), this));
        fragments.add(BaseAssignPageFragment.newFragment(getActivity(), AssignRefenenceFragment.class, getUIFragmentHelper(), this));
        fragments.add(BaseAssignPageFragment.newFragment(getActivity(), AssignKnowledgeFragment.class, getUIFragmentHelper(), this));
        fragments.add(BaseAssignPageFragment.newFragment(getActivity(), AssignPaperFragment.class, getUIFragmentHelper(), this));

        pagerAdapter.setFragments(fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 4 with four pages keeps every page alive while swiping, so none is recreated.
        viewPager.setOffscreenPageLimit(4);

        photoButton = view.findViewById(R.id.btnPhoto);
        photoButton.setOnClickListener(new AssignPhotoClickListener(this));

        // Called last, once the badge views and the pager exist.
        refreshAndSelectPage();

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("布置习题");
        // The listener is added when the content view is created and removed in onDestroyViewImpl,
        // so it is tied to the view's lifetime rather than the fragment's.
        draftManager = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        draftManager.getListenerGroup().addQuestionListener(draftListener);
        return View.inflate(getActivity(), R.layout.fragment_assign_homework, null);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The null check covers the case where the repository was never fetched.
        if (draftManager != null) {
            draftManager.getListenerGroup().removeQuestionListener(draftListener);
        }
    }



}
