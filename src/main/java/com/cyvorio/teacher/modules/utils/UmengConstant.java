/*
 * Static string constants and no other members; the EVENT_PHONE_ values name events, as the group
 * comments call them, and the lower-case values are keys and result strings that go with them.
 */
package com.cyvorio.teacher.modules.utils;

/**
 * Has no instance state or methods, so callers read the public static final fields directly.
 */
public class UmengConstant {
    
    public static final String LOGIN = "EVENT_PHONE_LOGIN";
    
    /**
     * Differs from LOGIN only in its last word; each value must be passed exactly, since string
     * comparison is case-sensitive.
     */
    public static final String REGIST = "EVENT_PHONE_REGIST";
    
    public static final String RESULT_CODE = "result_code";
    
    // 登录或注册的统计事件标识
    public static final String RESULT = "result";
    /**
     * SUCCESS, FAIL and TIMEOUT are three distinct lower-case values, in the same style as the
     * RESULT key above.
     */
    public static final String SUCCESS = "success";
    public static final String FAIL = "fail";
    public static final String TIMEOUT = "timeout";
    /**
     * Unlike the other keys, this value is camelCase with no underscore, so callers must match
     * that spelling exactly.
     */
    public static final String REQ_TIME = "reqTime";
    
    // 注册进度统计
    public static final String REGIST_STEP = "EVENT_PHONE_REGIST_STEP";
    public static final String REGIST_STEP_TYPE = "regist_step_type";
    
    // 获取校园列表
    public static final String REGIST_GET_SCHOOL_LIST = "EVENT_PHONE_REGIST_GET_SCHOOL";
    
    // 用户注册资料录入
    public static final String LOGIN_USERINFO = "EVENT_PHONE_REGIST_USER";
    public static final String LOGIN_USER_INFO_SCHOOL = "login_user_school";
    public static final String LOGIN_USER_INFO_SUBJECT = "login_user_subject";
    
    public static final String KEY_REGIST_STEP = "regist_step";

    public static final String PAGE_ACCESS_COUNT = "EVENT_PHONE_PAGE_ACCESS_COUNT";
    
    public static final String EVENT_PHONE_SMS = "EVENT_PHONE_SMS";
    /**
     * The value is "message_phone", in a different word order from the constant's name.
     */
    public static final String KEY_MESSAGE = "message_phone";
    
    // 上传订正的统计事件标识
    public static final String UPLOAD_CORRECT = "EVENT_PHONE_UPLOAD_CORRECT";
    
    public static final String SUBMIT_HOMEWORK = "EVENT_PHONE_SUBMIT_HOMEWORK";
    
    public static final String SUBMIT_HOMEWORK_DATE = "submit_homework_date";
    
    public static final String SUBMIT_HOMEWORK_DEVICE = "submit_homework_device";

    // 选择题型枚举
    public static final String KEY_QUESTION_TYPE_CHOICE = "question_type_choice";// 选择题
    /**
     * Every question-type key is "question_type_" followed by one lower-case word, with compound
     * names joined (fillin, multichoice, answerfillin).
     */
    public static final String KEY_QUESTION_TYPE_FILL_IN = "question_type_fillin"; // 填空题
    public static final String KEY_QUESTION_TYPE_RATIONAL = "question_type_rational"; // 应用题
    public static final String KEY_QUESTION_TYPE_SUBJECTIVE = "question_type_subjective"; // 主观题
    public static final String KEY_QUESTION_TYPE_COMPREHENSION = "question_type_comprehension"; // 理解题
    public static final String KEY_QUESTION_TYPE_COMPOSITION = "question_type_composition"; // 作文
    public static final String KEY_QUESTION_TYPE_MULTI_CHOICE = "question_type_multichoice";// 多项选择
    public static final String KEY_QUESTION_TYPE_TRANSLATE = "question_type_translate";// 翻译
    public static final String KEY_QUESTION_TYPE_ANSWERFILLIN = "question_type_answerfillin"; // 问答填空
    public static final String KEY_QUESTION_TYPE_CLOZE = "question_type_cloze";// 完型填空
}
