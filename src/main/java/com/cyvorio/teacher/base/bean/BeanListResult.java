/*
 * Turns the "data" array of a successful response into QuestionItem objects stamped with sourceId,
 * sourceName and source type 1, so those two fields must be set before parse. On failure it keeps
 * the "data" text as errorMessage only when the code is "20006".
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeanListResult extends BaseResult {
	public List<QuestionItem> beans;
	public String sourceId;
	public String sourceName;
    public String errorMessage;

	@Override
	public void parse(JSONObject jsonObject) {
		super.parse(jsonObject);
		if(isAvailable()){
			if(jsonObject.has("data")){
				JSONArray jsonArray = jsonObject.optJSONArray("data");
				if (jsonArray != null) {
					// Clearing the list rather than replacing it lets parse run again without
					// keeping old items. The list is created lazily, so beans stays null when no
					// array element is an object.
					if(beans!=null)beans.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemObject = jsonArray.optJSONObject(i);
						if (itemObject != null) {
							if(beans==null)beans=new ArrayList<QuestionItem>();
							QuestionItem question = new QuestionItem().fromJson(itemObject);
							question.sourceId=sourceId;
							question.sourceName=sourceName;
                            question.sourceType = 1;
							if (question != null) {
								beans.add(question);
							}
						}
					}
				}
			}
		}else{
            String errorCode = jsonObject.optString("code");
            String message = jsonObject.optString("data");
            if (errorCode.equals("20006")) {
                errorMessage = message;
            }
        }
	}

}
