/*
 * Parses a payload into a list of section items, a list of banners, a hint and up to four
 * EntryInfo blocks. listItems reuses SectionInfo.SectionItem.addSections, so each item gets the
 * full recursive section parse, while banners go through BannerInfo's own parse. Each EntryInfo is
 * created only when its key holds an object.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncInfo extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<SectionInfo.SectionItem> listItems = new ArrayList<SectionInfo.SectionItem>();
    public List<BannerInfo> banners = new ArrayList<BannerInfo>();
    /**
     * The four EntryInfo fields stay null unless their keys are present as objects, so each must
     * be null-checked on its own.
     */
    public EntryInfo knowledgeInfo;
    public EntryInfo syncInfo;
    public String hint;
    public EntryInfo assignInfo;
    public EntryInfo paperInfo;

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
        // Appends to listItems, so a second parse call on the same instance keeps the earlier
        // items.
        SectionInfo.SectionItem.addSections(listItems, data.optJSONArray("listItems"));
        JSONArray bannersArray = data.optJSONArray("banners");
        if (bannersArray != null) {
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject item = bannersArray.optJSONObject(i);
                if (item != null) {
                    BannerInfo child = new BannerInfo();
                    child.parse(item);
                    banners.add(child);
                }
            }
        }
        JSONObject knowledgeInfoObject = data.optJSONObject("knowledgeInfo");
        if (knowledgeInfoObject != null) {
            knowledgeInfo = new EntryInfo();
            knowledgeInfo.parse(knowledgeInfoObject);
        }
        JSONObject syncInfoObject = data.optJSONObject("syncInfo");
        if (syncInfoObject != null) {
            syncInfo = new EntryInfo();
            syncInfo.parse(syncInfoObject);
        }
        // A missing hint yields an empty string, not null.
        hint = data.optString("hint");
        JSONObject assignInfoObject = data.optJSONObject("assignInfo");
        if (assignInfoObject != null) {
            assignInfo = new EntryInfo();
            assignInfo.parse(assignInfoObject);
        }
        JSONObject paperInfoObject = data.optJSONObject("paperInfo");
        if (paperInfoObject != null) {
            paperInfo = new EntryInfo();
            paperInfo.parse(paperInfoObject);
        }
    }

    /**
     * A small header for one entry: id, title, a hasUpdate flag that defaults to false, and count
     * kept as a string that is empty when absent.
     */
    public static class EntryInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String title;
        public boolean hasUpdate;
        public String count;

        public void parse(JSONObject json) {
            id = json.optString("id");
            title = json.optString("title");
            hasUpdate = json.optBoolean("hasUpdate");
            count = json.optString("count");
        }
    }
}
