/*
 * Builds the section picker as a merged list of one-row adapters: the top-level sections, plus the
 * subsections of each section on the path to the selected one. openSection changes the selection,
 * stores its id in preferences and rebuilds everything. The rebuild runs clear, resets mIndex to 0
 * and calls reBuildSections, which walks the tree depth first and adds a chapter adapter for type
 * 0 and a section adapter for type 1. setSectionInfos replaces the tree and rebuilds the same way,
 * and getSelectSectionFromList looks a stored id up again in a tree.
 */
package com.cyvorio.teacher.modules.homework.adapter;

import android.content.Context;

import com.cyvorio.teacher.base.bean.OnlineHomeworkSectionsInfo.SectionInfo;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.solsabex.framework.app.adapter.MergeAdapter;
import com.solsabex.framework.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description : 选择作业的分组Adapter
 */
public class HomeworkSectionGroupAdapter extends MergeAdapter {

    /**
     * Key under which openSection stores the selected section id and getSelectSectionFromList
     * reads it.
     */
    private static final String PREF_SECTION_ID = "select_sectionId";

    private List<SectionInfo> mSectionInfos;
    private SectionInfo mSelectSection;
    /**
     * Insertion position for the next child adapter. It counts the sections visited across one
     * whole recursive rebuild and must be reset to 0 before each rebuild.
     */
    private int mIndex = 0;
    private Context mContext;

    public HomeworkSectionGroupAdapter(Context context) {
        super();
        mContext = context;
    }

    public void setSectionInfos(List<SectionInfo> sectionInfos) {
        mSectionInfos = sectionInfos;
        mIndex = 0;
        clear();
        reBuildSections(mSectionInfos);
        notifyDataSetChanged();
    }
    
    /**
     * Searches the tree depth first for the section whose id equals the stored preference. It
     * checks each node before its subsections and returns the first match, or null.
     */
    public SectionInfo getSelectSectionFromList(List<SectionInfo> sections) {
        String sectionId = PreferenceUtils.getString(PREF_SECTION_ID);
        if(sectionId != null) {
            if(sections != null && sections.size() > 0){
                Iterator<SectionInfo> it = sections.iterator();
                while(it.hasNext()){
                    SectionInfo result = it.next();
                    Logger.debug("yangzc", "title :" + result.mSectionName);
                    if(sectionId.equals(result.mSectionId)){
                        return result;
                    }
                    
                    // 递归
                    if(result.mSubSections != null && sections.size() > 0){
                        result = getSelectSectionFromList(result.mSubSections);
                        if(result != null){
                            return result;
                        }
                    }
                }
            }
        }
        return null;
    }

    public List<SectionInfo> getSectionInfos() {
        return mSectionInfos;
    }

    /**
     * Recurses into a section's subsections only when the selection is that section or lies below
     * it, so only the branch leading to the selection expands. Example: if A holds A1 and A2 and
     * A2 is selected, the rows come out as A, A1, A2, then A2's children, then the top-level
     * sections after A.
     */
    private void reBuildSections(List<SectionInfo> sectionInfos) {
        if (sectionInfos == null || sectionInfos.isEmpty()) {
            return;
        }
        for (int i = 0; i < sectionInfos.size(); i++) {
            SectionInfo sectionInfo = sectionInfos.get(i);
            switch (sectionInfo.mSectionType) {
            case 0:
                // Each section gets its own adapter holding just that one item, so the merged list
                // can interleave levels in tree order.
                HomeworkChapterAdapter adapter = new HomeworkChapterAdapter(mContext,sectionInfo.mSectionType);
                List<SectionInfo> items = new ArrayList<SectionInfo>();
                items.add(sectionInfo);
                adapter.setItems(items);
                addAdapter(mIndex, adapter);
                break;
            case 1:
                HomeworkSectionAdapter adapter2 = new HomeworkSectionAdapter(mContext,sectionInfo.mSectionType);
                List<SectionInfo> items2 = new ArrayList<SectionInfo>();
                items2.add(sectionInfo);
                adapter2.setItems(items2);
                addAdapter(mIndex, adapter2);
                break;
            default:
                break;
            }
            mIndex ++;
            
            if (isSectionContainInSection(sectionInfo, mSelectSection)) {
                reBuildSections(sectionInfo.mSubSections);
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Reports three view types to the list; reBuildSections passes the section type to each
        // child adapter it creates, and creates children only for types 0 and 1.
        return 3;
    }

    /**
     * 判断mSelectSection是否为mParentSection本身或其子孙节点
     */
    private boolean isSectionContainInSection(SectionInfo mParentSection, SectionInfo mSelectSection) {
        // Walks up the mParentSection links from the selection, comparing by reference; only the
        // parameter, which shadows the field, is reassigned. Example: if C's parent is B and B's
        // parent is A, the result is true for A, B and C and false for any other section.
        if (mSelectSection == null) {
            return false;
        }
        if (mParentSection == mSelectSection) {
            return true;
        }
        mSelectSection = mSelectSection.mParentSection;
        while (mSelectSection != null) {
            if (mSelectSection == mParentSection) {
                return true;
            }
            mSelectSection = mSelectSection.mParentSection;
        }
        return false;
    }

    public SectionInfo getSelectSection() {
        return mSelectSection;
    }

    /**
     * Tapping the selected section again moves the selection up to its parent and collapses its
     * branch, unless the section has questions, in which case nothing changes. Tapping any other
     * section selects it. The new selection is stored before the list is rebuilt.
     */
    public void openSection(SectionInfo sectionInfo) {
        if (sectionInfo != null) {
            mIndex = 0;
            if (sectionInfo == mSelectSection) {
                if (sectionInfo.hasQuestion) {
                    return;
                }
                mSelectSection = mSelectSection.mParentSection;
            } else {
                mSelectSection = sectionInfo;
            }
            PreferenceUtils.putString(PREF_SECTION_ID, mSelectSection == null ? "" : mSelectSection.mSectionId);
            clear();
            reBuildSections(mSectionInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the merged adapters and notifies at once, so callers that rebuild afterwards notify
     * a second time.
     */
    public void clear() {
        super.clear();
        notifyDataSetChanged();
    }

}
