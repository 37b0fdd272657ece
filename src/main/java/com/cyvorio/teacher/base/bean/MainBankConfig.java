/*
 * Reads a bank category's configuration: its type and name, two image strings and a list of nested
 * SectionInfo entries. The outer parse walks the "sections" array, and each SectionInfo copies its
 * own keys. Within this file, SectionInfo means the nested class below, not the package-level
 * class of the same simple name.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainBankConfig extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Typed by the nested SectionInfo, which has no SectionItem inner type.
     */
    public List<SectionInfo> sections = new ArrayList<SectionInfo>();
    public String normalImage;
    public String selectedImage;
    public int categoryType;
    public String categoryName;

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
        // A missing or non-array "sections" value leaves sections empty, and non-object elements
        // are skipped.
        JSONArray sectionsArray = data.optJSONArray("sections");
        if (sectionsArray != null) {
            for (int i = 0; i < sectionsArray.length(); i++) {
                JSONObject item = sectionsArray.optJSONObject(i);
                if (item != null) {
                    SectionInfo child = new SectionInfo();
                    child.parse(item);
                    sections.add(child);
                }
            }
        }
        // The image values are kept as strings and are empty when their keys are missing.
        normalImage = data.optString("normalImage");
        selectedImage = data.optString("selectedImage");
        // categoryType reads as 0 when its key is missing.
        categoryType = data.optInt("categoryType");
        categoryName = data.optString("categoryName");
    }

    public static class SectionInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public String name;
        public int assignedCount;
        /**
         * optInt truncates fractional numbers, so a rightRate of 87.5 in the JSON is stored as 87.
         */
        public int rightRate;
        public int selectedCount;
        /**
         * selectedCount and maxCount are stored as given, and parse does not compare them.
         */
        public int maxCount;
        public String sectionId;
        public String sectionName;

        /**
         * json must be non-null, or the first optString call throws NullPointerException.
         */
        public void parse(JSONObject json) {
            name = json.optString("name");
            assignedCount = json.optInt("assignedCount");
            rightRate = json.optInt("rightRate");
            selectedCount = json.optInt("selectedCount");
            maxCount = json.optInt("maxCount");
            sectionId = json.optString("sectionId");
            sectionName = json.optString("sectionName");
        }
    }
}
