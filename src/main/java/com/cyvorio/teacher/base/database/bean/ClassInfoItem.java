/*
 * Holds one class parsed from a server object and carries it between screens. fromJson fills the
 * fields and builds a teacher record, two name/value lists and a list of homeworks. The name/value
 * lists go through a private serialisable pair, and the teacher record and homeworks through their
 * own fromJson. writeToParcel and CREATOR both go through Java serialisation of the whole object
 * rather than writing fields one by one, so the two must stay paired on that format.
 */
package com.cyvorio.teacher.base.database.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvorio.teacher.base.services.model.TeacherInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class of the teacher. It travels in Bundles both as a Parcelable and as a Serializable;
 * the parcel carries the serialised object.
 */
public class ClassInfoItem implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public String classId;
    public String isProp;
    public String classCode;
    public int classType;
    public String gradeCode;
    public String newUserTask;
    public String className;
    public String photoUrl;
    public int gradeId;
    public String classPhoto;
    public int status;
    public TeacherInfo teacherInfo;
    public String grade;
    public String avatarUrl;
    public String gradeType;
    public List<NameValuePair> statistics = new ArrayList<NameValuePair>();
    public int unpublishedCount;
    public List<HomeworkItem> homeworks = new ArrayList<HomeworkItem>();
    public int learnMode;
    public String headUrl;
    public String groupCode;
    public String studentCount;
    public List<NameValuePair> statList = new ArrayList<NameValuePair>();
    public String groupName;
    public String groupId;
    public String subject;
    public String groupNo;
    public String headPhoto;
    public long createTime;
    public int type;
    public String classImage;
    public int subjectCode;
    public int transferStatus;

    /**
     * A null object returns this unchanged. The three lists are appended to, so parsing twice into
     * one instance doubles their entries. teacherInfo is replaced only when the key holds an
     * object; otherwise the earlier value stays.
     */
    public ClassInfoItem fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        classId = json.optString("classId");
        isProp = json.optString("isProp");
        classCode = json.optString("classCode");
        // Integer fields read 0 when the key is missing or not a number, and string fields read an
        // empty string.
        classType = json.optInt("classType");
        gradeCode = json.optString("gradeCode");
        newUserTask = json.optString("newUserTask");
        className = json.optString("className");
        photoUrl = json.optString("photoUrl");
        gradeId = json.optInt("gradeId");
        classPhoto = json.optString("classPhoto");
        status = json.optInt("status");
        JSONObject teacherInfoObject = json.optJSONObject("teacherInfo");
        if (teacherInfoObject != null) {
            teacherInfo = new TeacherInfo().fromJson(teacherInfoObject);
        }
        grade = json.optString("grade");
        avatarUrl = json.optString("avatarUrl");
        gradeType = json.optString("gradeType");
        JSONArray statisticsArray = json.optJSONArray("statistics");
        if (statisticsArray != null) {
            for (int i = 0; i < statisticsArray.length(); i++) {
                JSONObject item = statisticsArray.optJSONObject(i);
                if (item != null) {
                    // Only object entries become pairs; name and value are each empty when their
                    // key is missing.
                    statistics.add(new StatPair(item.optString("name"), item.optString("value")));
                }
            }
        }
        unpublishedCount = json.optInt("unpublishedCount");
        JSONArray homeworksArray = json.optJSONArray("homeworks");
        if (homeworksArray != null) {
            for (int i = 0; i < homeworksArray.length(); i++) {
                JSONObject item = homeworksArray.optJSONObject(i);
                if (item != null) {
                    // Each homework entry is parsed by HomeworkItem.fromJson, so the class holds
                    // built homework items, not raw JSON.
                    homeworks.add(new HomeworkItem().fromJson(item));
                }
            }
        }
        learnMode = json.optInt("learnMode");
        headUrl = json.optString("headUrl");
        groupCode = json.optString("groupCode");
        // studentCount stays a string here, unlike the int counts beside it.
        studentCount = json.optString("studentCount");
        JSONArray statListArray = json.optJSONArray("statList");
        if (statListArray != null) {
            for (int i = 0; i < statListArray.length(); i++) {
                JSONObject item = statListArray.optJSONObject(i);
                if (item != null) {
                    statList.add(new StatPair(item.optString("name"), item.optString("value")));
                }
            }
        }
        groupName = json.optString("groupName");
        groupId = json.optString("groupId");
        subject = json.optString("subject");
        groupNo = json.optString("groupNo");
        headPhoto = json.optString("headPhoto");
        // createTime is read as a long; a missing key gives 0.
        createTime = json.optLong("createTime");
        type = json.optInt("type");
        classImage = json.optString("classImage");
        subjectCode = json.optInt("subjectCode");
        transferStatus = json.optInt("transferStatus");
        return this;
    }

    /**
     * Fills target from the class object of a class list.
     */
    public void fillFromJson(ClassInfoItem target, JSONObject json) {
        // The receiver is not used: the result goes into target, and a null target throws
        // NullPointerException here.
        target.fromJson(json);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors, only the serialised bytes.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object graph through Java serialisation, including teacherInfo and
        // every list element. Every value placed in these fields must therefore be serialisable
        // for the write to succeed; flags are ignored.
        dest.writeSerializable(this);
    }

    /**
     * A name/value pair that serialises with the item; the platform's BasicNameValuePair is not
     * Serializable.
     */
    private static class StatPair implements NameValuePair, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final String value;

        StatPair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getValue() {
            return value;
        }
    }

    public static final Parcelable.Creator<ClassInfoItem> CREATOR = new Parcelable.Creator<ClassInfoItem>() {
        @Override
        public ClassInfoItem createFromParcel(Parcel in) {
            // Reads back the single serialised object that writeToParcel wrote and casts it to
            // this class.
            return (ClassInfoItem) in.readSerializable();
        }

        @Override
        public ClassInfoItem[] newArray(int size) {
            return new ClassInfoItem[size];
        }
    };
}
