/*
 * Shows a question that has sub-questions: the parent's content in a web view, above a ViewPager
 * with one analysis fragment per sub-question. setupAnswerPages builds all page fragments at once.
 * When the type argument is student, the parent type chooses a student fragment class; otherwise
 * each page is an AnalyizeAnswerFragment. selectPage may run before or after the view exists,
 * because the chosen page is stored and applied in onViewCreatedImpl. Page selections are
 * forwarded to an outside listener, and media stops on pause and on visibility changes.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.EmailValidator;
import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerCompFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerNorFragment;
import com.cyvorio.teacher.modules.students.hmkdetail.StudentAnswerSpecFragment;
import com.cyvorio.teacher.widgets.DispatcherViewPager;
import com.cyvorio.teacher.widgets.DispatcherWebView;

import java.util.ArrayList;
import java.util.List;

public class AnalyizeMultiAnswerFragment extends BaseAnalyizeFragment {

    private QuestionItem questionItem;
    private DispatcherWebView webView;
    private DispatcherViewPager pager;
    public AnswerAdapter adapter;
    private HomeworkItem homeworkItem;
    /**
     * The page to show. selectPage sets it, and onViewCreatedImpl applies it once the pager
     * exists.
     */
    private int currentPage = 0;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here, not in onCreateImpl. getMode reads them too if it runs first.
        setTitleBarVisible(false);
        questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
        homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        return View.inflate(getActivity(), R.layout.layout_analyize_multi_answer, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        webView = (DispatcherWebView) view.findViewById(R.id.analyize_multi_answer_questiontxt);
        EmailValidator.loadHtml(webView, questionItem.content);
        pager = (DispatcherViewPager) view.findViewById(R.id.analyize_multi_answer_pager);
        pager.setOnPageChangeListener(internalPageListener);
        setupAnswerPages();
        // Applies a page chosen through selectPage before the view existed.
        pager.setCurrentItem(currentPage);
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void selectPage(int page) {
        this.currentPage = page;
        if (pager != null) {
            pager.setCurrentItem(page);
        }
        // adapter is null until the view is created. The fragment comes from the adapter's stored
        // list, so the listener lands on the same instance the pager shows.
        if (adapter != null && adapter.getCount() > 0) {
            BaseAnalyizeFragment fragment = ((BaseAnalyizeFragment) adapter.getItem(page));
            if (fragment != null) {
                fragment.setListener(listener);
            }
        }
    }

    @Override
    public int getMode() {
        // getMode can run before onCreateViewImpl, so it reads the arguments itself.
        if (questionItem == null) {
            questionItem = (QuestionItem) getArguments().getSerializable("questionItem");
            homeworkItem = (HomeworkItem) getArguments().getSerializable("homeworkItem");
        }

        // Returns the number of sub-questions, or 1 when the list is null. A parent with 4
        // sub-questions gives 4, and an empty list gives 0.
        List<QuestionItem> items = questionItem.subQuestions;
        if (items == null) {
            return 1;
        }

        return items.size();
    }

    private void setupAnswerPages() {
        // Each bundle carries the sub-question, the parent, hasScroller set to true and the
        // parent's type as questionType. It also carries count, index and singleAnswer copied from
        // this fragment's own arguments. isFromWrongbook is not set, so AnalyizeAnswerFragment
        // pages take the homework path.
        adapter = new AnswerAdapter(getChildFragmentManager());
        List<BaseAnalyizeFragment> fragments = new ArrayList<BaseAnalyizeFragment>();
        List<QuestionItem> items = questionItem.subQuestions;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                QuestionItem item = items.get(i);
                BaseAnalyizeFragment fragmentItem = null;
                Bundle bundle = new Bundle();
                bundle.putSerializable("homeworkItem", homeworkItem);
                bundle.putSerializable("questionItem", items.get(i));
                bundle.putSerializable("parentQuestionItem", questionItem);
                bundle.putBoolean("hasScroller", true);
                bundle.putInt("questionType", questionItem.type);
                bundle.putInt("count", getArguments().getInt("count"));
                bundle.putInt("index", getArguments().getInt("index"));
                bundle.putBoolean("singleAnswer", getArguments().getBoolean("singleAnswer"));
                // For student answers, the parent type picks the class: 2, 8 and 9 get the
                // composite fragment, and 5, 6, 7, 12 and 13 get the special one, which also
                // receives clickListener. All other types get the normal fragment.
                if ("student".equals(getArguments().get("type"))) {
                    switch (questionItem.type) {
                        case 2:
                        case 8:
                        case 9:
                            fragmentItem = (BaseAnalyizeFragment) StudentAnswerCompFragment.newFragment(getActivity(),
                                    StudentAnswerCompFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 12:
                        case 13:
                            fragmentItem = (BaseAnalyizeFragment) StudentAnswerSpecFragment.newFragment(getActivity(),
                                    StudentAnswerSpecFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                            fragmentItem.setClickListener(clickListener);
                            break;
                        default:
                            fragmentItem = (BaseAnalyizeFragment) StudentAnswerNorFragment.newFragment(getActivity(),
                                    StudentAnswerNorFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                            break;
                    }
                } else {
                    fragmentItem = (BaseAnalyizeFragment) AnalyizeAnswerFragment.newFragment(getActivity(),
                            AnalyizeAnswerFragment.class, bundle, BaseUIFragment.AnimType.ANIM_NONE);
                    fragmentItem.setClickListener(clickListener);
                }
                // listener and clickListener are copied with their current values. selectPage sets
                // listener again on the page it selects.
                fragmentItem.setListener(listener);
                fragments.add(fragmentItem);
            }
            adapter.setItems(fragments);
            // When subQuestions is null, no adapter is set on the pager.
            pager.setAdapter(adapter);
        }
    }

    private ViewPager.OnPageChangeListener pageListener;
    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Only page selections are forwarded. pageListener is read at each event, so it can be
            // set after the pager is built.
            if (pageListener != null) {
                pageListener.onPageSelected(arg0);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (webView != null) {
            // The web view is destroyed and the field cleared, so a later stopMedia skips it.
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        stopMedia();
    }

    @Override
    public void stopMedia() {
        super.stopMedia();
        if (webView != null) {
            AnswerStyleHelper.callJavascript(webView, "stopPlay");
            webView.resetAudioState();
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        stopMedia();
    }

    /**
     * 多个答案
     *
     */
    public static class AnswerAdapter extends FragmentPagerAdapter {
        private List<BaseAnalyizeFragment> items;

        public AnswerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<BaseAnalyizeFragment> items) {
            this.items = items;
        }

        @Override
        public Fragment getItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }
    }
}
