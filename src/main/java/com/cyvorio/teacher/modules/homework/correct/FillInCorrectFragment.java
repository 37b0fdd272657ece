/*
 * Correction page for fill-in questions. It fetches every student answer to one question, writes
 * each answer to the local AnswerTable, and shows one MultiPictureAnswerItemFragment per answer in
 * a ViewPager. The pager and the student indicator drive each other, so both always point at the
 * same answer. Comments and pictures entered in the base class's correction panel are routed to
 * the item fragment on the current page. The submit button is enabled only when the current answer
 * is submitted and its item reports itself corrected. Corrections are sent through
 * CollectService.submitCorrection, and the summary page receives the whole fetched result.
 */
package com.cyvorio.teacher.modules.homework.correct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.CorrectResultBean;
import com.cyvorio.teacher.base.bean.PictureAnswerBean;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.database.tables.AnswerTable;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.cyvorio.teacher.modules.homework.services.AnswerListener;
import com.cyvorio.teacher.modules.homework.services.CollectService;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.widgets.StudentIndicatorView;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 批改-填空
 */
public class FillInCorrectFragment extends BaseCorrectFragment {

    ViewPager viewPager;
    /**
     * Whole answer-list result from request id 0. It stays null until that request succeeds, and
     * gotoSummary refuses to open without it.
     */
    CorrectResultBean answerDetail;
    SimpleStatePagerAdaper pagerAdapter;

    /**
     * Opens the summary page with the full result. When the summary reports that all answers were
     * submitted, control goes back to the answer list through showAnswerList.
     */
    private void gotoSummary() {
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
                showAnswerList();
            }
        });
        navigateTo(summaryFragment);
    }


    /**
     * Sends the current page's answer with its pictures, but takes the comment text from
     * getCurrentAnswer(). The submit button is disabled once the service calls back.
     */
    final void submitAnswerComment(){
        MultiPictureAnswerItemFragment item = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (item!=null){
            collectControl.submitCorrection(item.getAnswerItem(),getCurrentAnswer().comment,item.getCommentPictures(),new AnswerListener() {
                @Override
                public void onDataChanged(List positiveItems, List negativeItems) {
                    setSubmitEnabled(false);
                }
            });
        }
    }

    @Override
    public void onCommentChanged(String realComment) {
        super.onCommentChanged(realComment);
        MultiPictureAnswerItemFragment item = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (item!=null){
            item.setComment(realComment);
            if (item.isCorrected()){
                setSubmitEnabled(true);
            }else{
                setSubmitEnabled(false);
            }
        }
    }




    @Override
    public BaseResult onProcess(int id, int index, Object... attrArgs) {
        BaseResult ret = null;
        switch (id) {
            case 0:
                if (homeworkItem != null && question != null) {
                    String uri = ApiUrls.getAnswerListUrl(LoginUserHelper.getToken(),
                            question.questionId, homeworkItem.homeworkId, question.questionIndex);
                    // The result object is created with the homework and question ids before the
                    // request fills it, and 10*1000L is passed as the request's third argument.
                    ret = new ApiRequest().get(uri,
                            new CorrectResultBean(homeworkItem.homeworkId ,question.questionId), 10*1000L);
                    // Each returned answer is written to the local AnswerTable keyed by answerId
                    // and studentId; an empty or null answer list writes nothing.
                    if (((CorrectResultBean) ret).answers!=null && !((CorrectResultBean) ret).answers.isEmpty()){
                        AnswerTable answerTable = (AnswerTable) DataBaseManager.getInstance().getTable(AnswerTable.class);
                        for(int i=0;i<((CorrectResultBean) ret).answers.size();i++){
                            AnswerItem item = (AnswerItem) ((CorrectResultBean) ret).answers.get(i);
                            answerTable.insertOrUpdate(item.answerId,item.studentId, item);
                        }
                    }
                }
                break;
        }
        return ret;
    }

    @Override
    public void onGet(int id, int index, BaseResult response) {
        super.onGet(id, index, response);
        switch (id) {
            case 0:
                // The response is cast without a null check; the summary page relies on this field
                // being set.
                answerDetail = (CorrectResultBean) response;
                if (answerDetail.answers != null && !answerDetail.answers.isEmpty()) {
                    // Copies the answers into a new list of AnswerItem before handing them to
                    // setAnswers.
                    List answerList = new ArrayList();
                    for(int i=0;i<answerDetail.answers.size();i++){
                        answerList.add((AnswerItem) answerDetail.answers.get(i));
                    }
                    setAnswers(answerList);
                    showAnswers();
                }else{
                    // With no answers, the empty view shows the server's message instead of the
                    // pager.
                    getEmptyView().showEmpty(R.drawable.icon_empty_big, answerDetail.message);
                }

                break;
        }
    }

    @Override
    public void onIndicatorSelected(int pos, StudentIndicatorView indicator) {
        super.onIndicatorSelected(pos, indicator);
        // The indicator moves the pager here, and pageChangeListener moves the indicator, so the
        // two stay in step in either direction.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The collect service is fetched here, before any comment or picture can be submitted.
        collectControl = ((CollectService) (getActivity().getSystemService("com.knownbox.wb.teacher_collect_ctrl")));
        viewPager = (ViewPager) view.findViewById(R.id.answer_question_content_view);
        // ViewPager keeps up to 5 pages on each side of the current one alive, so nearby item
        // fragments keep their entered comments and pictures while the teacher swipes.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new SimpleStatePagerAdaper(getChildFragmentManager());
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Loading starts only after the pager, adapter and listener exist, because onGet's
        // showAnswers uses them.
        loadDefaultData(1);
    }

    /**
     * Builds one item fragment per answer, each bound to the shared correction panel and to this
     * host. The pager and indicator are then reset to page 0, and the submit state is taken from
     * the first fragment.
     */
    protected void showAnswers() {
        List items = getAnswers();
        if (items != null && !items.isEmpty()) {
            List fragments = new ArrayList();
            for (int i = 0; i < items.size(); i++) {
                AnswerItem answerItem = (AnswerItem) items.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("homeworkItem", homeworkItem);
                bundle.putSerializable("questionItem", question);
                bundle.putSerializable("answerItem", answerItem);
                MultiPictureAnswerItemFragment fragment = (MultiPictureAnswerItemFragment) Fragment
                        .instantiate(getActivity(), MultiPictureAnswerItemFragment.class.getName(), bundle);
                fragment.setCorrectHost(getCorrectPanel(), this);
                fragments.add(fragment);
                // An item's add-picture request goes to pickImage, and the chosen picture comes
                // back through onPictureAdded to whichever page is then current.
                fragment.setImageOptCaller(new MPImageOptCaller() {
                    @Override
                    public void onAdd() {
                        pickImage();
                    }
                });
            }
            pagerAdapter.setItems(fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            studentIndicator.setCurrentItem(0);
            refreshCorrectState();
            if (fragments.size()>0){
                if (((MultiPictureAnswerItemFragment)fragments.get(0)).isCorrected()){
                    setSubmitEnabled(true);
                }else{
                    setSubmitEnabled(false);
                }
            }
        }
    }

    @Override
    public void onPictureAdded(PictureAnswerBean pictureAnswer) {
        super.onPictureAdded(pictureAnswer);
        // Pictures always go to the item on the current page.
        MultiPictureAnswerItemFragment item = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (item!=null){
            item.addPicture(pictureAnswer);
        }
    }

    private CollectService collectControl;

    @Override
    public void onPreAction(int code, int status) {
        super.onPreAction(code, status);
        getEmptyView().showEmpty();
    }

    @Override
    public void onFail(int id, int index, BaseResult error) {
        super.onFail(id, index, error);
        getEmptyView().showEmpty(R.drawable.icon_empty_big, "获取数据失败");
    }

    @Override
    public View createCorrectContentView(Bundle savedInstanceState) {
        getTitleBar().setTitle("作业详情");
        return View.inflate(getActivity(), R.layout.fragment_answer_question, null);
    }

    @Override
    public AnswerItem getCurrentAnswer() {
        // Maps the pager position to the same index in answerItems; it returns null before any
        // answers are set.
        return answerItems == null ? null : (AnswerItem) answerItems.get(viewPager.getCurrentItem());
    }

    @Override
    public List getCorrectImages() {
        // Returns the current page's image list, or null when the adapter has no fragment at that
        // position.
        MultiPictureAnswerItemFragment fragment = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment!=null){
           return fragment.getImageList();
        }else{
            return null;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the indicator on the same student and re-evaluates the submit button for the
            // new page.
            studentIndicator.setCurrentItem(arg0);
            refreshCorrectState();
        }
    };

    @Override
    public void showAnswerSummary() {
        super.showAnswerSummary();
        gotoSummary();
    }

    @Override
    public int getTitleBarMode() {
        return 2130968605;
    }


    @Override
    public boolean isCurrentSubmitted() {
        // Reads the answer on the current page.
        return getCurrentAnswer().isSubmitted();
    }


    @Override
    public void refreshCorrectState() {
        super.refreshCorrectState();
        AnswerItem answerItem = getCurrentAnswer();
        if (answerItem!=null){
            if (answerItem.isSubmitted()){
                MultiPictureAnswerItemFragment item = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                if (item.isCorrected()){
                    setSubmitEnabled(true);
                }else{
                    setSubmitEnabled(false);
                }
            }else{
                setSubmitEnabled(false);
            }
        }

    }


    @Override
    public void saveCorrection() {
        super.saveCorrection();
        final MultiPictureAnswerItemFragment item = (MultiPictureAnswerItemFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        if (item!=null){
            collectControl.submitCorrection(item.getAnswerItem(),item.getAnswerItem().comment,item.getCommentPictures(), new AnswerListener() {
                @Override
                public void onDataChanged(List positiveItems, List negativeItems) {
                }
            });
        }
    }

}
