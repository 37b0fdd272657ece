package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<SectionItem> sectionList = new ArrayList<SectionItem>();
    public List<SectionItem> sections = new ArrayList<SectionItem>();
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
        JSONArray sectionListArray = data.optJSONArray("sectionList");
        if (sectionListArray != null) {
            for (int i = 0; i < sectionListArray.length(); i++) {
                JSONObject item = sectionListArray.optJSONObject(i);
                if (item != null) {
                    SectionItem child = new SectionItem();
                    child.parse(item);
                    sectionList.add(child);
                }
            }
        }
        JSONArray sectionsArray = data.optJSONArray("sections");
        if (sectionsArray != null) {
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject item = sectionsArray.optJSONObject(i);
                if (item != null) {
                    SectionItem child = new SectionItem();
                    child.parse(item);
                    sections.add(child);
                }
            }
        }
        totalCount = data.optString("totalCount");
    }

    public static class SectionItem implements Serializable {

        private static final long serialVersionUID = 1L;

        public String knowId;
        public String name;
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
            JSONArray childrenArray = json.optJSONArray("children");
            if (childrenArray != null) {
                for (int i = 0; i < childrenArray.length(); i++) {
                    JSONObject item = childrenArray.optJSONObject(i);
                    if (item != null) {
                        SectionItem child = new SectionItem();
                        child.parse(item);
                        children.add(child);
                    }
                }
            }
            isEmpty = json.optBoolean("isEmpty");
            emptyTip = json.optString("emptyTip");
            sectionName = json.optString("sectionName");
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
            JSONArray subSectionsArray = json.optJSONArray("subSections");
            if (subSectionsArray != null) {
                for (int i = 0; i < subSectionsArray.length(); i++) {
                    JSONObject item = subSectionsArray.optJSONObject(i);
                    if (item != null) {
                        SectionItem child = new SectionItem();
                        child.parse(item);
                        subSections.add(child);
                    }
                }
            }
            locked = json.optBoolean("locked");
        }
    }
}
