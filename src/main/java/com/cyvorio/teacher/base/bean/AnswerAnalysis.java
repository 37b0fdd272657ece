/*
 * Parses one question's analysis reply: question and stem texts, the option list with each
 * option's rate, the right answer, the analysis, the section name, knowledge points and recorders.
 * parse appends to the lists set up at construction, so a second parse on the same object adds to
 * what is already there. The two last lists are filled by QuestionItem helpers.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnswerAnalysis extends BaseResult {

    private static final long serialVersionUID = 1L;

    public String questionContent;
    public String stemContent;
    public List<AnswerOption> options = new ArrayList<AnswerOption>();
    public String rightAnswer;
    public String analysis;
    public String sectionName;
    public List<String> knowledges = new ArrayList<String>();
    public List<UserAccount> recorders = new ArrayList<UserAccount>();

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
        questionContent = data.optString("questionContent");
        stemContent = data.optString("stemContent");
        JSONArray optionsArray = data.optJSONArray("options");
        // A missing array leaves options empty; entries that are not objects are skipped and the
        // others keep their order.
        if (optionsArray != null) {
            for (int i = 0; i < optionsArray.length(); i++) {
                JSONObject item = optionsArray.optJSONObject(i);
                if (item != null) {
                    AnswerOption child = new AnswerOption();
                    child.parse(item);
                    options.add(child);
                }
            }
        }
        rightAnswer = data.optString("rightAnswer");
        analysis = data.optString("analysis");
        sectionName = data.optString("sectionName");
        // The arrays handed over are null when the keys are missing from the reply.
        QuestionItem.addStrings(knowledges, data.optJSONArray("knowledges"));
        QuestionItem.addUserAccounts(recorders, data.optJSONArray("recorders"));
    }

    public static class AnswerOption implements Serializable {

        private static final long serialVersionUID = 1L;

        public String content;
        public String label;
        public double rate;

        /**
         * Needs a non-null object; rate is 0 when the key is missing or not a number.
         */
        public void parse(JSONObject json) {
            content = json.optString("content");
            label = json.optString("label");
            rate = json.optDouble("rate", 0);
        }
    }
}
