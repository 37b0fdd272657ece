/*
 * Parses the home-page response into banner items, entry tiles and a knowledge-point tree. parse
 * reads each section of the data object only when its key is present, routes middle buttons by
 * type code into the question-bank or textbook entry, and hands the knowledge list to the
 * recursive parseKnowledgeList. The lists are appended to and never cleared, so parsing twice
 * accumulates entries.
 */
package com.cyvorio.teacher.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页数据
 */
public class HomePageBean extends BaseResult {

    /**
     * Type codes carried by middleBtn entries: 0 selects the question-bank entry and 1 the
     * textbook entry; any other code is ignored.
     */
    private final int questionBankType = 0;
    private final int textbookType = 1;

    public List<TopPictureItem> topPictures = new ArrayList<TopPictureItem>();
    /**
     * 题库数据
     */
    public HomeEntry questionBankEntry;
    /**
     * 教材数据
     */
    public HomeEntry textbookEntry;
    /**
     * 教学助手数据
     */
    public HomeEntry teachingAssist;
    /**
     * 知识点数据
     */
    public HomeEntry knowledge;
    public String knowledgeTitle;
    public List<SectionInfo.SectionItem> knowledgeNodes = new ArrayList<SectionInfo.SectionItem>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        if (data.has("topPicture")) {
            JSONArray pictureArray = data.optJSONArray("topPicture");
            if (pictureArray != null && pictureArray.length() > 0) {
                for (int i = 0; i < pictureArray.length(); i++) {
                    JSONObject object = pictureArray.optJSONObject(i);
                    TopPictureItem pictureItem = new TopPictureItem();
                    pictureItem.image = object.optString("image");
                    pictureItem.type = object.optInt("type");
                    pictureItem.url = object.optString("url");
                    pictureItem.topicId = object.optString("topicID");
                    topPictures.add(pictureItem);
                }
            }
        }
        if (data.has("middleBtn")) {
            JSONArray array = data.optJSONArray("middleBtn");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    int type = object.optInt("type");
                    // If several buttons share a type, the last one wins, since each match
                    // replaces the entry object.
                    if (type == questionBankType) { //题库数据
                        questionBankEntry = new HomeEntry();
                        questionBankEntry.type = questionBankType;
                        questionBankEntry.isNew = object.optInt("isNew") == 1;
                        questionBankEntry.count = object.optInt("count");
                        questionBankEntry.updateTime = object.optString("updateTime");
                    } else if (type == textbookType) { //教材数据
                        textbookEntry = new HomeEntry();
                        textbookEntry.type = textbookType;
                        textbookEntry.isNew = object.optInt("isNew") == 1;
                        textbookEntry.count = object.optInt("count");
                        // The textbook count is written to preferences under textbookCount each
                        // time a textbook button is parsed.
                        PreferenceUtils.putInt("textbookCount", textbookEntry.count);
                        textbookEntry.updateTime = object.optString("updateTime");
                    }
                }
            }
        }
        if (data.has("teachingAssist")) {
            JSONObject object = data.optJSONObject("teachingAssist");
            // Only msg and updateTime are filled here; isNew, count and type keep their defaults
            // of false and 0.
            teachingAssist = new HomeEntry();
            teachingAssist.msg = object.optString("msg");
            teachingAssist.updateTime = object.optString("updateTime");
        }
        if (data.has("knowledge")) { //知识点数据
            JSONObject object = data.optJSONObject("knowledge");
            knowledgeTitle = object.optString("title");
            knowledge = new HomeEntry();
            knowledge.msg = object.optString("msg");
            knowledge.updateTime = object.optString("updateTime");
            knowledge.type = object.optInt("type");
            JSONArray knowledgeArray = object.optJSONArray("list");
            if (knowledgeArray != null && knowledgeArray.length() > 0) {
                // Top-level nodes go into knowledgeNodes with a null parent; deeper levels are
                // attached by the recursion.
                parseKnowledgeList(knowledgeArray, knowledgeNodes, null);
            }
        }
    }

    /**
     * Appends one SectionItem per object in knowledgeArray to list with parent set to topParent,
     * then recurses on that object's own list array with the new node as topParent, so each parent
     * is the node directly above. A null array ends the recursion and non-object entries are
     * skipped.
     */
    private void parseKnowledgeList(JSONArray knowledgeArray, List<SectionInfo.SectionItem> list,
            SectionInfo.SectionItem topParent) {
        if (knowledgeArray == null) {
            return;
        }
        for (int i = 0; i < knowledgeArray.length(); i++) {
            JSONObject object = knowledgeArray.optJSONObject(i);
            if (object == null) {
                continue;
            }
            SectionInfo.SectionItem sectionItem = new SectionInfo.SectionItem();
            String nodeId = object.optString("knowID");
            String nodeName = object.optString("knowledgeName");
            // The level comes from type, falling back to level when type is empty or absent, since
            // optString returns an empty string for a missing key.
            String nodeLevel = object.optString("type");
            if (TextUtils.isEmpty(nodeLevel)) {
                nodeLevel = object.optString("level");
            }
            int questionCount = 0;
            // A count key takes priority; otherwise questionNum is read as a decimal string, e.g.
            // "12" gives 12, and an empty value gives 0.
            if (object.has("count")) {
                questionCount = object.optInt("count");
            } else {
                String questionNum = object.optString("questionNum");
                questionCount = TextUtils.isEmpty(questionNum) ? 0 : Integer.parseInt(questionNum);
            }
            sectionItem.knowId = nodeId;
            sectionItem.name = nodeName;
            sectionItem.parent = topParent;
            sectionItem.questionCount = questionCount;
            // Codes map 1 to level 0, 2 to 1 and 3 to 2, and only code 3 sets isLeaf. Any other
            // code, e.g. "4", also gets level 2 but isLeaf is not set.
            int level = 2;

            if ("1".equals(nodeLevel)) {
                level = 0;
            } else if ("2".equals(nodeLevel)) {
                level = 1;
            } else if ("3".equals(nodeLevel)) {
                level = 2;
                sectionItem.isLeaf = true;
            }
            sectionItem.level = level;
            sectionItem.children = new ArrayList<SectionInfo.SectionItem>();
            list.add(sectionItem);
            parseKnowledgeList(object.optJSONArray("list"), sectionItem.children, sectionItem);
        }
    }

    public static class TopPictureItem {
        public String image;
        public int type;
        public String url;
        public String topicId;
    }

    public static class HomeEntry {
        public String msg;
        public String updateTime;
        public boolean isNew;
        public int count;
        public int type;
    }

}
