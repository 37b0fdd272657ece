/*
 * Shows the subsections of one chapter, lets the user switch chapter from a popup under the title
 * bar, and opens the question list for the current chapter. onCreateImpl takes the chapter id, the
 * full chapter list and the current chapter from the arguments written by
 * AssignShowChaptersFragment. selectCurrentSection then binds the matching chapter's subSections
 * without a request. currentSection is the shared state: the popup changes it,
 * refreshCurrentSection and the title show it, and the more click listener sends its id, name and
 * count onward. The basket view is tied to this fragment when the view is built and unregistered
 * when the view is destroyed.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.SectionInfo;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.modules.common.DialogHelper2;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.HomeworkWebListFragment;
import com.cyvorio.teacher.widgets.BaseSectionView;
import com.cyvorio.teacher.widgets.BasketView;

import java.util.ArrayList;
import java.util.List;

public class AssignShowSectionsFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    private BaseSectionView sectionListView;
    private TextView chapterNameView;
    private TextView questionCountView;
    private BasketView basketView;
    private View moreLayout;
    private String sectionId;
    private String sectionName;
    private PopupWindow popupWindow;
    /**
     * Full chapter list from the arguments, or the response later set by onGet or onGetCache; the
     * popup's positions index its sections.
     */
    private SectionInfo sectionInfo;
    /**
     * Chapter now shown; starts as the tapped chapter and changes only through the popup.
     */
    private SectionInfo.SectionItem currentSection;
    /**
     * Argument type; 8 makes the more click log an event, and the chapter screen passes 1.
     */
    private int type;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {

        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        Bundle args = this.getArguments();
        if (args != null) {
            this.sectionId = args.getString("section_id");
            this.sectionName = args.getString("section_name");
            this.type = args.getInt("type");
            this.sectionInfo = (SectionInfo)args.getSerializable("section_info");
            this.currentSection = (SectionInfo.SectionItem)args.getSerializable("current_section");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The title shows the chapter name with the closed icon and opens the popup on tap through
        // popupToggleListener.
        this.showTip(R.drawable.icon_zone_close, this.getArguments().getString("title"));
        View view = View.inflate(this.getActivity(), R.layout.layout_assign_showsections, (ViewGroup)null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        this.chapterNameView = (TextView)view.findViewById(R.id.tv_chapter_name);
        this.questionCountView = (TextView)view.findViewById(R.id.sectionlist_item_count);
        this.moreLayout = view.findViewById(R.id.section_list_more_layout);
        this.chapterNameView.setText(this.sectionName);
        // The count is turned into text by appending an empty string; a missing argument shows 0.
        this.questionCountView.setText(this.getArguments().getInt("question_count", 0) + "");
        this.sectionListView = (BaseSectionView)view.findViewById(R.id.base_sectionlist_fragment);
        this.basketView = (BasketView)view.findViewById(R.id.assign_questions_make);
        this.sectionListView.setSectionType(this.getArguments().getInt("type"));
        this.sectionListView.setTeachingId(this.getArguments().getString("teachingassistId"));
        // Runs after sectionListView is found and set up, since it binds into that view or shows
        // the empty view.
        this.selectCurrentSection();
        // The basket gets the fragment before refreshCount is called.
        this.basketView.setFragment(this);
        this.basketView.refreshCount();
        this.moreLayout.setOnClickListener(this.moreClickListener);
        this.chapterNameView.setOnClickListener(this.moreClickListener);
    }

    private void showTip(int drawable, String text) {
        this.getUIFragmentHelper().getTitleBar().setTitleWithIcon(drawable, text, this.popupToggleListener);
    }

    /**
     * Brings the header, the count and the title in line with currentSection after a popup pick;
     * the title goes back to the closed icon.
     */
    private void refreshCurrentSection() {
        this.chapterNameView.setText(this.currentSection.name);
        this.questionCountView.setText(this.currentSection.questionCount + "");
        this.showTip(R.drawable.icon_zone_close, this.currentSection.name);
    }

    private void showChapterPopup() {
        List<String> items = new ArrayList();
        // The popup starts at 0 unless a chapter matches currentSection; with chapters A, B, C and
        // B current, layoutPosition ends at 1. With no chapters the popup gets an empty list.
        int layoutPosition = 0;
        if (this.sectionInfo != null && this.sectionInfo.sections != null && this.sectionInfo.sections.size() > 0) {
            layoutPosition = 0;

            for(int i = 0; i < this.sectionInfo.sections.size(); ++i) {
                items.add(this.sectionInfo.sections.get(i).name);
                if (this.currentSection.id.equals(((SectionInfo.SectionItem)this.sectionInfo.sections.get(i)).id)) {
                    layoutPosition = i;
                }
            }
        }

        this.popupWindow = DialogHelper2.createListPopup(this.getActivity(), layoutPosition, items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes sectionInfo.sections directly because items was built from that
                // list in the same order.
                AssignShowSectionsFragment.this.currentSection = (SectionInfo.SectionItem)AssignShowSectionsFragment.this.sectionInfo.sections.get(position);
                // Binds only the picked chapter's subSections, the same level selectCurrentSection
                // binds at start.
                AssignShowSectionsFragment.this.sectionListView.bindSections(AssignShowSectionsFragment.this, AssignShowSectionsFragment.this.currentSection.subSections);
                if (AssignShowSectionsFragment.this.popupWindow != null) {
                    AssignShowSectionsFragment.this.popupWindow.dismiss();
                }

                AssignShowSectionsFragment.this.refreshCurrentSection();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AssignShowSectionsFragment.this.popupWindow != null) {
                    AssignShowSectionsFragment.this.popupWindow.dismiss();
                }

            }
        });
        // The dismiss listener is set after showing; it puts back the closed icon however the
        // popup closes, while the line at the end switches to the open icon while the popup is
        // shown.
        this.popupWindow.showAsDropDown(this.getUIFragmentHelper().getTitleBar());
        this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AssignShowSectionsFragment.this.showTip(R.drawable.icon_zone_close, AssignShowSectionsFragment.this.currentSection.name);
            }
        });
        this.showTip(R.drawable.icon_zone_open, this.currentSection.name);
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.tv_chapter_name:
                case R.id.section_list_more_layout:
                    // Both the chapter name and the more layout lead here; type 8 only adds an
                    // event log before the same navigation.
                    if (AssignShowSectionsFragment.this.type == 8) {
                        EventLogger.logEvent("b_sync_book_level1", null);
                    }

                    Bundle sectionBundle = new Bundle();
                    // The choose type and teachingassistId come from the arguments, but the
                    // section id, title and count come from currentSection, so a chapter picked in
                    // the popup is the one opened.
                    sectionBundle.putInt("mChooseType", AssignShowSectionsFragment.this.getArguments().getInt("type"));
                    sectionBundle.putString("teachingassistId", AssignShowSectionsFragment.this.getArguments().getString("teachingassistId"));
                    sectionBundle.putString("sectionId", AssignShowSectionsFragment.this.currentSection.id);
                    sectionBundle.putString("title", AssignShowSectionsFragment.this.currentSection.name);
                    // The count travels on as a String here, though it arrived as an int.
                    sectionBundle.putString("total_question_number", String.valueOf(AssignShowSectionsFragment.this.currentSection.questionCount));
                    HomeworkWebListFragment fragment = (HomeworkWebListFragment)Fragment.instantiate(AssignShowSectionsFragment.this.getActivity(), HomeworkWebListFragment.class.getName(), sectionBundle);
                    AssignShowSectionsFragment.this.navigateTo(fragment);
                    break;
            }

        }
    };
    private View.OnClickListener popupToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AssignShowSectionsFragment.this.showChapterPopup();
        }
    };

    @Override
    public void onPreAction(int dataType, int loadState) {
        this.getUIFragmentHelper().getLoadingView().showLoading();
    }

    @Override
    public BaseResult onProcess(int dataType, int loadState, Object... args) {
        super.onProcess(dataType, loadState, args);
        SectionInfo result = null;
        // Only type 0 fetches, with the section list URL built from the token and args[0]; other
        // types return null.
        if (dataType == 0) {
            String url = ApiUrls.getSectionListUrl(LoginUserHelper.getToken(), (String)args[0]);
            ApiRequest<SectionInfo> request = new ApiRequest<SectionInfo>();
            result = request.get(url, new SectionInfo(), -1L);
        }

        return result;
    }

    @Override
    public void onGet(int type, int loadState, BaseResult data) {
        super.onGet(type, loadState, data);
        this.showContent();
        if (data != null && data.isAvailable()) {
            // An empty result shows the empty view and keeps the current list; a non-empty one
            // replaces sectionInfo and binds its top-level sections, not one chapter's
            // subSections.
            if (((SectionInfo)data).sections.size() == 0) {
                this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
            } else {
                this.sectionInfo = (SectionInfo)data;
                this.sectionListView.bindSections(this, this.sectionInfo.sections);
            }
        } else {
            this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
        }

    }

    private void selectCurrentSection() {
        if (this.sectionInfo != null && this.sectionInfo.sections != null && this.sectionInfo.sections.size() > 0) {
            for(int i = 0; i < this.sectionInfo.sections.size(); ++i) {
                SectionInfo.SectionItem section = (SectionInfo.SectionItem)this.sectionInfo.sections.get(i);
                // Binds the first chapter whose id equals sectionId; if none matches, the view is
                // left unbound and no empty view is shown.
                if (section.id.equals(this.sectionId)) {
                    this.sectionListView.bindSections(this, section.subSections);
                    break;
                }
            }
        } else {
            // The empty view appears only when there is no chapter list at all.
            this.getUIFragmentHelper().getEmptyView().showEmpty("暂无章节");
        }

    }

    @Override
    public void onGetCache(int dataType, int loadState, BaseResult data) {
        super.onGetCache(dataType, loadState, data);
        if (data != null && data.isAvailable()) {
            // Same handling as onGet, so a cached result that is empty or unavailable also shows
            // the empty view.
            if (((SectionInfo)data).sections.size() == 0) {
                this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
            } else {
                this.sectionInfo = (SectionInfo)data;
                this.sectionListView.bindSections(this, this.sectionInfo.sections);
            }
        } else {
            this.getUIFragmentHelper().getEmptyView().showEmpty(0, "暂无章节");
        }

    }

    @Override
    public void onFail(int dataType, int loadState, BaseResult data) {
        super.onFail(dataType, loadState, data);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // basketView is assigned in onViewCreatedImpl, so this step relies on the view having been
        // created.
        this.basketView.unregisterListeners();
    }
}
