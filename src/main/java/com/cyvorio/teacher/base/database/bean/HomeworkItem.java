/*
 * Holds one homework parsed from a server object; ClassInfoItem builds its homework list from
 * these. fromJson copies each key into its field with org.json defaults. Several field pairs read
 * the same key, so they hold equal values right after parsing. There is no other logic: all state
 * is public and set either by fromJson or by callers.
 */
package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One homework as listed for the teacher.
 */
public class HomeworkItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String homeworkId;
    public int studentCount;
    public int submitCount;
    public String classId;
    public long publishTime;
    public int orderId;
    public String crontabId;
    public boolean isMarked;
    public boolean needReload;
    public boolean isVirtual;
    public boolean isTimer;
    public String title;
    public long endTime;
    public double rightRate;
    public String activityIcon;
    public String activityTitle;
    public int status;
    public boolean isCrontab;
    public String subjectId;
    public String questionCount;
    public long createTime;
    public long deadline;
    public String name;
    public boolean correcting;
    public int mCommitedNum;
    public long mCreateTs;
    public String mClassName;
    public int mStudentCnt;
    public int mNeedCorrectNum;
    public int mCorrectedNum;
    public double mRightRate;
    public List<String> mSectionName = new ArrayList<String>();
    public String mHomeworkId;
    public int mDownloadStatus;
    public int mDlProgress;
    public long mDeadLineTs;
    public boolean isPlaceholder;
    public boolean isDemo;
    public boolean isScheduled;
    public boolean needsCorrection;
    public int totalStudentCount;
    public int submittedCount;
    public boolean isRecentPending;
    public String redFlowerUrl;
    public long startTime;
    public String subjectCode;
    public String versionName;
    public int stage;
    public boolean enabled;
    public boolean hidden;

    /**
     * A null object returns this unchanged. mSectionName is the only list, and it is appended to,
     * so parsing twice into one instance repeats its names.
     */
    public HomeworkItem fromJson(JSONObject json) {
        if (json == null) {
            return this;
        }
        homeworkId = json.optString("homeworkId");
        studentCount = json.optInt("studentCount");
        submitCount = json.optInt("submitCount");
        classId = json.optString("classId");
        // Times are read as longs; a missing or non-numeric key gives 0, which cannot be told
        // apart from an explicit 0.
        publishTime = json.optLong("publishTime");
        orderId = json.optInt("orderId");
        crontabId = json.optString("crontabId");
        isMarked = json.optBoolean("isMarked");
        needReload = json.optBoolean("needReload");
        isVirtual = json.optBoolean("isVirtual");
        isTimer = json.optBoolean("isTimer");
        title = json.optString("title");
        endTime = json.optLong("endTime");
        // rightRate is a double taken as sent, with no scaling, and 0 when absent; mRightRate
        // below reads the same key the same way.
        rightRate = json.optDouble("rightRate", 0);
        activityIcon = json.optString("activityIcon");
        activityTitle = json.optString("activityTitle");
        status = json.optInt("status");
        isCrontab = json.optBoolean("isCrontab");
        subjectId = json.optString("subjectId");
        // questionCount stays a string while the other counts are ints.
        questionCount = json.optString("questionCount");
        createTime = json.optLong("createTime");
        deadline = json.optLong("deadline");
        name = json.optString("name");
        correcting = json.optBoolean("correcting");
        // The m-prefixed counts use their own keys (commitedNum, studentCnt, needCorrectNum,
        // correctedNum), so they differ from studentCount and submitCount unless the server sends
        // both.
        mCommitedNum = json.optInt("commitedNum");
        mCreateTs = json.optLong("createTs");
        mClassName = json.optString("className");
        mStudentCnt = json.optInt("studentCnt");
        mNeedCorrectNum = json.optInt("needCorrectNum");
        mCorrectedNum = json.optInt("correctedNum");
        mRightRate = json.optDouble("rightRate", 0);
        JSONArray mSectionNameArray = json.optJSONArray("sectionName");
        if (mSectionNameArray != null) {
            for (int i = 0; i < mSectionNameArray.length(); i++) {
                // Each array position adds one string, and positions holding non-string values are
                // turned to text.
                mSectionName.add(mSectionNameArray.optString(i));
            }
        }
        // mHomeworkId repeats homeworkId from the same key.
        mHomeworkId = json.optString("homeworkId");
        // Download status and progress are read from the object like the rest; nothing here
        // updates them.
        mDownloadStatus = json.optInt("downloadStatus");
        mDlProgress = json.optInt("dlProgress");
        mDeadLineTs = json.optLong("deadLineTs");
        isPlaceholder = json.optBoolean("isPlaceholder");
        isDemo = json.optBoolean("isDemo");
        isScheduled = json.optBoolean("isScheduled");
        needsCorrection = json.optBoolean("needsCorrection");
        totalStudentCount = json.optInt("totalStudentCount");
        submittedCount = json.optInt("submittedCount");
        isRecentPending = json.optBoolean("isRecentPending");
        redFlowerUrl = json.optString("redFlowerUrl");
        startTime = json.optLong("startTime");
        subjectCode = json.optString("subjectCode");
        versionName = json.optString("versionName");
        stage = json.optInt("stage");
        enabled = json.optBoolean("enabled");
        hidden = json.optBoolean("hidden");
        return this;
    }
}
