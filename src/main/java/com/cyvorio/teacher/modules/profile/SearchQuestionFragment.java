/*
 * Lets the user look up questions by a typed question ID, shows the results in a web-backed list,
 * and collects picked questions into the shared questionBox before opening a homework preview. A
 * search click calls loadDefaultData with type 2 and the trimmed input. onProcess then builds a
 * detail URL from the login token and the first request parameter, and onGet or onFail fill the
 * list, show the empty view or post a toast. Selection changes in questionBox reach the list
 * through selectionListener, which is added in onCreateImpl and removed in onDestroyImpl.
 * basketView shows the selection count and animates on each add or remove.
 */
package com.cyvorio.teacher.modules.profile;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.BeanListResult;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.BaseWebViewQuestionListFragment;
import com.cyvorio.teacher.modules.homework.HomeworkContentInfoFragment;
import com.cyvorio.teacher.modules.homework.HomeworkPreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.CleanableEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchQuestionFragment extends BaseWebViewQuestionListFragment {

    private CleanableEditText searchInput;
    private BasketView basketView;
    private HybirdWebListView questionListView;

    /**
     * Dispatches by view id: the search button starts a lookup and the basket view opens the
     * preview.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.search_action:
                    // Input that is only whitespace trims to empty, so it gets the prompt toast
                    // and no request is sent.
                    String questionIds = searchInput.getText().trim();
                    if(!TextUtils.isEmpty(questionIds)){
                        // The literal 2 is passed through unchanged as the load type for the base
                        // class.
                        loadDefaultData(2, questionIds);
                    }else {
                        ToastUtils.postShortToast(getActivity(), "请输入题目ID");
                    }
                    break;
                case R.id.sections_make:
                    openHomeworkPreview();
                    break;
            }
        }
    };

    //选题变化时同步列表中的选中状态
    private QuestionChangeListener selectionListener = new QuestionChangeListener() {
        @Override
        public void onQuestionsAdded(List<QuestionItem> questionsAdded) {
            if (questionsAdded != null && questionsAdded.size() != 0) {
                for (int i = 0; i < questionsAdded.size(); i++) {
                    QuestionItem questionItem = questionsAdded.get(i);
                    highlightQuestion(questionItem.questionId, 1);
                }
            }
        }

        @Override
        public void onQuestionsRemoved(List<QuestionItem> questionsRemoved) {
            // Removed questions are marked with state 0; an empty list simply runs the loop zero
            // times.
            if (questionsRemoved != null) {
                for (int i = 0; i < questionsRemoved.size(); i++) {
                    QuestionItem questionItem = questionsRemoved.get(i);
                    highlightQuestion(questionItem.questionId, 0);
                }

            }
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // This registration is paired with the removal in onDestroyImpl, so the box stops calling
        // into this fragment once it is gone.
        questionBox.getListenerGroup().addQuestionListener(selectionListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setTitle("搜索题目");
        // The layout is inflated with no parent, and its child views are looked up later in
        // onViewCreatedImpl.
        return View.inflate(getActivity(), R.layout.layout_search_question, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        searchInput = (CleanableEditText) view.findViewById(R.id.profile_search_questionid);
        searchInput.setHint("输入题目编号搜索");
        searchInput.setHintTextColor(0xFFAAAAAA);
        searchInput.getEditText().setTextColor(0xFF5F5F5F);
        searchInput.setLeftIcon(R.drawable.icon_search_question);
        searchInput.getEditText().setTextColor(0xFF666666);
        view.findViewById(R.id.search_action).setOnClickListener(clickListener);
        questionListView = (HybirdWebListView) view.findViewById(R.id.question_list);
        // Hands the list view to the base class, which renders questions and reports clicks and
        // selections back through the overridden callbacks.
        setupWebList(questionListView);

        basketView = (BasketView) view.findViewById(R.id.sections_make);
        basketView.setFragment(this);
        // Refreshing at once makes the badge match selections made before this screen opened.
        basketView.refreshCount();

    }

    /**
     * 打开作业预览页面
     */
    private void openHomeworkPreview() {
        // A null or empty selection stops with a toast, so the preview is never opened with
        // nothing to show.
        if (questionBox.getSelectedQuestions() == null || questionBox.getSelectedQuestions().size() == 0) {
            ToastUtils.postShortToast(getActivity(), "您还没有选择题目");
            return;
        }
        navigateTo((HomeworkPreviewFragment) Fragment.instantiate(getActivity(),
                HomeworkPreviewFragment.class.getName(), null));
    }


    @Override
    public void openQuestionDetail(int clickIndex, final QuestionItem questionItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", questionItem);
        bundle.putInt("index",clickIndex);
        HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(getActivity(),
                HomeworkContentInfoFragment.class.getName(), bundle);
        // The callback writes recorders back into the same QuestionItem object held by this list,
        // so changes made on the detail page persist after returning.
        fragment.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {
            @Override
            public void onRecordersChanged(ArrayList<UserAccount> recorders) {
                questionItem.recorders = recorders;
            }
        });
        navigateTo(fragment);
    }


    @Override
    public void onRequestFinished(int requestType, int resultType, BaseResult result) {
        super.onRequestFinished(requestType, resultType, result);
        // Runs after the base handling for every finished request, success or failure, so the
        // loading view never stays visible.
        getUIFragmentHelper().getLoadingView().hide();
    }

    @Override
    public BaseResult onProcess(int action, int type, Object... requestParams) {
        // requestParams[0] must be a String; any other type would throw ClassCastException on this
        // background call.
        String actUrl = ApiUrls.getSuperTeacherQuestionDetailUrl(
                LoginUserHelper.getToken(), (String) requestParams[0]);
        // 0L is passed as the last argument of the GET request for this lookup.
        return new ApiRequest<BeanListResult>().get(actUrl, new BeanListResult(),
                0L);
    }

    @Override
    public void onGet(int action, int type, BaseResult result) {
        // Only available results are handled here; a result with no beans, or an empty list, shows
        // the empty view instead of clearing the list.
        if (result.isAvailable()) {
            if (result != null && ((BeanListResult) result).beans != null
                    && ((BeanListResult) result).beans.size() > 0) {
                hideLoading();
                List<QuestionItem> lists = ((BeanListResult) result).beans;
                setQuestionsList(lists);
            } else {
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无题目");
            }
        }
    }

    @Override
    public void onFail(int action, int type, BaseResult result) {
        super.onFail(action, type, result);
        hideLoading();

        // A failure with an empty errorMessage falls back to a generic toast; otherwise the server
        // message is shown as is.
        if (!result.isAvailable()) {
            String message = ((BeanListResult) result).errorMessage;
            if (TextUtils.isEmpty(message)) {
                ToastUtils.postShortToast(getActivity(), "获取数据失败");
            } else {
                ToastUtils.postShortToast(getActivity(), message);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Hides the soft keyboard on teardown, since the search field may still have focus.
        ActivityUtil.hideSoftInput(getActivity());
        if (questionListView != null) {
            // Destroying the web list releases its web content when the fragment goes away.
            questionListView.destroy();
        }
        if (questionBox != null) {
            questionBox.getListenerGroup().removeQuestionListener(selectionListener);
            questionBox = null;
        }
        basketView.unregisterListeners();

    }

    @SuppressLint("NewApi")
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (questionListView != null) {
            // The list's onPause and onResume are only called on API 11 and above, which the
            // NewApi suppression allows.
            if (Build.VERSION.SDK_INT >= 11) {
                questionListView.onPause();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (questionListView != null) {
            if (Build.VERSION.SDK_INT >= 11) {
                questionListView.onResume();
            }
        }
    }

    @Override
    public void addOrRemoveQuestionBox(int position, int count, String id) {
        super.addOrRemoveQuestionBox(position, count, id);
        // Animating the basket after the base class updates the box gives visible feedback for
        // each add or remove.
        playScaleAnimation(basketView);
    }
}
