/*
 * Parses a class listing that may arrive either wrapped in a data object or flat at the top level.
 * It collects a grade-part string and one class item per array entry, each filled by the item's
 * own JSON reader.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassListBean extends BaseResult {

    public String gradePart;
    public List<ClassInfoItem> classInfoList = new ArrayList<ClassInfoItem>();

    @Override
    public void parse(JSONObject response) {
        super.parse(response);
        JSONObject childObj = null;
        // When data is absent the response itself is read, so both wrapped and unwrapped payloads
        // are handled.
        if (response.has("data")) {
            childObj = response.optJSONObject("data");
        } else {
            childObj = response;
        }
        if (childObj != null) {
            gradePart = childObj.optString("gradePart");
            JSONArray list = childObj.optJSONArray("list");
            // The array key list is preferred; myClasses is used only when list is missing or not
            // an array.
            if (list == null) {
                list = childObj.optJSONArray("myClasses");
            }
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject object = list.optJSONObject(i);
                ClassInfoItem classInfoItem = new ClassInfoItem();
                classInfoItem.fillFromJson(classInfoItem, object);
                classInfoList.add(classInfoItem);
            }
        }
    }
}
