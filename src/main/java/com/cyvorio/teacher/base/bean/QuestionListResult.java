/*
 * Parses a paper's question list into QuestionItem objects and counts its questions, where a
 * grouped question counts its sub questions instead of itself. paperId and paperName come from the
 * constructor, not from the response. Parsing runs only when isAvailable() holds and
 * data.questionList is an array.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.cyvorio.teacher.modules.common.QuestionTypes;

/**
 * 获取习题列表信息
 */
public class QuestionListResult extends BaseResult{

    public List<QuestionItem> questions;
    public String paperId;
    public String paperName;
    /**
     * Not the size of questions: two plain questions plus one group with 3 sub questions give 5
     * here but 3 items in the list.
     */
    public int questionCount;

    public QuestionListResult(String paperId, String paperName) {
        this.paperId = paperId;
        this.paperName = paperName;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        if(isAvailable()){
            if(jsonObject.has("data")){
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray questionArray = data.optJSONArray("questionList");
                if(questionArray != null){
                    // Clearing the list and resetting the count lets a second parse replace
                    // earlier content; questions stays null when the array holds no objects.
                    if(questions != null){
                        questions.clear();
                    }
                    questionCount = 0;
                    for(int i = 0; i < questionArray.length(); i++){
                        JSONObject questionJsonObject = questionArray.optJSONObject(i);
                        if(questionJsonObject != null){
                            if(questions == null){
                                questions = new ArrayList<QuestionItem>();
                            }
                            QuestionItem questionItem = new QuestionItem().fromJson(questionJsonObject);
                            if(questionItem != null) {
                                questions.add(questionItem);
                            }

                            // grouped questions count each of their sub questions
                            if(QuestionTypes.hasSubQuestions(questionItem.type)) {
                                if (questionItem.subQuestions != null) {
                                    questionCount += questionItem.subQuestions.size();
                                }
                            } else {
                                questionCount ++;
                            }
                        }
                    }
                }
            }
        }
    }
}
