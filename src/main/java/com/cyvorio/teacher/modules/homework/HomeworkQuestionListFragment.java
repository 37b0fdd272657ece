/*
 * Shows a pageable list of questions for one section, knowledge point or paper, lets the teacher
 * add or remove questions in a shared draft held by HomeworkRepository, and opens detail, preview,
 * filter and photo-assign screens. onCreateImpl reads the arguments and registers the draft
 * listeners, and onViewCreatedImpl binds the views and starts the first load. loadQuestions calls
 * loadData, whose onProcess builds a 20-per-page URL from listResult's paging, and onGet or onFail
 * then update the adapter, footer and empty view. listResult is shared by paging, the filter popup
 * and failure handling, and stays null until the first available page arrives.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.HomeworkListResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.base.QuestionAdapter;
import com.cyvorio.teacher.modules.utils.DialogItem;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.assign.AssignPhotoQuestionFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.ShareMenuItem;
import com.cyvorio.teacher.widgets.FilterPopupBuilder;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 可布置的学科下面的题目列表
 */
public class HomeworkQuestionListFragment extends BaseUIFragment {

    /**
     * The mode passed to loadQuestions is compared against these in onProcess, where only
     * LOAD_REFRESH restarts at page 0, and in onPreAction, where LOAD_MORE means a footer load
     * instead of a full-screen one.
     */
    static int LOAD_INITIAL = 2;
    static int LOAD_MORE = 3;
    static int LOAD_REFRESH = 4;


    private String knownId;
    private String sectionId;
    /**
     * Read from the mChooseType argument; it picks both the id that loadQuestions sends and the
     * URL built in onProcess.
     */
    private int chooseType;

    private String paperId;

    /**
     * subjectId and periodId are passed unchanged into each of the three question URLs in
     * onProcess.
     */
    String subjectId;

    String periodId;

    LoadMoreListView listView;

    private QuestionAdapter adapter;

    private SwipeRefreshLayout refreshLayout;

    private RelativeLayout filterLayout;
    /**
     * The current filter choice and edition are both handed to FilterPopupBuilder, and editionId
     * is also sent with every load as the second request parameter.
     */
    int selectedFilter = 0;
    String editionId;

    private TextView countText;

    /**
     * Last available page from onProcess. Once it is non-null, the filter popup can open, paging
     * counts on from its pageNum, and onFail shows a toast instead of the empty view.
     */
    HomeworkListResult listResult;

    /**
     * Shared question selection; the two draft listeners below are registered on it in
     * onCreateImpl.
     */
    private HomeworkRepository draftManager;

    private QuestionChangeListener draftListener = new QuestionListDraftChangeListener(this);

    private QuestionChangeListener selectionListener = new QuestionListDraftRemoveListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new QuestionListItemClickListener(this);

    private PullToRefreshBase.OnLastItemVisibleListener loadMoreListener = new QuestionListLoadMoreListener(this);

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new QuestionListRefreshListener(this);

    private View.OnClickListener filterClickListener = new QuestionListFilterClickListener(this);

    PopupWindow filterPopup;

    private View photoButton;

    /**
     * The load is posted on listView's queue 200 ms later, so listView must already be bound by
     * onViewCreatedImpl.
     */
    void loadQuestionsDelayed(final int mode) {
        listView.postDelayed(new QuestionListLoadRunnable(HomeworkQuestionListFragment.this, mode), 200);
    }

    // 0:按章节 1:按知识点 2:按试卷
    void loadQuestions(int mode) {
        // Task id 4 must match the checks in onProcess, onGet and onFail. The chosen
        // id becomes params[0] and editionId becomes params[1]. A chooseType outside 0 to 2 sends
        // no request.
        if (chooseType == 0) {
            loadData(4, mode, sectionId,editionId);
        } else if (chooseType == 1) {
            loadData(4, mode, knownId,editionId);
        } else if (chooseType == 2) {
            loadData(4, mode, paperId,editionId);
        }
    }

    /**
     * The detail page gets the question, this list's sectionId and the row position, and a
     * QuestionDetailActionListener built with that same question.
     */
    void showQuestionDetail(int pos, QuestionItem question) {
        Bundle args = new Bundle();
        args.putSerializable("question", question);
        args.putString("sectionId", sectionId);
        args.putInt("index", pos);

        HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(
                getActivity(), HomeworkContentInfoFragment.class.getName(), args);
        fragment.setRecordersListener(new QuestionDetailActionListener(this, question));

        navigateTo(fragment);
    }

    /**
     * A selected question is added under this list's sectionId; removal passes only the question.
     */
    void toggleQuestionSelection(boolean selected,QuestionItem question) {
        if (selected) {
            draftManager.addQuestionWithId(sectionId, question);
        } else {
            draftManager.removeQuestion(question);
        }
    }

    boolean isQuestionSelected(QuestionItem question) {
        for (QuestionItem temp : (List<QuestionItem>) draftManager.getQuestions()) {
            // Membership is decided by QuestionItem.equals, not by identity.
            if (temp.equals(question)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty draft shows a toast and stays on this page. The preview page is created with
     * no arguments.
     */
    final void openPreview() {
        if(draftManager.getQuestions() == null || draftManager.getQuestions().size() == 0){
            ToastUtils.showToast(getActivity(), "您还没有选择题目");
            return;
        }
        HomeworkPreviewFragment fragment = (HomeworkPreviewFragment) Fragment.instantiate(getActivity(), HomeworkPreviewFragment.class.getName(), null);
        navigateTo(fragment);
    }

    /**
     * This does nothing until countText is bound in onViewCreatedImpl. It also redraws the adapter
     * so each row's selected state follows the draft. A null selection shows as 0.
     */
    final void updateCount() {
        if (countText != null) {
            if (draftManager.getQuestions() != null) {
                countText.setText(draftManager.getQuestions().size() + "题");
            } else {
                countText.setText("0题");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);

        // All four values come from the fragment arguments, so the fragment must be created with a
        // bundle; the paper id is read from the key paperID.
        chooseType = getArguments().getInt("mChooseType");
        knownId = getArguments().getString("knownId");
        sectionId = getArguments().getString("sectionId");
        paperId = getArguments().getString("paperID");

        // Both listeners added here are removed in onDestroyImpl. Keep the two places paired so
        // the manager does not hold this fragment after it is destroyed.
        draftManager = (HomeworkRepository) BaseApp.getAppContext().getSystemService("com.knownbox.teacher_makehomework");
        draftManager.getListenerGroup().addQuestionListener(draftListener);
        draftManager.getListenerGroup().addQuestionListener(selectionListener);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        filterLayout = (RelativeLayout) view.findViewById(R.id.unit_filter_layout);
        filterLayout.setOnClickListener(filterClickListener);

        countText = (TextView) view.findViewById(R.id.range_count);

        listView = (LoadMoreListView) view.findViewById(R.id.question_lv);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_refresh));

        // The adapter exists before the updateCount call below, which calls the adapter once
        // countText is bound.
        adapter = new QuestionListAdapter(this,getActivity());
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(loadMoreListener);
        listView.setOnItemClickListener(itemClickListener);

        photoButton = view.findViewById(R.id.btnPhoto);
        photoButton.setOnClickListener(new QuestionListPhotoClickListener(this));

        // listResult is still null here, so onProcess asks for page 0.
        loadQuestions(LOAD_INITIAL);

        updateCount();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        getTitleBar().setTitle(title);

        return View.inflate(getActivity(), R.layout.fragment_homework_question_list, null);
    }

    @Override
    public BaseResult onProcess(int id, int type, Object... params) {
        if (id == 4) {
            // 刷新时从第0页开始，否则加载下一页，已是最后一页则不再请求
            int pn = 0;
            // Paging example: with totalPages 3, a non-refresh load after pageNum 1 asks for page
            // 2, and one after pageNum 2 returns null without a request.
            if (listResult != null && type != LOAD_REFRESH) {
                if (listResult.pageNum == listResult.totalPages - 1) {
                    return null;
                }
                pn = listResult.pageNum + 1;
            }

            HomeworkListResult baseObject = null;
            String url = null;

            String title = "";

            if (chooseType == 0) {
                url = ApiUrls.getSectionQuestionsUrl(
                        LoginUserHelper.getToken(), (String) params[0],
                        (String) params[1],periodId,subjectId,pn, 20);

                // Only the section branch passes a title, set to the id in params[0]; the other
                // branches keep the empty string.
                title = (String) params[0];
            } else if (chooseType == 1) {
                url = ApiUrls.getKnowledgeQuestionsUrl(
                        LoginUserHelper.getToken(), (String) params[0],
                        (String) params[1],periodId,subjectId,pn, 20);
            } else if (chooseType == 2) {
                url = ApiUrls.getPaperQuestionsUrl(
                        LoginUserHelper.getToken(), (String) params[0],
                        (String) params[1],periodId,subjectId,pn, 20);
            }

            ApiRequest request = new ApiRequest();
            baseObject = (HomeworkListResult) request.get(url, new HomeworkListResult("", title), 0);
            // An unavailable response leaves listResult as it was and returns null.
            if (baseObject.isAvailable()) {
                listResult = baseObject;
                return baseObject;
            }
        }
        return null;
    }

    @Override
    public void onGet(int task, int mode, BaseResult result) {
        super.onGet(task, mode, result);

        hideLoading();

        if (task == 4) {
            if (result != null && ((HomeworkListResult) result).questions != null && ((HomeworkListResult) result).questions.size() > 0) {
                // listResult was set to this same result in onProcess, so page 0 replaces the
                // list and any later page is appended.
                if (listResult.pageNum == 0) {
                    adapter.setItems(((HomeworkListResult) result).questions);
                } else {
                    adapter.addItems(((HomeworkListResult) result).questions);
                }

                // A page shorter than 20 is taken as the last one, so the load-more footer is
                // hidden: 13 questions hide it, 20 keep it.
                if (((HomeworkListResult) result).questions.size() < 20) {
                    listView.setLoadingFootVisible(false);
                } else {
                    listView.setLoadingFootVisible(true);
                }
                // Ends the load-more state that onPreAction sets for LOAD_MORE.
                listView.setLoadStatus(false);
            } else {
                // A null or empty result, including an empty later page, shows the empty view.
                getEmptyView().showEmpty("暂无题目");
            }
        }

        // Runs for every task, so a pull-to-refresh spinner always stops.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPreAction(int oldStatus, int newStatus) {
        super.onPreAction(oldStatus, newStatus);
        // Other modes use the full-screen empty view unless the pull-to-refresh spinner is already
        // showing progress: the plain empty state before any page has loaded, showNoNetwork after.
        if (newStatus == LOAD_MORE) {
            listView.setLoadStatus(true);
        } else {
            if (!refreshLayout.isRefreshing()) {
                if (listResult == null) {
                    getEmptyView().showEmpty();
                } else {
                    getEmptyView().showNoNetwork();
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(ShareMenuItem item) {
        // Any menu item, whichever is clicked, opens the filter popup.
        showFilterPopup();
    }

    @Override
    public List getMenuItems() {
        List<ShareMenuItem> dialogItems = new ArrayList<>();
        dialogItems.add(new ShareMenuItem(0, R.drawable.hm_icon_filter_equal, "全部"));
        return dialogItems;
    }

    @Override
    public void onFail(int id, int type, BaseResult result) {

        // Both progress indicators are cleared before the failure is reported.
        refreshLayout.setRefreshing(false);
        listView.setLoadingFootVisible(false);

        // A failed question load before any page shows a full-screen message; otherwise the list
        // stays and a toast is shown.
        if (id == 4 && listResult == null) {
            getEmptyView().showEmpty("获取题目失败");
        } else {
            hideLoading();
            Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The null check covers the case where onCreateImpl did not get as far as assigning the
        // manager.
        if (draftManager != null) {
            draftManager.getListenerGroup().removeQuestionListener(draftListener);
            draftManager.getListenerGroup().removeQuestionListener(selectionListener);
        }
    }

    void showFilterPopup() {
        // Does nothing until a page with a non-empty filterPath has loaded. The popup gets the
        // current selectedFilter and editionId, is anchored below the title bar, and its select
        // and dismiss listeners are built with this fragment.
        if (listResult != null) {
            String path = listResult.filterPath;
            if (!TextUtils.isEmpty(path)) {
                // Any open popup is dismissed before filterPopup is replaced, so at most one
                // filter popup is showing.
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                filterPopup = new FilterPopupBuilder().build(getActivity(), path, selectedFilter,editionId, new QuestionListFilterSelectListener(this), new QuestionListPopupDismissListener(this));
                filterPopup.showAsDropDown(getTitleBar());
            }
        }
    }

    final void openPhotoAssign() {
        // The photo assignment page is created with no arguments.
        AssignPhotoQuestionFragment fragment = (AssignPhotoQuestionFragment) Fragment.instantiate(getActivity(), AssignPhotoQuestionFragment.class.getName(), null);
        navigateTo(fragment);
    }

}
