/*
 * Parses the filter choices for a list screen: an optional located city and four lists of
 * FilterOption for type, grade, year and city. parse handles the envelope, then fills each list
 * from its array. FilterOption.parse recurses into "subOptions", so options form a tree as deep as
 * the JSON. A FilterOption can also be built directly with the three-argument constructor.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterData extends BaseResult {

    private static final long serialVersionUID = 1L;

    public FilterOption locatedCity;
    public List<FilterOption> typeList = new ArrayList<FilterOption>();
    public List<FilterOption> gradeList = new ArrayList<FilterOption>();
    public List<FilterOption> yearList = new ArrayList<FilterOption>();
    public List<FilterOption> cityList = new ArrayList<FilterOption>();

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
        // locatedCity stays null if the payload has no object under that key, while the four lists
        // are never null.
        JSONObject locatedCityObject = data.optJSONObject("locatedCity");
        if (locatedCityObject != null) {
            locatedCity = new FilterOption();
            locatedCity.parse(locatedCityObject);
        }
        // Object elements are parsed in order and others are skipped, so indexes in typeList may
        // not match those in the JSON array.
        JSONArray typeListArray = data.optJSONArray("typeList");
        if (typeListArray != null) {
            for (int i = 0; i < typeListArray.length(); i++) {
                JSONObject item = typeListArray.optJSONObject(i);
                if (item != null) {
                    FilterOption child = new FilterOption();
                    child.parse(item);
                    typeList.add(child);
                }
            }
        }
        JSONArray gradeListArray = data.optJSONArray("gradeList");
        if (gradeListArray != null) {
            for (int i = 0; i < gradeListArray.length(); i++) {
                JSONObject item = gradeListArray.optJSONObject(i);
                if (item != null) {
                    FilterOption child = new FilterOption();
                    child.parse(item);
                    gradeList.add(child);
                }
            }
        }
        JSONArray yearListArray = data.optJSONArray("yearList");
        if (yearListArray != null) {
            for (int i = 0; i < yearListArray.length(); i++) {
                JSONObject item = yearListArray.optJSONObject(i);
                if (item != null) {
                    FilterOption child = new FilterOption();
                    child.parse(item);
                    yearList.add(child);
                }
            }
        }
        // The city list follows the same rules: elements that are not objects are dropped, and a
        // missing array leaves the list empty.
        JSONArray cityListArray = data.optJSONArray("cityList");
        if (cityListArray != null) {
            for (int i = 0; i < cityListArray.length(); i++) {
                JSONObject item = cityListArray.optJSONObject(i);
                if (item != null) {
                    FilterOption child = new FilterOption();
                    child.parse(item);
                    cityList.add(child);
                }
            }
        }
    }

    /**
     * A filter choice that may hold child choices. It has two pairs, name/title and
     * type/filterType: the hand-built constructor sets each pair to one value, while parse reads
     * all four from separate keys.
     */
    public static class FilterOption implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;
        public String name;
        public List<FilterOption> subOptions = new ArrayList<FilterOption>();
        public int filterType;
        public String value;
        public int type;
        public String title;

        public FilterOption() {
        }

        /**
         * For FilterOption("All", "0", 2), name and title are "All", value is "0", and type and
         * filterType are both 2; id stays null and subOptions stays empty.
         */
        public FilterOption(String name, String value, int type) {
            this.name = name;
            this.title = name;
            this.value = value;
            this.type = type;
            this.filterType = type;
        }

        /**
         * json must be non-null. Calling parse on an instance that already has children appends to
         * subOptions rather than replacing them.
         */
        public void parse(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            // Each child is a new FilterOption parsed the same way, so the nesting depth follows
            // the JSON, and a very deep tree means deep recursion.
            JSONArray subOptionsArray = json.optJSONArray("subOptions");
            if (subOptionsArray != null) {
                for (int i = 0; i < subOptionsArray.length(); i++) {
                    JSONObject item = subOptionsArray.optJSONObject(i);
                    if (item != null) {
                        FilterOption child = new FilterOption();
                        child.parse(item);
                        subOptions.add(child);
                    }
                }
            }
            // Missing numeric keys give 0 and missing strings give "", so a parsed option never
            // has a null name or title, unlike a hand-built one given null arguments.
            filterType = json.optInt("filterType");
            value = json.optString("value");
            type = json.optInt("type");
            title = json.optString("title");
        }
    }
}
