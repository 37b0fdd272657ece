/*
 * Keeps all tag state in memory in four collections: the positive and negative catalogue lists,
 * and two maps from student id to that student's positive or negative list. The catalogue lists
 * are refilled in place on set and kept free of repeats on single adds. Per-student lists are
 * stored exactly as passed on set, and are created on first batch add. One observer is created
 * with the service and handed out to callers; nothing in this class notifies it.
 */
package com.cyvorio.teacher.modules.homework.services;

import com.cyvorio.teacher.base.bean.OnlineTagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompositionServiceImp implements CompositionService{

    /**
     * A student id has no entry until setStudentPosTags or addStudentPostTags first writes one.
     */
    private HashMap<String, List<OnlineTagInfo>> mPositiveList = new HashMap<String, List<OnlineTagInfo>>();

    private HashMap<String, List<OnlineTagInfo>> mNegativeList = new HashMap<String, List<OnlineTagInfo>>();
    /**
     * The catalogue lists are never reassigned, only cleared and refilled, so a reference from
     * getAllPosTags or getAllNegTags stays live and sees later changes.
     */
    private List<OnlineTagInfo> mAllPositiveTags = new ArrayList<OnlineTagInfo>();
    private List<OnlineTagInfo> mAllNegativeTags = new ArrayList<OnlineTagInfo>();

    /**
     * A single observer for each service instance, shared by every caller of
     * getCompositionServiceObsever.
     */
    CompositionServiceObserver mCompositionServiceObserver = new CompositionServiceObserver();


    public CompositionServiceImp(){

    }

    @Override
    public CompositionServiceObserver getCompositionServiceObsever() {
        return mCompositionServiceObserver;
    }

    @Override
    public void setAllPositiveTags(List<OnlineTagInfo> tags){
        // Clearing first makes this a replace rather than a merge, and any repeats in the incoming
        // list are kept, unlike with addPosTag.
        mAllPositiveTags.clear();
        mAllPositiveTags.addAll(tags);
    }

    @Override
    public void setAllNegativeTags(List<OnlineTagInfo> tags) {
        mAllNegativeTags.clear();
        mAllNegativeTags.addAll(tags);
    }

    @Override
    public List<OnlineTagInfo> getAllPosTags() {
        return mAllPositiveTags;
    }

    @Override
    public List<OnlineTagInfo> getAllNegTags() {
        return mAllNegativeTags;
    }

    @Override
    public void addPosTag(OnlineTagInfo tag) {
        // contains relies on OnlineTagInfo.equals, so adding an equal tag twice leaves one entry.
        if(!mAllPositiveTags.contains(tag)){
            mAllPositiveTags.add(tag);
        }
    }

    @Override
    public void removePosTag(OnlineTagInfo tag) {
        // remove(Object) drops only the first equal entry, so a repeat brought in by
        // setAllPositiveTags would take a second call.
        if(mAllPositiveTags.contains(tag)) {
            mAllPositiveTags.remove(tag);
        }
    }

    @Override
    public void addNegTag(OnlineTagInfo tag) {
        if(!mAllNegativeTags.contains(tag)){
            mAllNegativeTags.add(tag);
        }
    }

    @Override
    public void removeNegTag(OnlineTagInfo tag) {
        if(mAllNegativeTags.contains(tag)) {
            mAllNegativeTags.remove(tag);
        }
    }

    @Override
    public void setStudentPosTags(String npuserid, List<OnlineTagInfo> tags) {
        // Stores the caller's list itself, so later changes made by the caller or by the add and
        // remove batch methods show on both sides.
        mPositiveList.put(npuserid,tags);
    }

    @Override
    public void setStudentNegTags(String npuserid, List<OnlineTagInfo> tags) {
        mNegativeList.put(npuserid,tags);
    }

    @Override
    public List<OnlineTagInfo> getStudentPosTags(String npuserid) {
        // Returns null, not an empty list, for a student id that was never set or added to.
        return mPositiveList.get(npuserid);
    }

    @Override
    public List<OnlineTagInfo> getStudentNegTags(String npuserid) {
        return mNegativeList.get(npuserid);
    }

    @Override
    public void addStudentPostTags(String npuserid, List<OnlineTagInfo> tags) {
        List<OnlineTagInfo> taglist = mPositiveList.get(npuserid);
        // The new list is put into the map before filling, so later gets return this same list.
        if(taglist == null){
            taglist = new ArrayList<OnlineTagInfo>();
            mPositiveList.put(npuserid,taglist);
        }
        // Nothing here checks for repeats: adding a tag already in the student's list adds a
        // second copy.
        taglist.addAll(tags);
    }

    @Override
    public void removeStudentPosTags(String npuserid, List<OnlineTagInfo> tags) {
        List<OnlineTagInfo> taglist = mPositiveList.get(npuserid);
        // Does nothing if the student has no list or the batch is null. Otherwise removeAll takes
        // out every equal occurrence, so [A, B, A] minus [A] leaves [B].
        if(taglist!= null && tags != null){
            taglist.removeAll(tags);
        }
    }

    @Override
    public void addStudentNegTags(String npuserid, List<OnlineTagInfo> tags) {
        List<OnlineTagInfo> taglist = mNegativeList.get(npuserid);
        if(taglist == null){
            taglist = new ArrayList<OnlineTagInfo>();
            mNegativeList.put(npuserid,taglist);
        }
        taglist.addAll(tags);
    }

    @Override
    public void removeStudentNegTags(String npuserid, List<OnlineTagInfo> tags) {
        List<OnlineTagInfo> taglist = mNegativeList.get(npuserid);
        // Same rule as the positive side: a missing list or a null batch does nothing.
        if(taglist != null && tags != null){
            taglist.removeAll(tags);
        }
    }



}
