/*
 * Parses a section response into two lists of SectionItem trees plus a total count.
 * SectionItem.parse recurses: it builds a parent item, and fills a children list and a subSections
 * list through the same addSections helper. It also fills a packages list of QuestionGroup, so one
 * response yields a tree as deep as the JSON nests. SyncInfo reuses addSections for its own list.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the payload's "sectionList" array, while sections below comes from "sections".
     * Both start empty and keep the order of their arrays.
     */
    public List<SectionItem> sectionList = new ArrayList<SectionItem>();
    public List<SectionItem> sections = new ArrayList<SectionItem>();
    /**
     * Left as a string, so a missing key gives an empty string rather than 0.
     */
    public String totalCount;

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
        SectionItem.addSections(sectionList, data.optJSONArray("sectionList"));
        SectionItem.addSections(sections, data.optJSONArray("sections"));
        totalCount = data.optString("totalCount");
    }

    /**
     * One node of a section tree. Which fields are filled depends on which keys the JSON carries:
     * an absent key leaves a string empty, a number 0 and a flag false.
     */
    public static class SectionItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String knowId;
        public String name;
        /**
         * A separate copy parsed from the nested "parent" object, not a link to the item whose
         * children list holds this one. It stays null when that key is absent.
         */
        public SectionItem parent;
        public int questionCount;
        public boolean isLeaf;
        public int level;
        public ArrayList<SectionItem> children = new ArrayList<SectionItem>();
        public boolean isEmpty;
        public String emptyTip;
        public String sectionName;
        public List<com.cyvorio.teacher.base.bean.QuestionGroup> packages = new ArrayList<com.cyvorio.teacher.base.bean.QuestionGroup>();
        public String sectionId;
        public boolean noTextbook;
        public String count;
        public String id;
        public String title;
        public int type;
        public List<SectionItem> subSections = new ArrayList<SectionItem>();
        public boolean locked;

        public void parse(JSONObject json) {
            knowId = json.optString("knowId");
            name = json.optString("name");
            JSONObject parentObject = json.optJSONObject("parent");
            if (parentObject != null) {
                parent = new SectionItem();
                parent.parse(parentObject);
            }
            questionCount = json.optInt("questionCount");
            isLeaf = json.optBoolean("isLeaf");
            level = json.optInt("level");
            // Recursion happens here: each child goes through this same parse, so its own
            // "children" and "subSections" are read in turn, with no depth limit beyond the JSON's
            // nesting.
            SectionItem.addSections(children, json.optJSONArray("children"));
            isEmpty = json.optBoolean("isEmpty");
            emptyTip = json.optString("emptyTip");
            sectionName = json.optString("sectionName");
            // Uses the same skip-non-objects loop as addSections, but builds QuestionGroup items,
            // whose parse lives in that class.
            JSONArray packagesArray = json.optJSONArray("packages");
            if (packagesArray != null) {
                for (int i = 0; i < packagesArray.length(); i++) {
                    JSONObject item = packagesArray.optJSONObject(i);
                    if (item != null) {
                        com.cyvorio.teacher.base.bean.QuestionGroup child = new com.cyvorio.teacher.base.bean.QuestionGroup();
                        child.parse(item);
                        packages.add(child);
                    }
                }
            }
            sectionId = json.optString("sectionId");
            noTextbook = json.optBoolean("noTextbook");
            count = json.optString("count");
            id = json.optString("id");
            title = json.optString("title");
            type = json.optInt("type");
            SectionItem.addSections(subSections, json.optJSONArray("subSections"));
            locked = json.optBoolean("locked");
        }

        /**
         * Adds the sections of a JSON array to the list; a missing array adds none.
         */
        public static void addSections(List<SectionItem> list, JSONArray array) {
            // Items are appended after whatever the list already holds, and the list is never
            // cleared. Array elements that are not objects are skipped, so the list grows by at
            // most array.length().
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        SectionItem child = new SectionItem();
                        child.parse(item);
                        list.add(child);
                    }
                }
            }
        }
    }
}
