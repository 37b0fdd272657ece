/*
 * Parses a topic response into the current topic, the next one, a list of related topics and a
 * list of QuestionItem questions. Each Topic copies nine string keys and one flag, while questions
 * are built by QuestionItem.addQuestions. The type passed to the constructor is kept as given and
 * is never read from JSON.
 */
package com.cyvorio.teacher.base.bean;

import com.cyvorio.teacher.base.database.bean.QuestionItem;
import com.solsabex.framework.network.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicBean extends BaseResult {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor; parse never changes it, so it carries the caller's value
     * through.
     */
    public int type;
    public Topic nextTopic;
    public List<QuestionItem> questions = new ArrayList<QuestionItem>();
    public Topic topic;
    public List<Topic> relatedTopics = new ArrayList<Topic>();

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance is
     * created with an explicit type.
     */
    public TopicBean(int type) {
        this.type = type;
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
        JSONObject nextTopicObject = data.optJSONObject("nextTopic");
        // nextTopic, like topic below, stays null when its key is absent or is not an object.
        if (nextTopicObject != null) {
            nextTopic = new Topic();
            nextTopic.parse(nextTopicObject);
        }
        QuestionItem.addQuestions(questions, data.optJSONArray("questions"));
        JSONObject topicObject = data.optJSONObject("topic");
        if (topicObject != null) {
            topic = new Topic();
            topic.parse(topicObject);
        }
        // Related topics are appended in array order, and non-object elements are skipped.
        JSONArray relatedTopicsArray = data.optJSONArray("relatedTopics");
        if (relatedTopicsArray != null) {
            for (int i = 0; i < relatedTopicsArray.length(); i++) {
                JSONObject item = relatedTopicsArray.optJSONObject(i);
                if (item != null) {
                    Topic child = new Topic();
                    child.parse(item);
                    relatedTopics.add(child);
                }
            }
        }
    }

    public static class Topic implements Serializable {

        private static final long serialVersionUID = 1L;

        public String addTime;
        public String desc;
        public String name;
        public String topicId;
        public String pictureUrl;
        public String imageUrl;
        public String id;
        public boolean isCollected;
        public String description;
        public String backgroundColor;

        /**
         * desc and description, and pictureUrl and imageUrl, are read as separate keys. A response
         * may fill only one key of each pair, leaving the other an empty string.
         */
        public void parse(JSONObject json) {
            addTime = json.optString("addTime");
            desc = json.optString("desc");
            name = json.optString("name");
            topicId = json.optString("topicId");
            pictureUrl = json.optString("pictureUrl");
            imageUrl = json.optString("imageUrl");
            id = json.optString("id");
            isCollected = json.optBoolean("isCollected");
            description = json.optString("description");
            backgroundColor = json.optString("backgroundColor");
        }
    }
}
