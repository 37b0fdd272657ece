/*
 * Hosts a ViewPager of AssignKnowledgeSectionFragment pages for one section. The knowledge page
 * (knowledgeType 2) is always added; the question-type page (knowledgeType 10) and its tab row
 * appear only when showType is not 0. The title bar shows the current section's name with an icon,
 * and tapping it opens a drop-down of sectionInfo's sections. Picking a section pushes it into
 * every page through setCurrentSection. Tabs and pager stay in step through selectedTab, which
 * updateTabState sets on each page change, and the BasketView bound in onViewCreatedImpl has its
 * listeners unregistered in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.widgets.BasketView;

import java.util.ArrayList;
import java.util.List;

public class AssignKnowledgeTypeFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private View knowledgeTab;
    private View questionTypeTab;
    private ViewPager pager;
    private View knowledgeTypeLayout;
    private SimplePagerAdapter<BaseUIFragment> pagerAdapter;

    private SectionInfo sectionInfo;
    private SectionInfo.SectionItem currentSection;
    private PopupWindow popupWindow;
    /**
     * A value of 0 means a single knowledge page with the tab row hidden; any other value adds the
     * question-type page.
     */
    private int showType = 0;

    @Override
    public void onCreateImpl(Bundle args) {
        super.onCreateImpl(args);
        setTitleBarVisible(true);
        // The arguments are read with no null check, so callers must always supply them.
        showType = getArguments().getInt("showType");
        sectionInfo = (SectionInfo) getArguments().getSerializable("section_info");
        currentSection = (SectionInfo.SectionItem) getArguments().getSerializable("current_section");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The title is set before inflating, so the section name shows with the closed-state icon
        // from the start; with no current section the title is left unchanged.
        if (currentSection != null) {
            showTip(R.drawable.icon_zone_close, currentSection.name);
        }
        return View.inflate(getActivity(), R.layout.layout_assign_knowledge_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        knowledgeTab = view.findViewById(R.id.tab_knowledge);
        questionTypeTab = view.findViewById(R.id.tab_question_type);
        knowledgeTypeLayout = view.findViewById(R.id.tab_knowledge_type);
        knowledgeTab.setOnClickListener(tabClickListener);
        questionTypeTab.setOnClickListener(tabClickListener);

        basketView = (BasketView) view.findViewById(R.id.assign_questions_make);
        basketView.setFragment(this);

        pager = (ViewPager) view.findViewById(R.id.assign_knowledge_pager);
        pagerAdapter = new SimplePagerAdapter<>(getChildFragmentManager());
        List<BaseUIFragment> list = new ArrayList<>();
        // Each page gets its own Bundle with the same section arguments, differing only in
        // knowledgeType, which decides the list URL that page requests.
        Bundle args1 = new Bundle();
        args1.putString("section_id", getArguments().getString("section_id"));
        args1.putString("section_name", getArguments().getString("section_name"));
        args1.putSerializable("section_info", getArguments().getSerializable("section_info"));
        args1.putSerializable("current_section", getArguments().getSerializable("current_section"));
        args1.putInt("knowledgeType", 2);
        list.add((AssignKnowledgeSectionFragment) BaseUIFragment.newFragment(getActivity(), AssignKnowledgeSectionFragment.class, args1, BaseUIFragment.AnimType.ANIM_NONE));
        if (showType == 0) {
            // With one page the tab row is hidden, so tab 1 cannot be reached by tapping.
            knowledgeTypeLayout.setVisibility(View.GONE);
        } else {
            Bundle args2 = new Bundle();
            args2.putString("section_id", getArguments().getString("section_id"));
            args2.putString("section_name", getArguments().getString("section_name"));
            args2.putSerializable("section_info", getArguments().getSerializable("section_info"));
            args2.putSerializable("current_section", getArguments().getSerializable("current_section"));
            args2.putInt("knowledgeType", 10);
            list.add((AssignKnowledgeSectionFragment) BaseUIFragment.newFragment(getActivity(), AssignKnowledgeSectionFragment.class, args2, BaseUIFragment.AnimType.ANIM_NONE));
        }
        pagerAdapter.setItems(list);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(0);
        // Marks the first tab and sets selectedTab directly rather than waiting for a page-change
        // callback.
        updateTabState(0);
        basketView.refreshCount();
    }

    private BasketView basketView;

    private void showTip(int res, String text) {
        // The icon shows whether the section list is open (icon_zone_open) or closed
        // (icon_zone_close); tapping the title runs popupCloseListener, which opens the list.
        getUIFragmentHelper().getTitleBar().setTitleWithIcon(res, text, popupCloseListener);
    }


    private void showSectionPopup() {
        // Defaults to 0, so an empty list or a currentSection not found among the sections
        // highlights the first row. currentSection must be non-null because its id is compared
        // with each section's id.
        int selected = 0;
        List<String> list = new ArrayList<String>();
        if (sectionInfo != null && sectionInfo.sections != null && sectionInfo.sections.size() > 0) {
            selected = 0;
            for (int i = 0; i < sectionInfo.sections.size(); i++) {
                list.add(sectionInfo.sections.get(i).name);
                if (currentSection.id.equals(sectionInfo.sections.get(i).id)) {
                    selected = i;
                }
            }
        }

        popupWindow = DialogHelper2.createListPopup(getActivity(), selected, list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (sectionInfo != null && sectionInfo.sections != null) {
                    // position indexes the same sectionInfo.sections list the labels were built
                    // from, so the picked item matches the tapped row.
                    currentSection = sectionInfo.sections.get(position);
                    refreshSectionFragments();
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // While the list is shown, the icon switches to the open state. The dismiss listener set
        // next restores the closed icon however the popup closes, whether by a row tap or by the
        // other close handler.
        popupWindow.showAsDropDown(getUIFragmentHelper().getTitleBar());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showTip(R.drawable.icon_zone_close, currentSection.name);
            }
        });
        showTip(R.drawable.icon_zone_open, currentSection.name);
    }

    private void refreshSectionFragments() {
        if(pagerAdapter != null) {
            // Every page, knowledge and question-type alike, moves to the new section so both tabs
            // show the same one, and each call makes that page reload.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ((AssignKnowledgeSectionFragment) pagerAdapter.getItem(i)).setCurrentSection(currentSection);
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight and selectedTab in step whether the page changed by swipe or
            // through switchTab.
            updateTabState(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_knowledge: {
                    switchTab(0);
                }
                break;
                case R.id.tab_question_type: {
                    switchTab(1);
                }
                break;
            }
        }
    };

    private View.OnClickListener popupCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSectionPopup();
        }
    };

    /**
     * Scrolls with animation only when the index differs from selectedTab; the highlight then
     * updates through onPageSelected, not here.
     */
    private void switchTab(int index) {
        if (index != selectedTab) {
            pager.setCurrentItem(index, true);
        }
    }

    /**
     * Starts at -1, so no tab counts as selected until updateTabState first runs.
     */
    private int selectedTab = -1;

    /**
     * An index other than 0 or 1 still records selectedTab but leaves both highlights unchanged.
     */
    private void updateTabState(int index) {
        selectedTab = index;
        switch (index) {
            case 0: {
                knowledgeTab.setSelected(true);
                questionTypeTab.setSelected(false);
            }
            break;
            case 1: {
                knowledgeTab.setSelected(false);
                questionTypeTab.setSelected(true);
            }
            break;
        }
    }

    // 释放时注销题篮的监听
    @Override
    public void onDestroyImpl(){
        super.onDestroyImpl();
        // basketView is assigned in onViewCreatedImpl, so this relies on the view having been
        // created.
        basketView.unregisterListeners();
    }

}
