/*
 * Declares a two-level store of OnlineTagInfo tags. The first level is one shared catalogue of
 * positive tags and one of negative tags. The second level is a positive and a negative tag list
 * for each student, keyed by a student id string. Callers get the observer from
 * getCompositionServiceObsever to register listeners.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.bean.OnlineTagInfo;

import java.util.List;

public interface CompositionService {

    /**
     * Derived from the interface name, so this resolves to
     * "com.cyvorio.teacher_compositionservice"; renaming the interface changes the key.
     */
    static final String SERVICE_NAME="com.cyvorio.teacher_"+CompositionService.class.getSimpleName().toLowerCase();
    public CompositionServiceObserver getCompositionServiceObsever();
    public void setAllPositiveTags(List<OnlineTagInfo> tags);
    public void setAllNegativeTags(List<OnlineTagInfo> tags);
    public List<OnlineTagInfo> getAllPosTags();
    public List<OnlineTagInfo> getAllNegTags();
    public void addPosTag(OnlineTagInfo tag);
    public void removePosTag(OnlineTagInfo tag);
    public void addNegTag(OnlineTagInfo tag);
    public void removeNegTag(OnlineTagInfo tag);
    public void setStudentPosTags(String studentId,List<OnlineTagInfo> tags);
    public void setStudentNegTags(String studentId,List<OnlineTagInfo> tags);
    public List<OnlineTagInfo> getStudentPosTags(String studentId);
    public List<OnlineTagInfo> getStudentNegTags(String studentId);
    /**
     * Unlike the set methods, the add and remove student methods take a batch of tags to merge
     * into, or take out of, the student's existing list.
     */
    public void addStudentPostTags(String studentId,List<OnlineTagInfo> tags);
    public void removeStudentPosTags(String studentId,List<OnlineTagInfo> tags);
    public void addStudentNegTags(String studentId,List<OnlineTagInfo> tags);
    public void removeStudentNegTags(String studentId,List<OnlineTagInfo> tags);
}
