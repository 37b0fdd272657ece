/*
 * Holds one homework's id and name, which are set by the constructor, and fills two question lists
 * and several paging values from a JSON response. parse never touches homeworkId or name, so they
 * keep the values passed in.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkListResult extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public String name;
    public List<QuestionItem> questions = new ArrayList<QuestionItem>();
    public int pageNum;
    public int totalPages;
    public String filterPath;
    public int pageIndex;
    public int pageCount;
    public List<QuestionItem> items = new ArrayList<QuestionItem>();

    public HomeworkListResult(String homeworkId, String name) {
        this.homeworkId = homeworkId;
        this.name = name;
    }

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
        // questions and items are filled from separate arrays through the same
        // QuestionItem.addQuestions helper.
        QuestionItem.addQuestions(questions, data.optJSONArray("questions"));
        // A missing paging key reads as 0 through optInt, and a missing filterPath reads as an
        // empty string.
        pageNum = data.optInt("pageNum");
        totalPages = data.optInt("totalPages");
        filterPath = data.optString("filterPath");
        pageIndex = data.optInt("pageIndex");
        pageCount = data.optInt("pageCount");
        QuestionItem.addQuestions(items, data.optJSONArray("items"));
    }
}
