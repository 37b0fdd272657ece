/*
 * Declares a tree-shaped SectionInfo with a name, id, type, count and question flag, linked down
 * to sub sections and up to its parent. The class adds no parse of its own.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineHomeworkSectionsInfo extends BaseResult {

    private static final long serialVersionUID = 1L;


    public static class SectionInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String mSectionName;
        public List<SectionInfo> mSubSections = new ArrayList<SectionInfo>();
        public int mCount;
        public String mSectionId;
        public int mSectionType;
        /**
         * Combined with mSubSections, this link forms a cycle, so any walk that follows both
         * directions must track visited nodes.
         */
        public SectionInfo mParentSection;
        public boolean hasQuestion;
    }
}
