/*
 * Fills topics from the "data" array of a response, one Topic per element, copying topicID into
 * both topicId and id.
 */
package com.cyvorio.teacher.base.bean;

import java.util.ArrayList;
import java.util.List;

import com.solsabex.framework.network.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListResult extends BaseResult {

    /**
     * The list is created with the object and only ever appended to, so calling parse twice on one
     * instance adds the topics again. It is empty, not null, when "data" is missing.
     */
    public List<TopicBean.Topic> topics = new ArrayList<>();
    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONArray array = jsonObject.optJSONArray("data");
        if (array != null && array.length() > 0){
            for (int i=0; i<array.length(); i++){
                JSONObject topicJson = array.optJSONObject(i);
                TopicBean.Topic topic = new TopicBean.Topic();
                topic.addTime = topicJson.optString("addTime");
                topic.desc = topicJson.optString("desc");
                topic.name = topicJson.optString("name");
                topic.topicId = topicJson.optString("topicID");
                topic.id = topic.topicId;
                topic.pictureUrl = topicJson.optString("pictureUrl");
                topics.add(topic);
            }
        }
    }
}
