/*
 * Fills a list of SectionInfo.SectionItem entries by passing the "sectionItems" array and the
 * target list to SectionItem.addSections.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Uses the same element type as KnowledgeListResponse, but reads it from a different key.
     */
    public List<SectionInfo.SectionItem> sectionItems = new ArrayList<SectionInfo.SectionItem>();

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
        // optJSONArray gives null for a missing or non-array "sectionItems" value, and addSections
        // receives that null.
        SectionInfo.SectionItem.addSections(sectionItems, data.optJSONArray("sectionItems"));
    }
}
