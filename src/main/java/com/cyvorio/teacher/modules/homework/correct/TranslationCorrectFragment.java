/*
 * Correction page for translation questions. It fetches all student answers to one question, marks
 * each one as being corrected, and shows one TranslationCorrectItemFragment per answer in a
 * ViewPager that is kept in step with the student indicator. The comment and picture tools are
 * hidden and submit is disabled from the start. Each comment change is sent at once through
 * CollectService. When the service calls back, the comment is stored on the current answer and the
 * views are refreshed. The summary page receives the whole fetched result.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CorrectResultBean;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.base.SimplePagerAdaper;
import com.cyvorio.teacher.modules.homework.services.AnswerListener;
import com.cyvorio.teacher.modules.homework.services.CollectService;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.StudentIndicatorView;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 批改-翻译
 *
 */
public class TranslationCorrectFragment extends BaseCorrectFragment{

    ViewPager viewPager;
    /**
     * Whole answer-list result; showAnswers passes it to every item page and showAnswerSummary
     * needs it to be non-null.
     */
    CorrectResultBean answerDetail;

    int currentIndex;

    SimplePagerAdaper pagerAdapter;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Moves the indicator to the selected student and refreshes the correction state for
            // that page.
            studentIndicator.setCurrentItem(arg0);
            refreshCorrectState();
        }
    };

    @Override
    public BaseResult onProcess(int id, int index, Object... attrArgs) {
        BaseResult ret = null;
        switch (id) {
            case 0:
                if (homeworkItem != null && question != null) {
                    String uri = ApiUrls.getAnswerListUrl(LoginUserHelper.getToken(),
                            question.questionId, homeworkItem.homeworkId, question.questionIndex);
                    ret = new ApiRequest().get(uri,
                            new CorrectResultBean(homeworkItem.homeworkId, question.questionId), -1L);
                }
        }
        return ret;
    }

    @Override
    public void onGet(int id, int index, BaseResult response) {
        super.onGet(id, index, response);
        switch (id) {
            case 0:
                answerDetail = (CorrectResultBean) response;
                // Unlike the fill-in page, an empty answer list shows nothing extra here; the
                // pager is simply not filled.
                if (answerDetail.answers!=null && !answerDetail.answers.isEmpty()){
                    setAnswers(answerDetail.answers);
                    showAnswers();
                }
                break;
        }
    }

    @Override
    public void onIndicatorSelected(int pos, StudentIndicatorView indicator) {
        super.onIndicatorSelected(pos, indicator);
        // The indicator drives the pager here, and pageChangeListener drives the indicator the
        // other way.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.answer_question_content_view);
        pagerAdapter = new SimplePagerAdaper(getChildFragmentManager());
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The comment and picture tools start hidden and submit starts disabled; the base class
        // controls them after this.
        setCommentToolVisible(false);
        setSubmitEnabled(false);
        setPictureToolVisible(false);
        // The collect service must be in place before any comment change, because onCommentChanged
        // submits at once.
        collectControl = ((CollectService) (getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl")));
        loadDefaultData(1);
    }

    @Override
    public void onPreAction(int code, int status) {
        super.onPreAction(code, status);
        // Code 0 shows the plain empty view; any other code shows the no-network view.
        if (code == 0) {
            getEmptyView().showEmpty();
        } else {
            getEmptyView().showNoNetwork();
        }
    }

    @Override
    public void onFail(int id, int index, BaseResult error) {
        super.onFail(id, index, error);
        hideLoading();
        // A failed answer-list load (id 0) fills the empty view, while any other failed request
        // only shows a toast.
        if (id == 0) {
            getEmptyView().showEmpty(R.drawable.icon_empty_big, "获取数据失败");
        } else {
            Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_LONG).show();
        }
    }

    private CollectService collectControl;

    /**
     * Comment waiting to be applied to the current answer; submitPendingComment resets it to ""
     * once it is applied.
     */
    private String pendingComment = "";

    @Override
    public void onCommentChanged(final String realComment) {
        super.onCommentChanged(realComment);
        // Each comment change is sent straight away, and the callback applies the comment that
        // was submitted with that request.
        collectControl.submitCorrection(getCurrentAnswer(),realComment,null,new AnswerListener() {
            @Override
            public void onDataChanged(List positiveItems, List negativeItems) {
                pendingComment = realComment;
                submitPendingComment();
            }
        });
        pendingComment = realComment;
    }

    final void submitPendingComment() {
        // The answer updated is whichever page is current when this runs, which is the time of the
        // service callback.
        AnswerItem answerItem = getCurrentAnswer();
        // The pending comment replaces the stored one, so clearing the comment is applied locally.
        if (pendingComment != null){
            answerItem.comment = pendingComment;
        }
        refreshAnswerViews();
        pendingComment = "";
    }

    @Override
    public View createCorrectContentView(Bundle savedInstanceState) {
        getTitleBar().setTitle("作业详情");
        return View.inflate(getActivity(), R.layout.fragment_answer_question, null);
    }

    @Override
    public AnswerItem getCurrentAnswer() {
        // No null check: answerItems must already be set, which only happens once answers have
        // loaded.
        return (AnswerItem) answerItems.get(viewPager.getCurrentItem());
    }


    protected void showAnswers() {
        List items = getAnswers();
        if (items!=null && !items.isEmpty()){
            List fragments = new ArrayList();
            for(int i=0;i<items.size();i++){
                AnswerItem answerItem = (AnswerItem) items.get(i);
                Bundle bundle = new Bundle();
                // Each answer is flagged as being corrected before it is placed in its page's
                // arguments.
                answerItem.isCorrecting = true;
                bundle.putSerializable("homeworkItem", homeworkItem);
                bundle.putSerializable("questionItem", question);
                bundle.putSerializable("answerItem", answerItem);
                // Each page also gets the whole result alongside its own answer.
                bundle.putSerializable("answers", answerDetail);
                TranslationCorrectItemFragment fragment = (TranslationCorrectItemFragment) Fragment.instantiate(getActivity(),
                        TranslationCorrectItemFragment.class.getName(), bundle);
               // Each page is bound to the shared correction panel and to this host.
               fragment.setCorrectHost(getCorrectPanel(),TranslationCorrectFragment.this);
                fragments.add(fragment);
            }
            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            // Starts on the first student and brings the indicator and correction state into line
            // with it.
            viewPager.setCurrentItem(0);
            studentIndicator.setCurrentItem(0);
            refreshCorrectState();
        }

    }

    @Override
    public void showAnswerSummary() {
        super.showAnswerSummary();
        // Without a loaded result the summary cannot be built, so a toast is shown instead.
        if (answerDetail == null) {
            Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_LONG).show();

            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("answers",answerDetail);
        AnswerQuestionSummaryFragment summaryFragment = (AnswerQuestionSummaryFragment) Fragment.instantiate(
                getActivity(), AnswerQuestionSummaryFragment.class.getName(), bundle);
        summaryFragment.setSummaryCaller(new AnswerQuestionSummaryFragment.AnswerSummaryCaller(){
            @Override
            public void onSubmitAllAnswers() {
                // Returning from the summary after all answers are submitted goes back to the
                // answer list.
                showAnswerList();
            }
        });
        navigateTo(summaryFragment);
    }
}
