/*
 * Turns a response whose data is an array of objects into a list of class items, keeping only each
 * entry's classID and isProp strings.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassIdListBean extends BaseResult {

    public List<ClassInfoItem> classInfoList;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // The list is built only when isAvailable() returns true; otherwise classInfoList stays
        // null rather than empty.
        if (isAvailable()) {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            classInfoList = new ArrayList<ClassInfoItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                ClassInfoItem item = new ClassInfoItem();
                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                String classId = jsonObjectItem.optString("classID");
                String isProp = jsonObjectItem.optString("isProp");
                item.classId = classId;
                item.isProp = isProp;
                classInfoList.add(item);
            }
        }
    }
}
