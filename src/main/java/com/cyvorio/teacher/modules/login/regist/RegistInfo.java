/*
 * Holds the school name, stage code and subject code chosen during registration in one lazily
 * created, process-wide instance. The steps that fill it and the fragment that sends the request
 * share it this way without passing it around. clear sets all three back to null.
 */
package com.cyvorio.teacher.modules.login.regist;

/**
 * What the registration steps collected so far.
 */
public class RegistInfo {

    private static RegistInfo instance;

    private String schoolName;
    private String gradePart;
    private String subject;

    private RegistInfo() {
    }

    public static synchronized RegistInfo getInstance() {
        if (instance == null) {
            instance = new RegistInfo();
        }
        return instance;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    /**
     * The stage (学段) code and the subject code picked in SelectSubjectFragment.
     */
    public void setSubject(String gradePart, String subject) {
        this.gradePart = gradePart;
        this.subject = subject;
    }

    public String getGradePart() {
        return gradePart;
    }

    public String getSubject() {
        return subject;
    }

    public void clear() {
        schoolName = null;
        gradePart = null;
        subject = null;
    }
}
