/*
 * Turns a paper-group response into a tree of plain objects. The outer parse finds the payload and
 * hands its "content" object to RecommendContent. RecommendContent fills a list of paper entries,
 * an optional section group and an optional recommended group that reuses
 * QuestionListInfo.RecommendGroup. Each level parses only the JSON object it is given. Every
 * nested holder stays null when its key is missing or is not a JSON object.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperGroup extends BaseResult {

    private static final long serialVersionUID = 1L;

    public RecommendContent content;

    @Override
    public void parse(JSONObject json) {
        // super.parse runs before the null check, so the base class also receives a null input.
        super.parse(json);
        if (json == null) {
            return;
        }
        // The payload sits under "data"; list items carry their keys at the root.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            data = json;
        }
        JSONObject contentObject = data.optJSONObject("content");
        // When "content" is absent, content stays null, so callers must check it before reading
        // paperList.
        if (contentObject != null) {
            content = new RecommendContent();
            content.parse(contentObject);
        }
    }

    public static class PaperGroupItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String type;
        public String id;

        /**
         * optString gives "" for a missing key, so after parse none of the three fields is null.
         */
        public void parse(JSONObject json) {
            title = json.optString("title");
            type = json.optString("type");
            id = json.optString("id");
        }
    }

    public static class SectionGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        public String title;
        public String showType;
        public List<SectionInfo.SectionItem> sections = new ArrayList<SectionInfo.SectionItem>();

        public void parse(JSONObject json) {
            title = json.optString("title");
            showType = json.optString("showType");
            // optJSONArray yields null for a missing or non-array "sections", and that null is
            // passed to addSections as is.
            SectionInfo.SectionItem.addSections(sections, json.optJSONArray("sections"));
        }
    }

    public static class RecommendContent implements Serializable {

        private static final long serialVersionUID = 1L;

        public List<PaperGroupItem> paperList = new ArrayList<PaperGroupItem>();
        public SectionGroup sectionInfo;
        public QuestionListInfo.RecommendGroup groupInfo;

        public void parse(JSONObject json) {
            JSONArray paperListArray = json.optJSONArray("paperList");
            if (paperListArray != null) {
                for (int i = 0; i < paperListArray.length(); i++) {
                    JSONObject item = paperListArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so [{...}, 7, {...}] gives
                    // two items, and list positions no longer match array indices.
                    if (item != null) {
                        PaperGroupItem child = new PaperGroupItem();
                        child.parse(item);
                        paperList.add(child);
                    }
                }
            }
            JSONObject sectionInfoObject = json.optJSONObject("sectionInfo");
            if (sectionInfoObject != null) {
                sectionInfo = new SectionGroup();
                sectionInfo.parse(sectionInfoObject);
            }
            JSONObject groupInfoObject = json.optJSONObject("groupInfo");
            if (groupInfoObject != null) {
                groupInfo = new QuestionListInfo.RecommendGroup();
                groupInfo.parse(groupInfoObject);
            }
        }
    }
}
