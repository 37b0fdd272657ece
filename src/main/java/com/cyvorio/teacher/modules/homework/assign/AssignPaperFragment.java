/*
 * Shows a paged list of exam papers for one paper group, narrowed by type, year, area and grade
 * drop-down filters and, for source type 1, by a famous-school toggle in the title bar. View
 * creation schedules task 2, which fetches the filter options; its cached or network result
 * restores the saved choices and starts task 3 for page 0 of the papers. Task 3 responses with
 * disposition 1 replace the list, and later pages arrive with disposition 2 when the last row
 * scrolls into view. Picking a filter or flipping the toggle saves the choice to preferences,
 * resets pageIndex and noMoreData, and reloads page 0. Tapping a paper with questions opens its
 * question list in another fragment.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.ArrayListAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.FilterData;
import com.cyvorio.teacher.base.bean.PaperGroup;
import com.cyvorio.teacher.base.bean.PaperListResult;
import com.cyvorio.teacher.base.bean.QuestionGroup;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.common.ToastUtils;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.FlowLayout;
import com.cyvorio.teacher.widgets.LoadMoreListView;
import com.cyvorio.teacher.widgets.pulltorefresh.PullToRefreshBase;

import java.util.List;

public class AssignPaperFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Group passed in the "paperGroupItem" argument; its type sets sourceType and its title
     * becomes the page title.
     */
    private PaperGroup.PaperGroupItem paperGroupItem;

    private LoadMoreListView listView;
    private PaperListAdapter paperAdapter;

    private BasketView basketView;

    private View typeFilterZone;
    private View yearFilterZone;
    private View gradeFilterZone;
    private View areaFilterZone;

    private TextView typeTitle;
    private TextView yearTitle;
    private TextView areaTitle;
    private TextView gradeTitle;

    /**
     * Filter options from task 2; while it is null, selectFilter does nothing and every popup
     * shows its "no options" toast.
     */
    private FilterData filterData;
    /**
     * Current choice for each filter; null or an id of "0" means no filtering, and loadPapers
     * sends "0" for a null choice.
     */
    private FilterData.FilterOption yearItem;
    private FilterData.FilterOption typeItem;
    private FilterData.FilterOption cityItem;
    private FilterData.FilterOption gradeItem;
    /**
     * Paper list shown so far; pages after the first are appended to its papers, so its size
     * counts every paper loaded.
     */
    private PaperListResult paperListData;

    /**
     * Only one filter popup is kept, so opening a new one first closes the one still showing.
     */
    private PopupWindow popupWindow;

    /**
     * Zero-based page number sent with the next "load more" request; onGet advances it after each
     * paper response.
     */
    private int pageIndex = 0;

    /**
     * Set once the loaded count shows the last page has arrived, so onLastItemVisible stops asking
     * for more.
     */
    private boolean noMoreData = false;

    /**
     * Counts paper responses handled by onGet; showFilteredHint only toasts while it is exactly 1.
     */
    private int requestCount = 0;

    private int sourceType = 1;//默认推荐试卷

    private int famousFlag = 0;//默认不是名校试卷

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        paperGroupItem = (PaperGroup.PaperGroupItem) getArguments().getSerializable("paperGroupItem");
        if (paperGroupItem != null) {
            // The group type string must parse as an integer; 1 enables the famous-school toggle
            // and 2 hides the grade filter.
            sourceType = Integer.parseInt(paperGroupItem.type);//试卷类型，推荐 与其他
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_assign_paper, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // paperGroupItem is only null-checked in onCreateImpl, so a group must be passed in for
        // the title to be set here.
        getUIFragmentHelper().getTitleBarView().setTitle(paperGroupItem.title);

        getUIFragmentHelper().getEmptyStateView().setEmptyMargin(ActivityUtil.dip2px(41.0F));
        if (sourceType == 1) {
            // The toggle flips famousFlag between 0 and 1, swaps the icon to match, saves it under
            // a key shared by all source types, and reloads from page 0 with the new flag.
            getUIFragmentHelper().getTitleBarView().setRightText("仅名校", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("b_paper_famous_school",null);
                    Drawable frontDrawable = getResources().getDrawable(R.drawable.icon_paper_famous_unselected);
                    if (famousFlag == 0) {
                        famousFlag = 1;
                        frontDrawable = getResources().getDrawable(R.drawable.icon_paper_famous_selected);
                    } else {
                        famousFlag = 0;
                    }
                    PreferenceUtils.putInt("prefs_paper_isfamous", famousFlag);
                    frontDrawable.setBounds(0, 0, frontDrawable.getMinimumWidth(), frontDrawable.getMinimumHeight());
                    getUIFragmentHelper().getTitleBarView().setRightTextDrawable(frontDrawable, 10);
                    pageIndex = 0;
                    noMoreData = false;
                    loadPapers(1, "0");
                }
            });
        }
        basketView = (BasketView) view.findViewById(R.id.assign_questions_make);
        basketView.setFragment(this);
        // Restores the saved famous flag; for source types other than 1 it is forced back to 0 so
        // the toggle never filters a list that has no toggle.
        famousFlag = PreferenceUtils.getInt("prefs_paper_isfamous", 0);//默认不是名校试卷
        if (sourceType == 1) {
            int id = famousFlag == 1 ? R.drawable.icon_paper_famous_selected : R.drawable.icon_paper_famous_unselected;
            Drawable frontDrawable = getResources().getDrawable(id);
            frontDrawable.setBounds(0, 0, frontDrawable.getMinimumWidth(), frontDrawable.getMinimumHeight());
            getUIFragmentHelper().getTitleBarView().setRightTextDrawable(frontDrawable, 10);
        } else {
            famousFlag = 0;
        }

        listView = (LoadMoreListView) view.findViewById(R.id.assign_paper_list);
        paperAdapter = new PaperListAdapter(getActivity());
        // Blank footer row below the papers; its position lies past the paper list, which matters
        // in the item click handler.
        listView.addFooterView(View.inflate(getActivity(),
                R.layout.layout_basket_footer_empty, null));
        listView.setAdapter(paperAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLastItemVisibleListener(refreshListener);

        // The filter-options request starts 200 ms after layout instead of at once; task 2 with
        // disposition 2 leads, through onGetCache or onGet, to the first paper request.
        HandlerUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(2, 2);
            }
        }, 200L);

        typeFilterZone = view.findViewById(R.id.assign_paper_question_type);
        yearFilterZone = view.findViewById(R.id.assign_paper_time);
        typeTitle = (TextView) view.findViewById(R.id.assign_paper_type_title);
        yearTitle = (TextView) view.findViewById(R.id.assign_paper_time_title);

        areaFilterZone = view.findViewById(R.id.assign_paper_question_zone);
        gradeFilterZone = view.findViewById(R.id.assign_paper_grade);
        areaTitle = (TextView) view.findViewById(R.id.assign_paper_zone_title);
        gradeTitle = (TextView) view.findViewById(R.id.assign_paper_grade_title);

        typeFilterZone.setOnClickListener(filterClickListener);
        yearFilterZone.setOnClickListener(filterClickListener);
        areaFilterZone.setOnClickListener(filterClickListener);
        gradeFilterZone.setOnClickListener(filterClickListener);
        // Source type 2 has no grade filter, so its tab and divider are hidden and gradeItem stays
        // whatever the filter data gives.
        if (sourceType == 2) {
            gradeFilterZone.setVisibility(View.GONE);
            view.findViewById(R.id.grade_divider).setVisibility(View.GONE);
        }
    }

    /**
     * Each tab shows the chosen option's name, or its placeholder label when nothing or the "0"
     * option is chosen.
     */
    private void updateFilterTitles() {
        if (yearItem != null && !yearItem.id.equals("0")) {//0是全部，不过滤
            yearTitle.setText(yearItem.name);
        } else {
            yearTitle.setText("年份");
        }
        if (typeItem != null && !typeItem.id.equals("0")) {
            typeTitle.setText(typeItem.name);
        } else {
            typeTitle.setText("类型");
        }
        if (gradeItem != null && !gradeItem.id.equals("0")) {
            gradeTitle.setText(gradeItem.name);
        } else {
            gradeTitle.setText("年级");
        }
        if (cityItem != null && !cityItem.id.equals("0")) {
            areaTitle.setText(cityItem.name);
        } else {
            areaTitle.setText("地区");
        }
    }

    /**
     * Restores the saved filter choices, stored per source type, and falls back to the first
     * option of a list when no saved id matches. The saved city id wins over the located city
     * unless it is "0"; for example, a located city "A" with saved "0" picks "A", while a saved
     * "B" picks "B". An empty located city id always takes the saved one.
     */
    private void initSelectedFilters() {
        if (filterData != null) {
            String selectCity = filterData.locatedCity.id;
            String selectTypeId = PreferenceUtils.getString("prefs_paper_typeid" + sourceType, "0");
            String selectGradeId = PreferenceUtils.getString("prefs_paper_gradeid" + sourceType, "0");
            String selectYear = PreferenceUtils.getString("prefs_paper_year" + sourceType, "0");
            String cityID = PreferenceUtils.getString("prefs_paper_cityid" + sourceType, "0");
            if (TextUtils.isEmpty(selectCity) || !"0".equals(cityID)) {
                selectCity = cityID;
            }

            // Each list is assumed to hold at least one option, since its first entry is read
            // before the search.
            List<FilterData.FilterOption> typeList = filterData.typeList;
            typeItem = typeList.get(0);
            for (int i = 0; i < typeList.size(); i++) {
                FilterData.FilterOption option = typeList.get(i);
                if (selectTypeId.equals(option.id)) {
                    typeItem = option;
                    break;
                }
            }

            List<FilterData.FilterOption> gradeList = filterData.gradeList;
            gradeItem = gradeList.get(0);
            for (int i = 0; i < gradeList.size(); i++) {
                FilterData.FilterOption option = gradeList.get(i);
                if (selectGradeId.equals(option.id)) {
                    gradeItem = option;
                    break;
                }
            }

            List<FilterData.FilterOption> yearList = filterData.yearList;
            yearItem = yearList.get(0);
            for (int i = 0; i < yearList.size(); i++) {
                FilterData.FilterOption option = yearList.get(i);
                if (selectYear.equals(option.id)) {
                    yearItem = option;
                    break;
                }
            }

            // City options may nest sub-options, so the search also checks each entry's subOptions
            // for the chosen id.
            List<FilterData.FilterOption> cityList = filterData.cityList;
            cityItem = cityList.get(0);
            for (int i = 0; i < cityList.size(); i++) {
                FilterData.FilterOption option = cityList.get(i);
                if (selectCity.equals(option.id)) {
                    cityItem = option;
                    break;
                }
                if (option.subOptions != null && option.subOptions.size() > 0) {
                    for (int j = 0; j < option.subOptions.size(); j++) {
                        FilterData.FilterOption optionSub = option.subOptions.get(j);
                        if (selectCity.equals(optionSub.id)) {
                            cityItem = optionSub;
                            break;
                        }
                    }
                }
            }
            // Titles refresh here because the restored choices can differ from the layout's
            // default labels.
            updateFilterTitles();
        }
    }

    /**
     * View holder cached on each recycled row so getView skips the findViewById calls.
     */
    class PaperItemHolder {
        public TextView nameView;
        public FlowLayout labelLayout;
        public TextView countView;
    }

    /**
     * Adapter reading from the papers list set by setItems; getCount and getPaperItem both treat a
     * null list as empty.
     */
    private class PaperListAdapter extends ArrayListAdapter {

        private List<PaperListResult.PaperItem> papers;

        @Override
        public Object getItem(int position) {
            return getPaperItem(position);
        }

        public PaperListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return papers == null ? 0 : papers.size();
        }

        public PaperListResult.PaperItem getPaperItem(int position) {
            return papers == null ? null : papers.get(position);
        }

        @Override
        public void setItems(List items) {
            papers = items;
            notifyDataSetChanged();
        }

        /**
         * Rows have no stable ids; every row reports 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PaperItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(),
                        R.layout.layout_assign_paper_item, null);
                holder = new PaperItemHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.assign_paper_item_name);
                holder.labelLayout = (FlowLayout) convertView.findViewById(R.id.assign_paper_label);
                holder.countView = (TextView) convertView.findViewById(R.id.assign_paper_item_count);
                convertView.setTag(holder);
            } else {
                holder = (PaperItemHolder) convertView.getTag();
            }
            PaperListResult.PaperItem paperItem = getPaperItem(position);
            if (paperItem != null) {
                holder.nameView.setText(paperItem.name);
                // A paper with no questions is drawn in a different text color with its count
                // hidden; openPaper refuses to open such a paper.
                if (paperItem.questionCount == 0) {
                    holder.nameView.setTextColor(getResources().getColor(R.color.color_text_primary));
                    holder.countView.setVisibility(View.GONE);
                } else {
                    holder.nameView.setTextColor(getResources().getColor(R.color.color_text_main));
                    holder.countView.setVisibility(View.VISIBLE);
                    holder.countView.setText("共" + paperItem.questionCount + "题");
                }
                // Labels are drawn at text size 12 in the app's main color on a label background.
                holder.labelLayout.setLabels(getActivity(), paperItem.labels, 12,
                        getResources().getColor(R.color.color_main_app), R.drawable.bg_paper_item_label);
            }
            return convertView;
        }

    }

    /**
     * Opens the tapped paper. A position past the papers list, such as the footer row, makes
     * papers.get throw, and a null list gives a null item that openPaper dereferences; the catch
     * absorbs both.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            EventLogger.logEvent("b_paper_list",null);
            try {
                PaperListResult.PaperItem paperItem = paperAdapter.getPaperItem(position);
                openPaper(paperItem);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    View.OnClickListener filterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each tab logs a generic filter event and, except for grade, a second event that
            // depends on sourceType before opening its popup.
            switch (v.getId()) {
                case R.id.assign_paper_question_zone://地区
                    EventLogger.logEvent("b_paper_filter_by_area",null);
                    if (sourceType == 1) {
                        EventLogger.logEvent("b_paper_recommend_area",null);
                    } else {
                        EventLogger.logEvent("b_paper_area",null);
                    }
                    showAreaPopup(v);
                    break;
                case R.id.assign_paper_question_type://题型
                    EventLogger.logEvent("b_paper_filter_by_type",null);
                    if (sourceType == 1) {
                        EventLogger.logEvent("b_paper_recommend_type",null);
                    } else {
                        EventLogger.logEvent("b_paper_type",null);
                    }
                    showTypePopup(v);
                    break;
                case R.id.assign_paper_time://年份
                    EventLogger.logEvent("b_paper_filter_by_time",null);
                    if (sourceType == 1) {
                        EventLogger.logEvent("b_paper_recommend_year",null);
                    } else {
                        EventLogger.logEvent("b_paper_year",null);
                    }
                    showYearPopup(v);
                    break;
                case R.id.assign_paper_grade://年级
                    EventLogger.logEvent("b_paper_recommend_classpart",null);
                    showGradePopup(v);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Width comes from the minimum width and height from the intrinsic height of the arrow
     * drawable.
     */
    private void setDrawableRight(TextView view, int id) {
        Drawable drawableRight = getResources().getDrawable(id);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getIntrinsicHeight());
        view.setCompoundDrawables(null, null, drawableRight, null);
    }

    /**
     * The area popup opens only with filter data and more than one city option; while open, the
     * tab shows the app color and an up arrow, and dismissing restores both.
     */
    private void showAreaPopup(View v) {
        if (filterData != null && filterData.cityList.size() > 1) {
            areaTitle.setTextColor(getResources().getColor(R.color.color_main_app));
            setDrawableRight(areaTitle, R.drawable.icon_assign_paper_up);
            // The current choice's id is passed so the popup can mark it; cityItem is set by
            // initSelectedFilters whenever filterData is present.
            showFilterPopup(v, filterData.cityList, cityItem.id, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    areaTitle.setTextColor(getResources().getColor(R.color.color_text_main));
                    setDrawableRight(areaTitle, R.drawable.icon_assign_paper_down);
                }
            });
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无城市选项");
        }
    }

    private void showGradePopup(View v) {
        if (filterData != null && filterData.gradeList.size() > 1) {
            gradeTitle.setTextColor(getResources().getColor(R.color.color_main_app));
            setDrawableRight(gradeTitle, R.drawable.icon_assign_paper_up);
            showFilterPopup(v, filterData.gradeList, gradeItem.id, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    gradeTitle.setTextColor(getResources().getColor(R.color.color_text_main));
                    setDrawableRight(gradeTitle, R.drawable.icon_assign_paper_down);
                }
            });
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无年级选项");
        }
    }

    private void showTypePopup(View v) {
        if (filterData != null && filterData.typeList.size() > 1) {
            typeTitle.setTextColor(getResources().getColor(R.color.color_main_app));
            setDrawableRight(typeTitle, R.drawable.icon_assign_paper_up);
            showFilterPopup(v, filterData.typeList, typeItem.id, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    typeTitle.setTextColor(getResources().getColor(R.color.color_text_main));
                    setDrawableRight(typeTitle, R.drawable.icon_assign_paper_down);
                }
            });
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无类型选项");
        }
    }

    private void showYearPopup(View v) {
        if (filterData != null && filterData.yearList.size() > 1) {
            yearTitle.setTextColor(getResources().getColor(R.color.color_main_app));
            setDrawableRight(yearTitle, R.drawable.icon_assign_paper_up);
            showFilterPopup(v, filterData.yearList, yearItem.id, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    yearTitle.setTextColor(getResources().getColor(R.color.color_text_main));
                    setDrawableRight(yearTitle, R.drawable.icon_assign_paper_down);
                }
            });
        } else {
            ToastUtils.postShortToast(getActivity(), "暂无年份选项");
        }
    }

    /**
     * Builds the shared popup from the option list; choosing an option applies it and closes the
     * popup, and the other click listener just closes it.
     */
    private void showFilterPopup(View parent, List<FilterData.FilterOption> optionList, String selectedId, PopupWindow.OnDismissListener onDismissListener) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = DialogHelper2.createFilterPopup(getActivity(), selectedId,
                optionList, new DialogHelper2.FilterSelectListener() {

                    @Override
                    public void onFilterSelected(FilterData.FilterOption option) {
                        // The option's own filterType decides which choice it replaces, not the
                        // tab that opened the popup.
                        selectFilter(option, option.filterType);
                        popupWindow.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        popupWindow.showAsDropDown(parent, 0, 1);
        // The dismiss listener is attached after showing, and it restores the tab's color and
        // arrow however the popup closes.
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * filterType 1 is type, 2 year, 3 city and 4 grade; any other value changes no choice but
     * still reloads. Saved keys end with sourceType, so each source type keeps its own filters.
     */
    private void selectFilter(FilterData.FilterOption option, int type) {
        if (filterData != null) {
            if (type == 2) {
                yearItem = option;
                PreferenceUtils.putString("prefs_paper_year" + sourceType, option.id);
            } else if (type == 3) {
                cityItem = option;
                PreferenceUtils.putString("prefs_paper_cityid" + sourceType, option.id);
            } else if (type == 1) {
                typeItem = option;
                PreferenceUtils.putString("prefs_paper_typeid" + sourceType, option.id);
            } else if (type == 4) {
                gradeItem = option;
                PreferenceUtils.putString("prefs_paper_gradeid" + sourceType, option.id);
            }
            // Paging restarts so the first-page response replaces the list instead of being
            // appended to it.
            noMoreData = false;
            pageIndex = 0;
            loadPapers(1, "0");
            updateFilterTitles();
        }
    }

    /**
     * The type argument becomes the task's disposition: 1 replaces the list and 2 appends to it.
     * Parameters go in the order onProcess and getCacheRequest read them: type, city, year, grade,
     * famous flag, source type, page size "10" and page index.
     */
    private void loadPapers(int type, String pageIndex) {
        String typeID = typeItem != null ? typeItem.id : "0";
        String cityID = cityItem != null ? cityItem.id : "0";
        String yearCond = yearItem != null ? yearItem.id : "0";
        String gradeCond = gradeItem != null ? gradeItem.id : "0";
        loadData(3, type, typeID, cityID, yearCond, gradeCond, String.valueOf(famousFlag), String.valueOf(sourceType), "10", pageIndex);
    }

    /**
     * Loads the next page with disposition 2 when the last row is visible and noMoreData is still
     * false.
     */
    private PullToRefreshBase.OnLastItemVisibleListener refreshListener = new PullToRefreshBase.OnLastItemVisibleListener() {
        @Override
        public void onLastItemVisible() {
            if (!noMoreData) {
                loadPapers(2, String.valueOf(pageIndex));
            }
        }
    };

    /**
     * Toasts the area and the total count of matching papers, only for the first paper response
     * and only when a city is chosen and total is not empty.
     */
    private void showFilteredHint() {
        if (requestCount == 1 && cityItem != null && paperListData != null && !TextUtils.isEmpty(paperListData.total)) {
            ToastUtils.postShortToast(getActivity(), "已筛选" + cityItem.name + "地区" + paperListData.total + "套试卷");
        }
    }

    /**
     * Task 2 shows a full-page loading state; other tasks show a loading indicator only when
     * changeState is 1.
     */
    @Override
    public void onPreAction(int taskId, int changeState) {
        if (taskId == 2) {
            getUIFragmentHelper().getLoadingStateView().showPageLoading();
        } else if (changeState == 1) {
            getUIFragmentHelper().getLoadingStateView().showLoading();
        }
    }

    /**
     * Runs the HTTP GET for a task; both URLs carry the login token and the source type, and task
     * 3 maps params[0] to params[7] straight into the paper URL. Any other task id returns null.
     */
    @Override
    public BaseResult onProcess(int taskId, int disposition, Object... params) {
        super.onProcess(taskId, disposition, params);
        BaseResult result = null;
        if (taskId == 2) {
            String url = ApiUrls.getPaperAdvanceFilterUrl(LoginUserHelper.getToken(),String.valueOf(sourceType));
            result = (FilterData) (new ApiRequest<FilterData>().get(url, new FilterData(), -1L));
        } else if (taskId == 3) {
            String url = ApiUrls.getPaperAdvanceUrl(LoginUserHelper.getToken(), (String) params[0],
                    (String) params[1], (String) params[2], (String) params[3], (String) params[4], (String) params[5], (String) params[6], (String) params[7]);
            result = (PaperListResult) (new ApiRequest<PaperListResult>().get(url, new PaperListResult(), -1L));
        }
        return result;
    }

    /**
     * A cached filter result applies the saved choices and starts page 0 just as a network result
     * does; a cached paper list is only stored and hinted while pageIndex is still 0.
     */
    @Override
    public void onGetCache(int taskId, int disposition, BaseResult result) {
        super.onGetCache(taskId, disposition, result);
        if (taskId == 2) {
            filterData = (FilterData) result;
            initSelectedFilters();
            loadPapers(1, "0");
        } else if (taskId == 3 && pageIndex == 0) {
            paperListData = (PaperListResult) result;
            showFilteredHint();
        }
    }

    /**
     * Builds the same URL as onProcess for each task, so the cache lookup and the network request
     * use one address.
     */
    @Override
    public DataRequest getCacheRequest(int taskId, int disposition, Object... params) {
        DataRequest loader = null;
        if (taskId == 2) {
            String url = ApiUrls.getPaperAdvanceFilterUrl(LoginUserHelper.getToken(),String.valueOf(sourceType));
            loader = new DataRequest(url, new FilterData());
        } else if (taskId == 3) {
            String url = ApiUrls.getPaperAdvanceUrl(LoginUserHelper.getToken(), (String) params[0], (String) params[1],
                    (String) params[2], (String) params[3], (String) params[4], (String) params[5], (String) params[6], (String) params[7]);
            loader = new DataRequest(url, new PaperListResult());
        }
        return loader;
    }

    @Override
    public void onGet(int taskId, int disposition, BaseResult result) {
        super.onGet(taskId, disposition, result);
        if (taskId == 2) {
            filterData = (FilterData) result;
            initSelectedFilters();
            loadPapers(1, "0");
        } else if (taskId == 3) {
            // Counted before paging so showFilteredHint below sees 1 on the first paper response.
            requestCount++;
            if (disposition == 1) {
                pageIndex = 0;
                noMoreData = false;
                paperListData = (PaperListResult) result;
                // A full first page of 10 papers suggests more may follow, so the loading footer
                // is shown; a shorter page hides it.
                if (paperListData.papers.size() == Integer.parseInt("10")) {
                    listView.setLoadingFootVisible(true);
                } else {
                    listView.setLoadingFootVisible(false);
                }
                // Scrolls back to the top because a disposition 1 response replaces the whole
                // list.
                listView.smoothScrollToPosition(0);
                paperAdapter.setItems(((PaperListResult) result).papers);
            } else {
                // Appended pages are added both to paperListData, whose size drives the
                // end-of-list check below, and to the adapter.
                paperListData.papers.addAll(((PaperListResult) result).papers);
                paperAdapter.addItems(((PaperListResult) result).papers);
                paperAdapter.notifyDataSetChanged();
            }
            // pageIndex is advanced only after the first-page check above, so from here on it
            // holds the index of the next page to request.
            pageIndex++;
            // More pages remain only when the loaded count is a multiple of 10 and below total.
            // With total "23": 10 then 20 keep loading, and adding 3 gives 23, which is not a
            // multiple of 10, so noMoreData is set. total must parse as an integer.
            if (paperListData.papers.size() % Integer.parseInt("10") == 0 && paperListData.papers.size() != Integer.parseInt(paperListData.total)) {
                listView.setMakeWorkViewVisible(false);
            } else {
                noMoreData = true;
                listView.setMakeWorkViewVisible(true);
            }
            // The empty state shows only when no paper is loaded at all.
            if (paperAdapter.getCount() == 0) {
                getUIFragmentHelper().getEmptyStateView().showEmpty("暂无试卷");
            }
            showFilteredHint();
        }
    }

    @Override
    public void onRequestFinished(int taskId, int disposition, BaseResult result) {
        // Loading hides for every task, but the base class's finishing step for paper requests
        // runs only while pageIndex is still 0, before onGet has counted a page.
        hideLoading();
        if (taskId == 3) {
            if (pageIndex == 0) {
                super.onRequestFinished(taskId, disposition, result);
            }
        } else if (taskId == 2) {
            super.onRequestFinished(taskId, disposition, result);
        }

    }

    /**
     * 打开试卷题目列表包
     */
    private void openPaper(PaperListResult.PaperItem paperItem) {
        //试卷
        if (paperItem.questionCount == 0) {
            // Papers without questions only toast, which matches the greyed rows drawn in getView.
            ToastUtils.postShortToast(getActivity(), "暂无题目");
        } else {
            Bundle bundle = new Bundle();
            QuestionGroup question = new QuestionGroup();
            question.groupId = paperItem.id;
            question.groupName = paperItem.name;
            // Group type 3 marks the group as a paper for the question list fragment, which
            // receives it under the "groupItem" key.
            question.groupType = 3;//试卷类型
            bundle.putSerializable("groupItem", question);
            navigateTo((PackageWebListFragment) Fragment.instantiate(getActivity(),
                    PackageWebListFragment.class.getName(), bundle));
        }
    }

}
