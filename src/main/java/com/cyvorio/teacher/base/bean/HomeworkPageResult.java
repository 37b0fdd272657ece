/*
 * Reads three homework arrays from a response into separate lists, turning each array object into
 * a HomeworkItem through fromJson. All three loops follow one pattern: an absent key leaves its
 * list empty, and elements that are not JSON objects are skipped. Because of the skipping, list
 * positions can differ from array indices.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.HomeworkItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkPageResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public List<HomeworkItem> homeworks = new ArrayList<HomeworkItem>();
    public List<HomeworkItem> topHomeworks = new ArrayList<HomeworkItem>();
    public List<HomeworkItem> timerHomeworks = new ArrayList<HomeworkItem>();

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
        // optJSONArray returns null when the key is missing or does not hold an array, and in that
        // case homeworks stays empty.
        JSONArray homeworksArray = data.optJSONArray("homeworks");
        if (homeworksArray != null) {
            for (int i = 0; i < homeworksArray.length(); i++) {
                // optJSONObject(i) yields null for a non-object element, which the check below
                // drops, so an array of [object, 5, object] adds two items.
                JSONObject item = homeworksArray.optJSONObject(i);
                if (item != null) {
                    // The list receives whatever fromJson returns.
                    homeworks.add(new HomeworkItem().fromJson(item));
                }
            }
        }
        // Same pattern for the top list, which is filled independently of homeworks.
        JSONArray topHomeworksArray = data.optJSONArray("topHomeworks");
        if (topHomeworksArray != null) {
            for (int i = 0; i < topHomeworksArray.length(); i++) {
                JSONObject item = topHomeworksArray.optJSONObject(i);
                if (item != null) {
                    topHomeworks.add(new HomeworkItem().fromJson(item));
                }
            }
        }
        // Same pattern again for the timer list.
        JSONArray timerHomeworksArray = data.optJSONArray("timerHomeworks");
        if (timerHomeworksArray != null) {
            for (int i = 0; i < timerHomeworksArray.length(); i++) {
                JSONObject item = timerHomeworksArray.optJSONObject(i);
                if (item != null) {
                    timerHomeworks.add(new HomeworkItem().fromJson(item));
                }
            }
        }
    }
}
