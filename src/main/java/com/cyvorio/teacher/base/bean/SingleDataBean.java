/*
 * Parses a single-question response by passing the data object to QuestionItem.fromJson and
 * keeping the returned item in info.
 */
package com.cyvorio.teacher.base.bean;

import com.solsabex.framework.network.BaseResult;
import com.cyvorio.teacher.base.database.bean.QuestionItem;

import org.json.JSONObject;

/**
 * 请求单题数据
 */
public class SingleDataBean extends BaseResult {
    public QuestionItem info;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject data=jsonObject.optJSONObject("data");
        info=new QuestionItem();
        info=info.fromJson(data);
    }
}
