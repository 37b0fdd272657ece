/*
 * A Serializable holder of plain public fields for content, identifiers, counts and times, with no
 * logic of its own.
 */
package com.cyvorio.teacher.base.bean;

import java.io.Serializable;

public class DataBean implements Serializable{
    public String content;
    public String title;
    public String subject;
    public int count;
    public String tag;
    public long timestamp;
    public String extra;
    public String studentId;
    public String classId;
    public int subjectCode;
    public String homeworkId;
    public long date;
}
