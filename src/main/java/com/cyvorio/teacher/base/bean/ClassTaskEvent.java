/*
 * Holds one class task event, filled by parse from a single JSON object: the task and banner URLs,
 * whether to show the task, an event id and a show limit.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassTaskEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    public String taskUrl;
    public boolean showTask;
    public String eventId;
    public int maxShowTimes;
    public String bannerUrl;

    /**
     * json must be non-null, since it is dereferenced without a check; each opt* read turns a
     * missing key into "", false or 0 instead of throwing.
     */
    public void parse(JSONObject json) {
        taskUrl = json.optString("taskUrl");
        showTask = json.optBoolean("showTask");
        eventId = json.optString("eventId");
        maxShowTimes = json.optInt("maxShowTimes");
        bannerUrl = json.optString("bannerUrl");
    }
}
