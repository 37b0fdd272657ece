/*
 * Shows one page of sub-sections under a chosen section, either knowledge points (knowledgeType 2)
 * or question types (knowledgeType 10). The arguments supply the section and its type, and
 * onViewCreatedImpl fills the header and starts loadData. The request is described twice with the
 * same URL: once for the cache in getCacheRequest and once for the network in onProcess. Results
 * arrive in onGetCache and onGet, which store sectionInfo and pass its sections to BaseSectionView
 * through refreshSections. The parent pager fragment can switch the section later through
 * setCurrentSection, and tapping the header opens HomeworkWebListFragment for the current section.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.DataRequest;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.widgets.BaseSectionView;

public class AssignKnowledgeSectionFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private String sectionId;
    private String sectionName;
    /**
     * Becomes true only after the first non-empty network result in onGet. It switches onPreAction
     * from showing the loading view to hiding it, and it makes refreshSections bind at once
     * instead of after a delay.
     */
    private boolean dataLoaded;
    private TextView titleView;
    private TextView countView;
    private View moreLayout;
    private BaseSectionView sectionView;

    private SectionInfo sectionInfo;
    private SectionInfo.SectionItem currentSection;
    /**
     * The value 2 selects the knowledge-point URL and 10 the issue-list URL; any other value
     * leaves the request URL empty.
     */
    private int knowledgeType;

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        setTitleBarVisible(false);
        Bundle bundle = getArguments();
        if(bundle != null){
            sectionId = bundle.getString("section_id");
            sectionName = bundle.getString("section_name");
            // May be null; until a result arrives, refreshSections and the header click see
            // whatever the caller passed.
            sectionInfo = (SectionInfo) bundle.getSerializable("section_info");
            currentSection = (SectionInfo.SectionItem) bundle.getSerializable("current_section");
            knowledgeType = bundle.getInt("knowledgeType");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_assign_showknowledge_sections, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.tv_chapter_name);
        countView = (TextView) view.findViewById(R.id.sectionlist_item_count);
        moreLayout = view.findViewById(R.id.section_list_more_layout);

        titleView.setText(sectionName);
        // currentSection is dereferenced here, so the arguments must carry it. The count shown is
        // the item's own count until refreshSections replaces it with sectionInfo.totalCount.
        countView.setText(currentSection.count + "");
        sectionView = (BaseSectionView) view.findViewById(R.id.base_sectionlist_fragment);
        sectionView.setSectionType(getArguments().getInt("knowledgeType"));
        sectionView.setParentId(currentSection.id);
        moreLayout.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);

        // Type 0 is the only type onProcess handles, and sectionId becomes params[0], the id
        // placed in the request URL.
        loadData(0, 1, sectionId);
    }

    /**
     * Called by the parent pager fragment when the user picks another section. The views must
     * already exist, and a null item is ignored, so the page keeps its current data.
     */
    public void setCurrentSection(SectionInfo.SectionItem item){
        if(item != null){
            currentSection = item;
            titleView.setText(currentSection.name);
            countView.setText(currentSection.count + "");
            sectionView.setParentId(currentSection.id);
            // Reloads by the new item's id rather than the original sectionId, so the later cache
            // and network results belong to the newly picked section.
            loadData(0, 1, currentSection.id);
        }
    }

    private void refreshSections() {
        if (sectionInfo != null) {
            // Before the first network result, for example when cached data arrives, binding is
            // posted 200 ms later instead of being done at once. onGet sets dataLoaded only after
            // calling this method, so the first network result also takes the delayed path.
            if(dataLoaded) {
                sectionView.bindSections(this, sectionInfo.sections);
            }else {
                HandlerUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the sectionInfo field when the runnable runs, so a result stored
                        // within those 200 ms is the one that gets bound.
                        sectionView.bindSections(AssignKnowledgeSectionFragment.this, sectionInfo.sections);
                    }
                }, 200);
            }
            countView.setText(sectionInfo.totalCount + "");
        }


    }

    // 更新加载界面
    @Override
    public void onPreAction(int type, int status) {
        // The loading view stays up for every request until a non-empty network result has been
        // stored once.
        if (!dataLoaded) {
            getUIFragmentHelper().getLoadingView().showLoading();
        } else {
            getUIFragmentHelper().getLoadingView().hide();
        }

    }

    // 请求数据
    @Override
    public BaseResult onProcess(int type, int flag, Object... params) {
        super.onProcess(type, flag, params);
        switch (type) {
            case 0:
                String url = "";
                if(knowledgeType == 2){
                    url = ApiUrls.getCenterKnowledgeUrl(LoginUserHelper.getToken(), (String) params[0]);
                }else if(knowledgeType == 10){
                    url = ApiUrls.getIssueListUrl(LoginUserHelper.getToken(), (String) params[0]);
                }
                ApiRequest request = new ApiRequest();
                BaseResult result = request.get(url, new SectionInfo(), -1);
                return result;

        }
        // Any type other than 0 yields null, which onGet handles in its else branch by showing the
        // empty view.
        return null;
    }

    @Override
    public void onGet(int type, int flag, BaseResult result) {
        super.onGet(type, flag, result);
        showContent();
        if (result != null && result.isAvailable()) {
            // An available result with no sections shows the empty view and is not stored, so
            // dataLoaded stays false and the next request shows the loading view again.
            if (((SectionInfo) result).sections.size() == 0) {
                getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
            } else {
                sectionInfo = (SectionInfo) result;
                refreshSections();
                dataLoaded = true;
            }
        }else{
            getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
        }
    }

    @Override
    public DataRequest getCacheRequest(int type, int flag, Object... params) {
        // Builds exactly the URL that onProcess fetches, so cached and fresh data describe the
        // same section list.
        String url = "";
        if(knowledgeType == 2){
            url = ApiUrls.getCenterKnowledgeUrl(LoginUserHelper.getToken(), (String) params[0]);
        }else if(knowledgeType == 10){
            url = ApiUrls.getIssueListUrl(LoginUserHelper.getToken(), (String) params[0]);
        }
        return new DataRequest(url, new SectionInfo());
    }

    @Override
    public void onRequestFinished(int type, int flag, BaseResult result) {
        super.onRequestFinished(type, flag, result);
    }

    @Override
    public void onGetCache(int type, int flag, BaseResult result) {
        super.onGetCache(type, flag, result);
        // A missing or unavailable cached result changes nothing here, and dataLoaded is never set
        // from cache.
        if(result!=null&&result.isAvailable()){
            if(((SectionInfo) result).sections.size() == 0){
                getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
            }else {
                sectionInfo = (SectionInfo) result;
                refreshSections();
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.section_list_more_layout:
                case R.id.tv_chapter_name:
                    Bundle args = new Bundle();
                    args.putInt("mChooseType", 2);
                    // totalCount comes from the last stored sectionInfo, so sectionInfo must be
                    // non-null whenever the header is tapped.
                    args.putString("knownId", currentSection.id);
                    args.putString("total_question_number", String.valueOf(sectionInfo.totalCount));
                    // The logged event name depends on which list this page shows.
                    if (knowledgeType == 2) {
                        EventLogger.logEvent("b_knowledge_level1", null);
                    } else if (knowledgeType == 10) {
                        EventLogger.logEvent("b_questiontype_level1", null);
                    }
                    args.putString("title", currentSection.name);
                    HomeworkWebListFragment fragment = (HomeworkWebListFragment) Fragment.instantiate(getActivity(), HomeworkWebListFragment.class.getName(), args);
                    navigateTo(fragment);
                    break;
            }
        }
    };
}
