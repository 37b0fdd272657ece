/*
 * Holds one page of questions. parse reads page numbers, counts and question types from the
 * payload, and hands the "questions" array to QuestionItem.addQuestions. The group id, name and
 * extra values come from the constructor and setParams instead of the JSON.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionPage extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String questionTypes;
    public int pageIndex;
    public int pageCount;
    public List<QuestionItem> questions = new ArrayList<QuestionItem>();
    public String totalCount;

    private String groupId;
    private String groupName;
    private int extraType;
    private String extra;

    /**
     * There is no no-argument constructor, so every page is tied to a group id and name when it is
     * made.
     */
    public QuestionPage(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    /**
     * Names the item the page belongs to when it is not one of the teacher's groups.
     */
    public void setParams(int extraType, String extra) {
        this.extraType = extraType;
        this.extra = extra;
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
        questionTypes = data.optString("questionTypes");
        pageIndex = data.optInt("pageIndex");
        pageCount = data.optInt("pageCount");
        // A missing or non-array "questions" key reaches addQuestions as null.
        QuestionItem.addQuestions(questions, data.optJSONArray("questions"));
        totalCount = data.optString("totalCount");
    }
}
