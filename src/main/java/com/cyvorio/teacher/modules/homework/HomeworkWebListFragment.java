/*
 * Shows a paged, filterable list of homework questions in a web-based list view, in one of three
 * modes chosen by the launch arguments: a resource panel with recommended packages (request type
 * 5), a show-all list with type, difficulty and collection filters (request type 4), or a class
 * error book filtered by time and error rate. The load path is loadQuestions, then loadData, then
 * onPreAction, then onProcess (builds the URL and fetches), then onGet or onFail. Each filter
 * choice clears mQuestionListInfo and reloads from the first page. mQuestionListInfo holds the
 * paging state, and mCanLoadMore stops a second load-more from starting while a request is in
 * flight. A listener on the shared question basket keeps list highlighting in sync, and an
 * update-check listener reports version-check results as toasts.
 */
package com.cyvorio.teacher.modules.homework;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.AppVersionInfo;
import com.cyvorio.teacher.base.bean.HomeworkDetail;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.bean.UserAccount;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.update.UpdateChecker;
import com.cyvorio.teacher.base.update.UpdateListener;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.QuestionTypes;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.modules.homework.assign.PackageWebListFragment;
import com.cyvorio.teacher.modules.homework.correct2.QuestionChangeListener;
import com.cyvorio.teacher.modules.students.ReviseWrongStudentFragment;
import com.cyvorio.teacher.modules.webactivity.HybirdWebListView;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.BorderScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目列表页面, 带有题型、难度、收藏等筛选条件
 */
public class HomeworkWebListFragment extends BaseWebViewQuestionListFragment {

    /**
     * onProcess compares each loadType against this value; a match restarts paging at index 0 even
     * when a page is already loaded.
     */
    private static int sRefreshMode = 4;

    private LinearLayout mRecommendTypesLayout;
    private TextView mQuestionsCountView;
    private View mRecommendTitleView, mBestQuestionsTitle, mRecommendDividerView, mRecommendContentView;
    private TextView mStudentCountView;
    // 选题篮 右下角 篮子
    private BasketView mBasketView;

    /**
     * This field is bound to one of two views in onViewCreatedImpl: all_question_list for the
     * show-all and error-book modes, question_list for the resource panel.
     */
    private HybirdWebListView mQuestionListView;
    private BorderScrollView mBorderScroller;


    // 标记是试卷还是 试卷包
    private int mChooseType;
    // 试卷包
    private String mKnownId, mSectionId, mIssueId, mTeachingAssistId;


    // 资料的筛选票选项
    private TextView mTypeTitleView, mDifficultyTitleView, mCollectTitleView;
    private ImageView mTypeArrowImg, mDifficultyArrowImg, mCollectArrowImg;
    /**
     * The time and rate option lists are built only in error-book mode, and the position of each
     * entry is the index sent to the server.
     */
    private List<String> mTimeOptions;
    private List<String> mRateOptions;

    // 试卷的筛选,　题型和难度
    private HomeworkDetail mQuestionListInfo;
    /**
     * mSelectedTypeId is "-1" for all types or the numeric type string picked from the popup, and
     * mSelectedTypeName always mirrors it. mDifficultyFilter is "" for all difficulties or "1" to
     * "5".
     */
    private String mSelectedTypeId, mSelectedTypeName, mDifficultyFilter;
    // 筛选弹出菜单
    private PopupWindow mFilterPopup;
    /**
     * The two values are set together by the collection popup: "0"/"0" means all, "0"/"1"
     * collected, "1"/"0" used before, "2"/"0" never used. Both stay null until the first choice.
     */
    private String mOutFilter, mCollectFilter;
    private final int mCodeQuestionType = 5;
    private final int mCodeAll = 0;
    private final int mCodeOne = 1;
    private final int mCodeTwo = 2;
    private final int mCodeThree = 3;
    private final int mCodeFour = 4;

    // 升级服务
    private UpdateChecker mUpdateService;

    /**
     * The popup positions last chosen by the user; each is used to preselect its row the next time
     * the popup opens.
     */
    private int mCollectIndex = 0;

    private int mDifficultyIndex = 0;
    /**
     * Both default to index 1. In error-book mode they are overwritten from preferences keyed by
     * class id.
     */
    private int mTimeIndex = 1;
    private int mRateIndex = 1;
    private RelativeLayout.LayoutParams mFullLayoutParams;

    private String mPublisherValue, mRequireBookValue;
    private boolean mShowAll, mIsErrorBook;
    private String mClassId; // 所属班级id

    /**
     * Set false when a request starts and true when it returns or fails, so that onGetMore ignores
     * scroll-to-bottom events while a load is running.
     */
    private boolean mCanLoadMore = false;
    /**
     * When non-empty, shown as the question count instead of the server's totalCount (see
     * showRecommend).
     */
    private String mTotalQuestionNumber;

    @Override
    public void onCreateImpl(Bundle arg0) {
        // Reads every launch argument before the view is built, because onCreateViewImpl and
        // onViewCreatedImpl branch on mShowAll, mIsErrorBook and mChooseType.
        super.onCreateImpl(arg0);

        setSlideable(true);
        // mChooseType picks the URL family in onProcess: 1 or 8 is section-based, 2
        // knowledge-based, 10 issue-based, and 100 is the error book.
        mChooseType = getArguments().getInt("mChooseType");
        mKnownId = getArguments().getString("knownId");
        mSectionId = getArguments().getString("sectionId");
        mIssueId = getArguments().getString("issueId");
        mTeachingAssistId = getArguments().getString("teachingassistId");
        mShowAll = getArguments().getBoolean("isshowall");
        mIsErrorBook = getArguments().getBoolean("isErrorBook");
        mClassId = getArguments().getString("classid");
        mTotalQuestionNumber = getArguments().getString("total_question_number");
        // Registered here and removed in onDestroyImpl, so basket changes made while this fragment
        // is alive re-highlight matching list rows.
        questionBox.getListenerGroup().addQuestionListener(mBasketListener);

        // The publisher and book values are read once and used only to build the request-type-5
        // URLs.
        mPublisherValue = PreferenceUtils.getString("publisherValue");
        mRequireBookValue = PreferenceUtils.getString("requirebookValue");

        // 远程检测升级服务
        mUpdateService = (UpdateChecker) getActivity().getSystemService("com.cyvorio.wb_update");
        // Added here and removed in onDestroyViewImpl; its callbacks turn update-check status
        // codes into toasts.
        mUpdateService.getNotifier().addListener(mUpdateListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Sets the empty-view margin for each mode. The error book also restores the saved rate
        // and time indices for this class, so the titles set later in onViewCreatedImpl match
        // them.
        if (mShowAll) {
            getUIFragmentHelper().getEmptyView().setEmptyMargin(40);
        } else if (mIsErrorBook) {
            getUIFragmentHelper().getEmptyView().setEmptyMargin(100);
            // The key is the prefix joined directly to mClassId, so each class keeps its own
            // filter. With no stored value, index 1 applies.
            mRateIndex = PreferenceUtils.getInt("wrong_book_filter_by_rate" + mClassId, 1);
            mTimeIndex = PreferenceUtils.getInt("wrong_book_filter_by_time" + mClassId, 1);
        }
        getTitleBar().setTitle(getArguments().getString("title"));
        return View.inflate(getActivity(), R.layout.layout_webview_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mBasketView = (BasketView) view.findViewById(R.id.sections_make);
        mBasketView.setFragment(this);
        mBorderScroller = (BorderScrollView) view.findViewById(R.id.assign_group_scroller);
        mBorderScroller.setOnBorderListener(mBorderListener);
        mRecommendTitleView = view.findViewById(R.id.recommed_title);
        mRecommendDividerView = view.findViewById(R.id.recommend_divider);
        mRecommendContentView = view.findViewById(R.id.recommend_cotent_layout);
        mRecommendTypesLayout = (LinearLayout) view.findViewById(R.id.recommend_types_content);

        mBestQuestionsTitle = view.findViewById(R.id.best_questions_title);
        mQuestionsCountView = (TextView) view.findViewById(R.id.questions_count);
        mBestQuestionsTitle.setOnClickListener(mFilterClickListener);
        mFullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Show-all and error-book modes show the filter bar and the flat list and hide the
        // scroller. The resource panel does the reverse, and it is the only mode whose scroller
        // triggers load-more through mBorderListener.
        if (mShowAll) {
            view.findViewById(R.id.assign_filter_question).setVisibility(View.VISIBLE);
            mQuestionListView = (HybirdWebListView) view.findViewById(R.id.all_question_list);
            mQuestionListView.setVisibility(View.VISIBLE);
            mBorderScroller.setVisibility(View.GONE);

        } else if (mIsErrorBook) {
            view.findViewById(R.id.assign_filter_question).setVisibility(View.VISIBLE);
            mQuestionListView = (HybirdWebListView) view.findViewById(R.id.all_question_list);
            mQuestionListView.setVisibility(View.VISIBLE);
            mBorderScroller.setVisibility(View.GONE);
            // 错题本显示　学生修改列表
            view.findViewById(R.id.assign_collect_question).setVisibility(View.GONE);
            // Only the error book shows the revise-student row; its click opens openReviseFragment
            // and its count is filled in onGet.
            view.findViewById(R.id.student_revise_layout).setVisibility(View.VISIBLE);
            mStudentCountView = (TextView) view.findViewById(R.id.student_count);
            view.findViewById(R.id.student_revise_layout).setOnClickListener(mFilterClickListener);

        } else {
            // 选题篮显示
            mQuestionListView = (HybirdWebListView) view.findViewById(R.id.question_list);
            view.findViewById(R.id.assign_filter_question).setVisibility(View.GONE);
            mBorderScroller.setVisibility(View.VISIBLE);
        }
        // The same three buttons are wired in every mode. In mFilterClickListener, the type and
        // difficulty buttons switch to the rate and time filters when mChooseType is 100.
        view.findViewById(R.id.assign_question_type).setOnClickListener(mFilterClickListener);
        view.findViewById(R.id.assign_collect_question).setOnClickListener(mFilterClickListener);
        view.findViewById(R.id.assign_difficulty_question).setOnClickListener(mFilterClickListener);

        mTypeArrowImg = (ImageView) view.findViewById(R.id.assign_question_type_img);
        mCollectArrowImg = (ImageView) view.findViewById(R.id.assign_collect_question_img);
        mDifficultyArrowImg = (ImageView) view.findViewById(R.id.assign_difficulty_img);
        mTypeTitleView = (TextView) view.findViewById(R.id.assign_question_type_title);
        mCollectTitleView = (TextView) view.findViewById(R.id.assign_collect_question_title);
        mDifficultyTitleView = (TextView) view.findViewById(R.id.assign_difficulty_title);

        // In the error book, the type title shows the error-rate choice and the difficulty title
        // shows the time choice. For example, the default indices 1 and 1 show "筛选错误率≥50%" and
        // "上周".
        if (mIsErrorBook) {
            mTimeOptions = new ArrayList<String>();
            mTimeOptions.add("上次");
            mTimeOptions.add("上周");
            mTimeOptions.add("本月");
            mTimeOptions.add("本学期");
            mTimeOptions.add("全部");

            mRateOptions = new ArrayList<String>();
            mRateOptions.add("筛选错误率≥20%");
            mRateOptions.add("筛选错误率≥50%");
            mRateOptions.add("筛选错误率≥70%");
            mRateOptions.add("全部");

            mTypeTitleView.setText(mRateOptions.get(mRateIndex));
            mDifficultyTitleView.setText(mTimeOptions.get(mTimeIndex));
        } else {
            mTypeTitleView.setText("全部题型");
            mDifficultyTitleView.setText("全部难度");
        }

        // The web list must be set up before the first load, because onGet fills it through
        // setQuestionsList and appendQuestions.
        setupWebList(mQuestionListView);
        // 刷新 选题篮数目　
        mBasketView.refreshCount();
        // loadType 1 is the first-page load; onPreAction treats any loadType other than 2 as a
        // full-screen load.
        loadQuestions(1);

        // The list is made invisible here, after the first load has been started.
        mQuestionListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void addOrRemoveQuestionBox(int pos, int optType, String questionId) {
        // After the base class updates the basket, a log event is recorded only when optType is 1.
        // The basket icon animates for every call, whether adding or removing.
        super.addOrRemoveQuestionBox(pos, optType, questionId);


        if (optType == 1) {
            EventLogger.logEvent("b_question_add_to_basket", null);
        }

        playScaleAnimation(mBasketView);
    }

    private void openReviseFragment() {
        // Passes only the class id, with the wrong-book flag set, to the revise-student screen.
        Bundle bundle = new Bundle();
        bundle.putString("classid", mClassId);
        bundle.putBoolean("isfromwrongbook", true);
        navigateTo((BaseSubFragment) ReviseWrongStudentFragment.newFragment(getActivity(), ReviseWrongStudentFragment.class, bundle));
    }

    // 进入全部静态页面
    private void openAllQuestions() {
        // Opens a fresh instance of this fragment in show-all mode with the same ids and title. It
        // passes no class id and no error-book flag, so the new instance uses the request-type-4
        // path for mChooseType.
        Bundle args = new Bundle();
        args.putInt("mChooseType", mChooseType);
        args.putString("teachingassistId", mTeachingAssistId);
        args.putString("knownId", mKnownId);
        args.putString("issueId", mIssueId);
        args.putString("sectionId", mSectionId);
        args.putString("title", getArguments().getString("title"));
        args.putBoolean("isshowall", true);
        HomeworkWebListFragment fragment = (HomeworkWebListFragment) Fragment.instantiate(getActivity(),
                HomeworkWebListFragment.class.getName(), args);
        navigateTo(fragment);
    }


    private void showTypeFilter(View anchor) {
        // The type options come from the current response, so the popup cannot open before a page
        // has loaded; without one, a toast is shown instead.
        if (mQuestionListInfo != null) {
            List<String> options = new ArrayList<String>();
            // For example, questionTypes "1,3,5" with "3" selected gives options ["全部题型", "1",
            // "3", "5"]. When "3" is reached the list already holds two entries, so selIndex is 2.
            // With "-1" selected, nothing matches and selIndex stays 0.
            String[] quesType = mQuestionListInfo.questionTypes.split(",");
            int selIndex = 0;
            options.add("全部题型");

            for (String type : quesType) {
                if (mSelectedTypeName != null && mSelectedTypeName.equals(type)) {
                    selIndex = options.size();
                }
                options.add(type);
            }
            mTypeArrowImg.setImageResource(R.drawable.icon_assign_paper_up);
            mTypeTitleView.setTextColor(getResources().getColor(R.color.color_main_app));
            showFilterPopup(anchor, options, 0, selIndex);
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        }
    }

    /**
     * 显示 收藏过滤条件
     */
    protected void showCollectFilter(View anchor) {
        if (mQuestionListInfo != null) {
            List<String> options = new ArrayList<String>();

            options.add("全部");
            options.add("已收藏");
            options.add("曾出过");
            options.add("未出过");
            int selIndex = 0;
            for (String diff : options) {
                // The loop leaves selIndex equal to mCollectIndex when that index is a valid
                // position in options, and 0 otherwise. For example, mCollectIndex 2 preselects
                // "曾出过".
                selIndex = mCollectIndex == options.indexOf(diff) ? mCollectIndex : selIndex;
            }

            mCollectArrowImg.setImageResource(R.drawable.icon_assign_paper_up);
            mCollectTitleView.setTextColor(getResources().getColor(R.color.color_main_app));
            showFilterPopup(anchor, options, 1, selIndex);
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        }
    }

    /**
     * 显示 难度过滤条件
     */
    protected void showDifficultyFilter(View anchor) {
        if (mQuestionListInfo != null) {
            List<String> options = new ArrayList<String>();
            options.add("全部难度");
            options.add("简单");
            options.add("一般");
            options.add("困难");
            options.add("压轴");
            options.add("未分类");
            // 当前显示之中 的选项的 index
            int selIndex = 0;
            for (String diff : options) {
                // Same rule as the collection popup: mDifficultyIndex is used if it lies within
                // the six options, otherwise the first row is selected.
                selIndex = mDifficultyIndex == options.indexOf(diff) ? mDifficultyIndex : selIndex;
            }

            mDifficultyArrowImg.setImageResource(R.drawable.icon_assign_paper_up);
            mDifficultyTitleView.setTextColor(getResources().getColor(R.color.color_main_app));
            showFilterPopup(anchor, options, 2, selIndex);
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        }
    }

    protected void showTimeFilter(View anchor) {
        int selectIndex = 0;
        // Unlike the other popups, the time and rate popups do not require loaded data, since
        // their options are fixed lists built in onViewCreatedImpl.
        for (String time : mTimeOptions) {
            selectIndex = mTimeIndex == mTimeOptions.indexOf(time) ? mTimeIndex : selectIndex;
        }

        mDifficultyArrowImg.setImageResource(R.drawable.icon_assign_paper_up);
        mDifficultyTitleView.setTextColor(getResources().getColor(R.color.color_main_app));
        // Popup type 4 is handled in the item-click branch that stores mTimeIndex and saves it
        // under the class-specific time key.
        showFilterPopup(anchor, mTimeOptions, 4, selectIndex);
    }

    protected void showRateFilter(View anchor) {
        int selectIndex = 0;
        for (String rate : mRateOptions) {
            selectIndex = mRateIndex == mRateOptions.indexOf(rate) ? mRateIndex : selectIndex;
        }
        mTypeArrowImg.setImageResource(R.drawable.icon_assign_paper_up);
        mTypeTitleView.setTextColor(getResources().getColor(R.color.color_main_app));
        // Popup type 3 stores mRateIndex. It reuses the type title and arrow, because in the error
        // book the type button shows the rate filter.
        showFilterPopup(anchor, mRateOptions, 3, selectIndex);
    }

    // 点击新弹出菜单效果
    private void showFilterPopup(View anchor, final List<String> options, final int type, final int selIndex) {
        // Any popup already open is dismissed before a new one is created, so only one filter menu
        // is shown and mFilterPopup always refers to it.
        if (mFilterPopup != null && mFilterPopup.isShowing()) {
            mFilterPopup.dismiss();
        }
        mFilterPopup = DialogHelper2.createFilterPopup(getActivity(), selIndex, options, type, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The type argument identifies the filter behind this popup: 0 question
                        // type, 1 collection, 2 difficulty, 3 error rate, 4 time.
                        if (type == 0) {
                            // 显示题型筛选
                            if (position == 0) {
                                // "-1" stands for all types in the URL arguments that
                                // loadQuestions passes for mChooseType 1, 8, 2 and 10.
                                mSelectedTypeId = "-1";
                            } else {
                                mSelectedTypeId = options.get(position);
                            }
                            mSelectedTypeName = mSelectedTypeId;
                            if (position == 0) {
                                // 显示具体的 选项的信息
                                mTypeTitleView.setText(options.get(position));
                            } else {
                                // Entries after position 0 are numeric type ids taken from
                                // questionTypes, so the title shows the name from QuestionTypes
                                // while the id goes to the request.
                                int actualType = Integer.parseInt(options.get(position));
                                mTypeTitleView.setText(QuestionTypes.getTypeName(actualType));
                            }

                        } else if (type == 1) {
                            // position 0 through 3 maps to the out/collect pairs listed at the
                            // field declaration. Any other position leaves both filters unchanged.
                            mCollectIndex = position;
                            if (position == 0) {
                                // 无限制
                                mOutFilter = "0";
                                mCollectFilter = "0";
                            } else if (position == 1) {
                                // 收藏
                                mOutFilter = "0";
                                mCollectFilter = "1";
                            } else if (position == 2) {
                                // 曾存过
                                mOutFilter = "1";
                                mCollectFilter = "0";
                            } else if (position == 3) {
                                // 未出过
                                mOutFilter = "2";
                                mCollectFilter = "0";
                            }

                            mCollectTitleView.setText(options.get(position));
                        } else if (type == 2) {
                            mDifficultyIndex = position;
                            if (position == 0) {
                                mDifficultyFilter = "";
                            } else {
                                // The difficulty code equals the position. For example, "困难" at
                                // position 3 sends "3", and "未分类" sends "5".
                                mDifficultyFilter = String.valueOf(position);
                            }

                            mDifficultyTitleView.setText(options.get(position));
                        } else if (type == 3) {
                            mRateIndex = position;
                            if (mRateIndex == 0) {
                                EventLogger.logEvent("b_wrongbook_rate_higher20", null);
                            } else if (mRateIndex == 1) {
                                EventLogger.logEvent("b_wrongbook_rate_higher50", null);
                            } else if (mRateIndex == 2) {
                                EventLogger.logEvent("b_wrongbook_rate_higher70", null);
                            } else if (mRateIndex == 3) {
                                EventLogger.logEvent("b_wrongbook_rate_all", null);
                            }
                            // Saved right away, so the next visit to this class's error book
                            // restores the choice in onCreateViewImpl.
                            PreferenceUtils.putInt("wrong_book_filter_by_rate" + mClassId, mRateIndex);
                            mTypeTitleView.setText(options.get(position));
                        } else if (type == 4) {
                            mTimeIndex = position;
                            if (mTimeIndex == 0) {
                                EventLogger.logEvent("b_wrongbook_time_lasttime", null);
                            } else if (mTimeIndex == 1) {
                                EventLogger.logEvent("b_wrongbook_time_lastweek", null);
                            } else if (mTimeIndex == 2) {
                                EventLogger.logEvent("b_wrongbook_time_thismonth", null);
                            } else if (mTimeIndex == 3) {
                                EventLogger.logEvent("b_wrongbook_time_thissemester", null);
                            } else if (mTimeIndex == 4) {
                                EventLogger.logEvent("b_wrongbook_time_all", null);
                            }
                            PreferenceUtils.putInt("wrong_book_filter_by_time" + mClassId, mTimeIndex);
                            mDifficultyTitleView.setText(options.get(position));
                        }
                        // Clearing mQuestionListInfo makes onProcess restart at page 0 and makes
                        // onPreAction show the full loading view. removeQuestions empties the
                        // shown list before the first filtered page arrives.
                        mQuestionListInfo = null;
                        removeQuestions(null);
                        loadQuestions(1);
                        mFilterPopup.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mFilterPopup.dismiss();
                    }
                }

        );
        // The dismiss listener is set after showing the popup. It resets all three arrows and
        // titles, so it does not need to know which filter was open.
        mFilterPopup.showAsDropDown(anchor, 0, 1);
        mFilterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTypeArrowImg.setImageResource(R.drawable.icon_assign_paper_down);
                mCollectArrowImg.setImageResource(R.drawable.icon_assign_paper_down);
                mDifficultyArrowImg.setImageResource(R.drawable.icon_assign_paper_down);
                mTypeTitleView.setTextColor(getResources().getColor(R.color.color_text_main));
                mCollectTitleView.setTextColor(getResources().getColor(R.color.color_text_main));
                mDifficultyTitleView.setTextColor(getResources().getColor(R.color.color_text_main));
            }
        });
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // The basket view and the update listener are released with the view. The basket-box
        // listener stays registered until onDestroyImpl.
        if (mBasketView != null) {
            mBasketView.unregisterListeners();
        }
        if (mUpdateService != null) {
            mUpdateService.getNotifier().removeListener(mUpdateListener);
        }
    }

    private void loadQuestions(int loadType) {
        // 如果是全部题目或者选题篮 数据完全是两个请求
        if (mShowAll) {
            // 判断是不是试卷包还是资料面板
            if (mChooseType == 1 || mChooseType == 8) {
                // In show-all mode the URL arguments depend on the source. For sections the order
                // is section, teaching-assist, type; for knowledge it is knowledge, type; for
                // issues it is knowledge, issue, type. onProcess reads them by position.
                loadData(4, loadType, mSectionId, mTeachingAssistId,
                        mSelectedTypeId);
            } else if (mChooseType == 2) {
                loadData(4, loadType, mKnownId, mSelectedTypeId);
            } else if (mChooseType == 10) {
                loadData(4, loadType, mKnownId, mIssueId, mSelectedTypeId);
            } else if (mChooseType == 100) {
                loadData(4, loadType, new Object[0]);
            }

        } else if (mIsErrorBook) {
            // The error book sends no arguments; onProcess builds its URL from mClassId and the
            // saved time and rate indices.
            loadData(4, loadType, new Object[0]);
        } else {
            // 先请求资料
            loadData(5, loadType, new Object[0]);
        }

    }

    @Override
    public void onGetMore() {
        // A next page is requested only when data has loaded, no request is running, and the
        // current page is not the last one. For example, pageIndex 2 with pageCount 3 hides the
        // load-more footer instead.
        if (mQuestionListInfo != null && mCanLoadMore) {
            if (mQuestionListInfo.pageIndex != mQuestionListInfo.pageCount - 1) {
                loadQuestions(2);
            } else {
                hideLoadMore();
            }
        }
    }

    @Override
    public void openQuestionDetail(final int index, final QuestionItem item) {

        // Error-book items open the answer analysis screen. Other items open the content screen,
        // whose recorder callback writes the new recorder list back into the same QuestionItem
        // held by this list.
        if (mIsErrorBook) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("questionItem", item);
            bundle.putBoolean("hasScroller", true);
            bundle.putBoolean("isFromWrongbook", true);
            navigateTo((BaseSubFragment) AnalyizeAnswerFragment.newFragment(getActivity(), AnalyizeAnswerFragment.class, bundle));
        } else {
            EventLogger.logEvent("b_question_list", null);
            Bundle args = new Bundle();
            args.putSerializable("question", item);
            args.putString("sectionId", mSectionId);
            args.putInt("index", index);
            HomeworkContentInfoFragment fragment = (HomeworkContentInfoFragment) Fragment.instantiate(getActivity(),
                    HomeworkContentInfoFragment.class.getName(), args);
            fragment.setRecordersListener(new HomeworkContentInfoFragment.RecordersChangeListener() {

                @Override
                public void onRecordersChanged(ArrayList<UserAccount> recorders) {
                    item.recorders = recorders;
                }
            });
            navigateTo(fragment);
        }
    }

    // 是否显示上拉加载更多
    @Override
    public void onPreAction(final int requestType, final int loadType) {
        // loadType 2 (load more) shows the footer. Other loads show the full loading view, with an
        // empty message when earlier data is still on screen.
        if (loadType == 2) {
            showLoadMore();
        } else {
            if (mQuestionListInfo == null) {
                getUIFragmentHelper().getLoadingView().showLoading();
            } else {
                getUIFragmentHelper().getLoadingView().showLoading("");
            }
        }
        // Blocks onGetMore until onGet or onFail sets it back to true.
        mCanLoadMore = false;
    }

    /**
     * Hides the load-more footer. It is called before a first page replaces the list and when
     * there is nothing more to load.
     */
    public void onRefresh() {
        hideLoadMore();
    }

    @Override
    public BaseResult onProcess(int requestType, int loadType, Object... args) {
        // Runs the network fetch for loadData. The start index is a page number: 0 for a first
        // load or refresh, otherwise pageIndex + 1. For example, after page 0 of 3, the next call
        // requests page 1, and once pageIndex is 2 it returns null without fetching.
        mCanLoadMore = false;
        int requestStartIndex = 0;
        int requestCount = 10;
        String url = null;
        // 不是刷新或者第一次请求
        if (mQuestionListInfo == null || loadType == sRefreshMode) {

        } else {
            if (mQuestionListInfo.pageIndex == mQuestionListInfo.pageCount - 1) {
                // 没有更多
                return null;
            }
            requestStartIndex = mQuestionListInfo.pageIndex + 1;
        }
        // Request type 4 covers show-all and error-book lists and carries the collection,
        // difficulty and type filters. Request type 5 is the resource panel and carries the
        // publisher and book preferences, with no filters.
        if (requestType == 4) {
            if (mChooseType == 1 || mChooseType == 8) {
                url = ApiUrls.getSectionAllQuestionsUrl(LoginUserHelper.getToken(), (String) args[0], (String) args[1],
                        (String) args[2], mOutFilter, mCollectFilter, mDifficultyFilter, requestStartIndex,
                        requestCount);
            } else if (mChooseType == 2) {
                url = ApiUrls.getKnowledgeAllQuestionsUrl(LoginUserHelper.getToken(), (String) args[0], (String) args[1], mOutFilter, mCollectFilter, mDifficultyFilter, requestStartIndex,
                        requestCount);

            } else if (mChooseType == 10) {
                // loadQuestions put the knowledge id first and the issue id second, so the first
                // two arguments are swapped here to match the URL builder's order.
                url = ApiUrls.getIssueAllQuestionsUrl(LoginUserHelper.getToken(), (String) args[1], (String) args[0],
                        (String) args[2], mOutFilter, mCollectFilter, mDifficultyFilter,
                        requestStartIndex, requestCount);
            } else if (mChooseType == 100) {
                // The time and rate indices are sent as the position strings of the popup options.
                // For example, "全部" in the time list is sent as "4".
                url = ApiUrls.getWrongBookQuestionsUrl(LoginUserHelper.getToken(), mClassId,
                        mTimeIndex + "", mRateIndex + "", requestStartIndex + "", requestCount + "");
            }
        } else if (requestType == 5) {
            if (mChooseType == 1 || mChooseType == 8) {
                url = ApiUrls.getSectionQuestionsUrl(LoginUserHelper.getToken(), mPublisherValue, mRequireBookValue,
                        mTeachingAssistId, mSectionId, requestStartIndex, requestCount);
            } else if (mChooseType == 2) {
                url = ApiUrls.getKnowledgeQuestionsUrl(LoginUserHelper.getToken(), mPublisherValue, mRequireBookValue,
                        mKnownId, requestStartIndex, requestCount);
            } else if (mChooseType == 10) {
                url = ApiUrls.getIssueQuestionsUrl(LoginUserHelper.getToken(), mPublisherValue, mRequireBookValue,
                        mIssueId, mKnownId, requestStartIndex, requestCount);
            }
        }

        HomeworkDetail questionListInfo = null;
        // The error book builds its result object with a different constructor argument than the
        // other modes before the response is read into it.
        if (mIsErrorBook) {
            questionListInfo = new HomeworkDetail(6);
        } else {
            questionListInfo = new HomeworkDetail(1);
        }

        ApiRequest<HomeworkDetail> request = new ApiRequest<HomeworkDetail>();
        questionListInfo = request.get(url, questionListInfo, 0L);
        // Only an available result replaces mQuestionListInfo. After a failure, the earlier page
        // state is kept, so the next load-more asks for the same page again.
        if (questionListInfo.isAvailable()) {
            mQuestionListInfo = questionListInfo;
        }
        // onGet and onFail run after this returns.
        return questionListInfo;
    }

    @Override
    public void onGet(int requestType, int loadType, BaseResult data) {
        super.onGet(requestType, loadType, data);
        // Reaching onGet re-enables load-more for both request types, including when the result is
        // empty or holds an unknown type.
        if (requestType == 4) {
            mCanLoadMore = true;
            // 判断是否有未指定的题型
            if (((HomeworkDetail) data).hasUnknownType) {
                getUIFragmentHelper().getEmptyView()
                        .showEmpty(R.drawable.icon_empty_nodata, "存在未知题型，请更新版本！", "", "检查更新", new
                                View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ((UpdateChecker) getService("com.cyvorio.wb_update")).checkAsync(false);
                                    }
                                });
            } else {

                if (mIsErrorBook) {
                    String count;
                    // An empty or missing revise count shows as "0".
                    if (TextUtils.isEmpty(((HomeworkDetail) data).reviseStudentCount)) {
                        count = "0";
                    } else {
                        count = ((HomeworkDetail) data).reviseStudentCount;
                    }
                    mStudentCountView.setText(count);
                }
                if (((HomeworkDetail) data).questionList != null && ((HomeworkDetail) data).questionList.size() > 0) {
                    // Uses the page index stored by onProcess: page 0 replaces the list and hides
                    // the footer, later pages are appended.
                    if (mQuestionListInfo.pageIndex == 0) {
                        onRefresh();
                        setQuestionsList(((HomeworkDetail) data).questionList);
                    } else {
                        appendQuestions(((HomeworkDetail) data).questionList);
                    }
                } else {
                    // An empty page during load-more only shows a toast and keeps the existing
                    // rows. An empty first page shows the empty view, with wording specific to the
                    // error book when mChooseType is 100.
                    if (loadType == 2) {
                        onRefresh();
                        ToastUtils.postShortToast(getActivity(), "没有更多的题目");
                    } else {
                        if (mChooseType == 100) {
                            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无错题，您可尝试更换筛选项");
                        } else {
                            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无题目");
                        }
                    }
                }

            }


        } else if (requestType == 5) {
            mCanLoadMore = true;
            if (((HomeworkDetail) data).hasUnknownType) {
                // 含有未知题型
                getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "存在未知题型，请更新版本！", "", "检查更新", new
                        View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((UpdateChecker) getService("com.cyvorio.wb_update")).checkAsync(false);
                            }
                        });
            } else {
                // Same page handling as request type 4, except the recommendation block is rebuilt
                // after every response that has no unknown type, even when the page is empty.
                if (((HomeworkDetail) data).questionList != null && ((HomeworkDetail) data).questionList.size() > 0) {
                    if (mQuestionListInfo.pageIndex == 0) {
                        onRefresh();
                        setQuestionsList(((HomeworkDetail) data).questionList);
                    } else {
                        appendQuestions(((HomeworkDetail) data).questionList);
                    }
                } else {
                    // The empty-view margin is larger when recommendation rows exist: 216 versus
                    // 46.
                    if (((HomeworkDetail) data).recommendInfo != null && ((HomeworkDetail) data).recommendInfo.subtypes.size() > 0) {
                        getUIFragmentHelper().getEmptyView().setEmptyMargin(216);
                    } else {
                        getUIFragmentHelper().getEmptyView().setEmptyMargin(46);
                    }
                    if (loadType == 2) {
                        onRefresh();
                        ToastUtils.postShortToast(getActivity(), "没有更多的题目");
                    } else {
                        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_empty_nodata, "暂无题目");
                    }
                }
                // 显示推荐题包
                showRecommend((HomeworkDetail) data);
            }
        }

    }

    private void showRecommend(HomeworkDetail data) {
        // The count comes from the launch argument when one was given; otherwise it is the
        // totalCount from the response.
        if (TextUtils.isEmpty(mTotalQuestionNumber)) {
            mQuestionsCountView.setText(String.valueOf(data.totalCount));
        } else {
            mQuestionsCountView.setText(mTotalQuestionNumber);
        }

        // Without recommendations, only the best-questions title stays visible. That title also
        // opens the show-all screen through mFilterClickListener.
        if (data.recommendInfo != null && data.recommendInfo.subtypes.size() > 0) {
            mRecommendTitleView.setVisibility(View.VISIBLE);
            mRecommendDividerView.setVisibility(View.VISIBLE);
            mRecommendContentView.setVisibility(View.VISIBLE);
            mBestQuestionsTitle.setVisibility(View.VISIBLE);

            // Old rows are removed first so that repeated loads, such as load-more pages, do not
            // stack duplicate recommendation rows.
            mRecommendTypesLayout.removeAllViews();
            final HomeworkDetail finalData = data;
            final List<HomeworkDetail.QuestionSubtype> questionSubtypeItems = data.recommendInfo.subtypes;
            for (int i = 0; i < questionSubtypeItems.size(); i++) {
                final HomeworkDetail.QuestionSubtype questionSubtypeItem = questionSubtypeItems.get(i);
                RelativeLayout recommendPackageItemView = (RelativeLayout) View.inflate(getActivity(), R.layout
                        .layout_recommend_subtype_item, null);

                TextView subtypeShowname = (TextView) recommendPackageItemView.findViewById(R.id.subtype_showname);
                TextView subtypeTeacherInfo = (TextView) recommendPackageItemView.findViewById(R.id.subtype_teacher_info);
                TextView subtypeQuestionInfo = (TextView) recommendPackageItemView.findViewById(R.id.subtype_question_info);
                subtypeShowname.setText(questionSubtypeItem.showName);
                // The source line falls back to the fixed official label when both names are
                // empty. Otherwise it shows whichever name exists, or both separated by a space.
                if (TextUtils.isEmpty(data.recommendInfo.teacherName) && TextUtils.isEmpty(data.recommendInfo.schoolName)) {
                    subtypeTeacherInfo.setText("示例应用官方推荐");
                } else if (TextUtils.isEmpty(data.recommendInfo.teacherName)) {
                    subtypeTeacherInfo.setText(data.recommendInfo.schoolName);
                } else if (TextUtils.isEmpty(data.recommendInfo.schoolName)) {
                    subtypeTeacherInfo.setText(data.recommendInfo.teacherName);
                } else {
                    subtypeTeacherInfo.setText(data.recommendInfo.teacherName + " " + data.recommendInfo.schoolName);
                }


                // The reference count is appended only when it is non-empty and not "0". For
                // example, 12 questions with "35" gives "共12题 35人参考".
                if (TextUtils.isEmpty(data.recommendInfo.referenceCount) || data.recommendInfo.referenceCount.equals("0")) {
                    subtypeQuestionInfo.setText("共" + questionSubtypeItem.questionCount + "题");
                } else {
                    subtypeQuestionInfo.setText("共" + questionSubtypeItem.questionCount + "题" + " " + data.recommendInfo.referenceCount + "人参考");
                }
                recommendPackageItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("b_questionlist_package", null);
                        QuestionGroup groupItem = new QuestionGroup();
                        groupItem.groupId = finalData.recommendInfo.packageId;
                        groupItem.groupName = finalData.recommendInfo.packageName;
                        // The package count is parsed and turned back into a string, which
                        // normalizes it (for example "012" becomes "12"). Each row opens the same
                        // package, filtered by its own subtype id.
                        groupItem.questionCount = String.valueOf(Integer.parseInt(finalData.recommendInfo.questionCount));
                        Bundle args = new Bundle();
                        args.putSerializable("groupItem", groupItem);
                        args.putInt("type_id", questionSubtypeItem.typeId);
                        PackageWebListFragment fragment = (PackageWebListFragment) PackageWebListFragment.newFragment
                                (getActivity(), PackageWebListFragment.class, args);
                        navigateTo(fragment);

                    }
                });

                mRecommendTypesLayout.addView(recommendPackageItemView);
            }

        } else {
            // 只显示资料标题
            mBestQuestionsTitle.setVisibility(View.VISIBLE);
            mRecommendTitleView.setVisibility(View.GONE);
            mRecommendDividerView.setVisibility(View.GONE);
            mRecommendContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(int REQ_TYPE, int loadType, BaseResult result) {
        // Re-enables load-more so the user can retry.
        mCanLoadMore = true;
        // With nothing loaded yet, a full-screen state is shown: no network, or the error-manager
        // hint for the result's code. Once data exists, failure handling is left to the base
        // class.
        if (mQuestionListInfo == null) {
            if (REQ_TYPE == 5) {
                // For request type 5, the empty-view margin is reset to 0 before the no-network or
                // error state is shown.
                getUIFragmentHelper().getEmptyView().setEmptyMargin(0);
            }
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getEmptyView().showNoNetwork();
            } else {
                String tips = ErrorManager.getInstance().getErrorHint(result.getErrorCode(), "获取题目失败");
                getUIFragmentHelper().getEmptyView().showError(tips);
                getUIFragmentHelper().getLoadingView().setVisibility(View.GONE);
            }
        } else {
            super.onFail(REQ_TYPE, loadType, result);
        }
    }


    //  获取试卷数据之后调用
    @Override
    public void setQuestionsList(List<QuestionItem> questionItems) {
        super.setQuestionsList(questionItems);

        // For a non-empty first page, the helper's dialog is shown after 200 ms through
        // HandlerUtils rather than directly from this call.
        if (questionItems.size() > 0) {
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance(getActivity()).show((DialogInterface.OnDismissListener) null);
                }
            }, 200L);
        }
    }

    // Listeners
    private BorderScrollView.OnBorderListener mBorderListener = new BorderScrollView.OnBorderListener() {

        @Override
        public void onReachTop() {
        }

        @Override
        public void onReachBottom() {
            // Reaching the scroller's bottom is the load-more trigger for the resource panel;
            // onGetMore applies the paging and in-flight checks.
            onGetMore();
        }
    };

    //  筛选条件按钮的点击事件
    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
                case R.id.assign_question_type:
                    // mChooseType 100 turns the type button into the error-rate filter and the
                    // difficulty button into the time filter, matching the titles set in
                    // onViewCreatedImpl.
                    if (mChooseType == 100) {
                        showRateFilter(v);
                    } else {
                        EventLogger.logEvent("b_question_list_filter_by_type", null);
                        showTypeFilter(v);
                    }
                    break;
                case R.id.assign_difficulty_question:
                    if (mChooseType == 100) {
                        showTimeFilter(v);
                    } else {
                        EventLogger.logEvent("b_question_list_filter_by_diff", null);
                        showDifficultyFilter(v);
                    }
                    break;
                case R.id.assign_collect_question:
                    // 显示收藏筛选菜单
                    EventLogger.logEvent("b_question_list_filter_by_isassign", null);
                    showCollectFilter(v);
                    break;
                case R.id.student_revise_layout:
                    EventLogger.logEvent("b_wrongbook_open_revise", null);
                    openReviseFragment();
                    break;
                case R.id.best_questions_title:
                    EventLogger.logEvent("b_questionlist_all_question", null);
                    openAllQuestions();
                    break;
            }
        }
    };


    private UpdateListener mUpdateListener = new UpdateListener() {
        @Override
        public void onUpdateAvailable(boolean hasUpdate, AppVersionInfo version) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onUpdateStatus(boolean updateAvailable, final int statusCode) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Status 1 is reported as already up to date and 2 as a failed check. Other
                    // codes show nothing.
                    if (statusCode == 1) {
                        ToastUtils.postShortToast(getActivity(), "当前已是最新版本");
                    } else if (statusCode == 2) {
                        ToastUtils.postShortToast(getActivity(), "检测失败");
                    }
                }
            });
        }
    };

    private QuestionChangeListener mBasketListener = new QuestionChangeListener() {

        @Override
        public void onQuestionsAdded(List<QuestionItem> items) {
            if (items != null && items.size() != 0) {
                for (int i = 0; i < items.size(); i++) {
                    QuestionItem item = items.get(i);
                    // Highlight state 1 marks items now in the basket; onQuestionsRemoved resets
                    // them with 0.
                    highlightQuestion(item.questionId, 1);
                }
            }
        }

        @Override
        public void onQuestionsRemoved(List<QuestionItem> items) {
            if (items != null) {
                // 修改颜色
                for (int i = 0; i < items.size(); i++) {
                    QuestionItem item = items.get(i);
                    highlightQuestion(item.questionId, 0);
                }
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // The version guard protects the onPause and onResume calls on the web list, which need
        // API level 11 or higher.
        if (mQuestionListView != null && Build.VERSION.SDK_INT >= 11) {
            mQuestionListView.onPause();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (mQuestionListView != null && Build.VERSION.SDK_INT >= 11) {
            mQuestionListView.onResume();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (mQuestionListView != null) {
            mQuestionListView.destroy();
        }
        // Unregisters the basket listener added in onCreateImpl and drops the reference. Clearing
        // the cached list and nulling mQuestionListInfo means any later onProcess starts again at
        // page 0.
        if (questionBox != null) {
            questionBox.getListenerGroup().removeQuestionListener(mBasketListener);
            questionBox = null;
        }
        if (mQuestionListInfo != null) {
            if (mQuestionListInfo.questionList != null) {
                mQuestionListInfo.questionList.clear();
            }
            mQuestionListInfo = null;
        }
    }

    @Override
    public void onPageFinish() {
        super.onPageFinish();
    }

    @Override
    public void onLoadMoreFinish() {
        super.onLoadMoreFinish();
        // After load-more finishes, the footer is hidden through onRefresh.
        onRefresh();
    }
}
