/*
 * Wraps app-wide broadcasts: each static method builds an Intent with a fixed action string,
 * attaches its arguments as extras and sends it through ReceiverUtil.sendBroadcast. Receivers
 * match on the action and must read the same extra keys used here. Some actions are shared. Both
 * school methods send one action with different extras, and both class-group methods send one
 * action, with or without a class id.
 */
package com.cyvorio.teacher.base.util;

import android.content.Intent;

import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.base.bean.PinyinIndexModel;
import com.cyvorio.teacher.base.bean.TreeNode;

public class BroadcastSender {
    /**
     *  发送作业被批改的广播
     */
    public static void sendHomeworkCorrectChanged(){
        // Actions are plain strings, so a receiver whose filter differs by a single character
        // never gets the broadcast.
        Intent intent = new Intent("com.cyvorio.teacher.action_homeworkcorrectchange");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送打开红包的广播
     */
    public static void sendRedpkgOpened(){
        Intent intent = new Intent("com.cyvorio.teacher_redpkg_opened");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送小贴士的广播
     */
    public static void sendVirtualTip(){
        Intent intent = new Intent("com.cyvorio.teacher.action_virtualtip");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送学校改变的广播
     */
    public static void sendSchoolChanged(PinyinIndexModel school, String clazzname){
        // Carries the school model and the class name; the action matches sendCitySchoolChanged,
        // so receivers tell the two apart by which extras are present.
        Intent intent = new Intent("com.cyvorio.teacher.action_school_chande");
        // PinyinIndexModel has to be a type Intent.putExtra accepts, such as Serializable or
        // Parcelable, for this call to compile.
        intent.putExtra("school", school);
        intent.putExtra("clazzname", clazzname);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送学校改变的广播
     */
    public static void sendCitySchoolChanged(TreeNode node, String schoolName, String clazzname){
        // Sends the same action as sendSchoolChanged, but with a city node and a school name
        // string instead of a school model.
        Intent intent = new Intent("com.cyvorio.teacher.action_school_chande");
        intent.putExtra("city", node);
        intent.putExtra("schoolName", schoolName);
        intent.putExtra("clazzname", clazzname);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送催交作业的广播
     */
    public static void sendUrgeHomeworkCommit(){
        Intent intent = new Intent("com.cyvorio.teacher.action_urge_homework_commit");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送教材改变的广播
     */
    public static void sendTextbookChanged(boolean remove){
        Intent intent = new Intent("com.cyvorio.textbook.changed");
        // The flag is stored under the key remove, and receivers read it with getBooleanExtra and
        // their own default.
        intent.putExtra("remove", remove);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送课本改变的广播
     */
    public static void sendBookChanged(){
        Intent intent = new Intent("com.cyvorio.book.changed");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送小组改变的广播
     */
    public static void sendPersonGroupChanged(){
        Intent intent = new Intent("com.cyvorio.persongroup.changed");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送当前所选科目修改的广播
     */
    public static void sendSubjectInfoChanged(String subjectcode, String gradepart){
        Intent intent = new Intent("com.cyvorio.subjectinfo.changed");
        intent.putExtra("subjectcode", subjectcode);
        intent.putExtra("gradepart", gradepart);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送题库切换至我的的广播
     */
    public static void sendMineSwitch(){
        Intent intent = new Intent("com.cyvorio.main.bank.switch_mine");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送题库推荐刷新的广播
     */
    public static void sendRecommendRefresh(){
        Intent intent = new Intent("com.cyvorio.main.bank.recoomend_refresh");
        ReceiverUtil.sendBroadcast(intent);
    }


    /**
     *  发送底部主Tab的广播
     */
    public static void sendMainTab(int tab,String subTab){
        Intent intent = new Intent("com.cyvorio.teacher.main_tab");
        // tab is an int extra and subTab a string extra, so receivers need getIntExtra and
        // getStringExtra with these keys.
        intent.putExtra("tab", tab);
        intent.putExtra("subTab", subTab);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送作业刷新的广播
     */
    public static void sendHomeworkRefresh(){
        Intent intent = new Intent("com.cyvorio.teacher_homework_refresh");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     * 发送班级小组修改的广播
     */
    public static void sendClassGroupChanged(){
        // Sent with no extras, so receivers of this shared action get null from getStringExtra for
        // classid and can tell it from sendClassGroupChangedWithId.
        Intent intent = new Intent("com.cyvorio.teacher_classgroupchange");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     * 发送班级小组修改的广播
     */
    public static void sendClassGroupChangedWithId(String classid){
        Intent intent = new Intent("com.cyvorio.teacher_classgroupchange");
        intent.putExtra("classid", classid);
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     * 发送班级信息更改的广播
     */
    public static void sendClassInfoChanged(boolean delete, String headUrl, String className, String classid){
        Intent intent = new Intent("com.cyvorio.teacher_classinfo_changed");
        // The extra keys are lowercase and differ from the parameter names: headurl, classname and
        // class_delete.
        intent.putExtra("classid", classid);
        intent.putExtra("headurl", headUrl);
        intent.putExtra("classname", className);
        intent.putExtra("class_delete", delete);
        ReceiverUtil.sendBroadcast(intent);
    }

    public static void sendClassTransferChanged(){
        // Signals the event only and carries no extras.
        Intent intent = new Intent("com.cyvorio.teacher_class_transfer_changed");
        ReceiverUtil.sendBroadcast(intent);
    }

    /**
     *  发送班级信息滚动到顶部的广播
     */
    public static void sendClassInfoScrollToTop(int delayTime, String classId){
        Intent intent = new Intent("com.cyvorio.teacher_classinfo_scroll_to_top");
        // The keys differ from the parameter names: the delay goes under delaytime and the class
        // id under needscrollclass.
        intent.putExtra("delaytime", delayTime);
        intent.putExtra("needscrollclass", classId);
        ReceiverUtil.sendBroadcast(intent);
    }
}
