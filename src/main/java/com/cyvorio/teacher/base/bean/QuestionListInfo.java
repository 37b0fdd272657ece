/*
 * Parses a question-list response that holds two arrays. "groups" is a list of wrappers, each
 * holding a detail. "groupList" is a list of entries, each of which may carry a recommended group,
 * a section group and an assist group. A detail holds question sections and sections, a
 * recommended group holds full top-level QuestionGroup items, and an assist group holds textbooks.
 * Each parse reads only its own object and leaves nested holders null when their key is missing or
 * is not an object.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionListInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Here QuestionGroup means the nested QuestionListInfo.QuestionGroup, which carries only a
     * detail, not the top-level class with group names and counts.
     */
    public List<QuestionGroup> groups = new ArrayList<QuestionGroup>();
    public List<GroupEntry> groupList = new ArrayList<GroupEntry>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        JSONArray groupsArray = data.optJSONArray("groups");
        if (groupsArray != null) {
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject item = groupsArray.optJSONObject(i);
                // Non-object entries are skipped, so groups can be shorter than the JSON array.
                if (item != null) {
                    QuestionGroup child = new QuestionGroup();
                    child.parse(item);
                    groups.add(child);
                }
            }
        }
        JSONArray groupListArray = data.optJSONArray("groupList");
        if (groupListArray != null) {
            for (int i = 0; i < groupListArray.length(); i++) {
                JSONObject item = groupListArray.optJSONObject(i);
                if (item != null) {
                    GroupEntry child = new GroupEntry();
                    child.parse(item);
                    groupList.add(child);
                }
            }
        }
    }

    /**
     * Shares its simple name with the top-level QuestionGroup, so inside this class the short name
     * means this wrapper and the other class must be written out in full.
     */
    public static class QuestionGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        public QuestionGroupDetail detail;

        public void parse(JSONObject json) {
            JSONObject detailObject = json.optJSONObject("detail");
            // Without a "detail" object this wrapper keeps detail null and carries nothing else.
            if (detailObject != null) {
                detail = new QuestionGroupDetail();
                detail.parse(detailObject);
            }
        }
    }

    public static class QuestionGroupDetail implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * questions holds QuestionInfo.SectionItem values, a different type from the
         * SectionInfo.SectionItem list below it; each is read by its own parse.
         */
        public List<QuestionInfo.SectionItem> questions = new ArrayList<QuestionInfo.SectionItem>();
        public List<SectionInfo.SectionItem> sections = new ArrayList<SectionInfo.SectionItem>();

        public void parse(JSONObject json) {
            JSONArray questionsArray = json.optJSONArray("questions");
            if (questionsArray != null) {
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject item = questionsArray.optJSONObject(i);
                    if (item != null) {
                        QuestionInfo.SectionItem child = new QuestionInfo.SectionItem();
                        child.parse(item);
                        questions.add(child);
                    }
                }
            }
            // A missing "sections" key reaches addSections as null from optJSONArray.
            SectionInfo.SectionItem.addSections(sections, json.optJSONArray("sections"));
        }
    }

    public static class GroupEntry implements Serializable {

        private static final long serialVersionUID = 1L;

        public RecommendGroup recommendGroup;
        /**
         * sectionGroup reuses the QuestionGroupDetail shape, so it is read exactly like a
         * wrapper's detail.
         */
        public QuestionGroupDetail sectionGroup;
        public AssistGroup assistGroup;

        /**
         * The three parts are read independently, so an entry can have any mix of them, including
         * none, and the others stay null.
         */
        public void parse(JSONObject json) {
            JSONObject recommendGroupObject = json.optJSONObject("recommendGroup");
            if (recommendGroupObject != null) {
                recommendGroup = new RecommendGroup();
                recommendGroup.parse(recommendGroupObject);
            }
            JSONObject sectionGroupObject = json.optJSONObject("sectionGroup");
            if (sectionGroupObject != null) {
                sectionGroup = new QuestionGroupDetail();
                sectionGroup.parse(sectionGroupObject);
            }
            JSONObject assistGroupObject = json.optJSONObject("assistGroup");
            if (assistGroupObject != null) {
                assistGroup = new AssistGroup();
                assistGroup.parse(assistGroupObject);
            }
        }
    }

    public static class RecommendGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        public String groupName;
        /**
         * groupType is read as a string here, unlike the int groupType on the top-level
         * QuestionGroup.
         */
        public String groupType;
        /**
         * The fully qualified name is needed because the short name QuestionGroup in this file
         * means the nested wrapper.
         */
        public List<com.cyvorio.teacher.base.bean.QuestionGroup> groupItems = new ArrayList<com.cyvorio.teacher.base.bean.QuestionGroup>();

        public void parse(JSONObject json) {
            groupName = json.optString("groupName");
            groupType = json.optString("groupType");
            JSONArray groupItemsArray = json.optJSONArray("groupItems");
            if (groupItemsArray != null) {
                for (int i = 0; i < groupItemsArray.length(); i++) {
                    JSONObject item = groupItemsArray.optJSONObject(i);
                    if (item != null) {
                        com.cyvorio.teacher.base.bean.QuestionGroup child = new com.cyvorio.teacher.base.bean.QuestionGroup();
                        // Each item runs the top-level QuestionGroup.parse, including its
                        // super.parse and its lookup of a nested "data" object.
                        child.parse(item);
                        groupItems.add(child);
                    }
                }
            }
        }
    }

    public static class AssistGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<Textbook> textbooks = new ArrayList<Textbook>();

        public void parse(JSONObject json) {
            JSONArray textbooksArray = json.optJSONArray("textbooks");
            if (textbooksArray != null) {
                for (int i = 0; i < textbooksArray.length(); i++) {
                    JSONObject item = textbooksArray.optJSONObject(i);
                    if (item != null) {
                        Textbook child = new Textbook();
                        child.parse(item);
                        textbooks.add(child);
                    }
                }
            }
        }
    }

    public static class Textbook implements Serializable {

        private static final long serialVersionUID = 1L;

        public String textbookId;
        public String textbookName;
        public boolean isEmpty;

        public void parse(JSONObject json) {
            textbookId = json.optString("textbookId");
            textbookName = json.optString("textbookName");
            // isEmpty is false when the key is missing, and textbookId and textbookName become ""
            // instead of null.
            isEmpty = json.optBoolean("isEmpty");
        }
    }
}
