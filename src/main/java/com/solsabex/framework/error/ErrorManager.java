/*
 * Maps server error codes to user-facing messages from a fixed table that is filled once in the
 * lazily created singleton. Codes that are empty or not in the table get a fallback text chosen by
 * the caller, or the default message.
 */
package com.solsabex.framework.error;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a server error code into a message for the user.
 */
public class ErrorManager {

    private static final String DEFAULT_HINT = "操作失败，请稍后重试";

    private static ErrorManager instance;

    /**
     * Keys are matched as exact strings, so a code with extra spaces or leading zeros finds no
     * message.
     */
    private final Map<String, String> hints = new HashMap<String, String>();

    private ErrorManager() {
        hints.put("20005", "作业不存在");
        hints.put("20011", "答案不存在");
        hints.put("20013", "学生不存在");
        hints.put("21003", "该年级没有这个学科");
        hints.put("21004", "该学段不能创建班级");
        hints.put("21201", "已经表扬过了");
        hints.put("21202", "已经推荐过了");
        hints.put("37006", "今日金币已达上限");
        hints.put("37009", "钻石已经用完了");
        hints.put("37010", "已经赠送过钻石了");
    }

    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
        }
        return instance;
    }

    /**
     * The message for code, or fallback when the code has none.
     */
    public String getErrorHint(String code, String fallback) {
        // An empty or null code skips the lookup and goes straight to the fallback.
        if (!TextUtils.isEmpty(code) && hints.containsKey(code)) {
            return hints.get(code);
        }
        return fallback;
    }

    public String getErrorHint(String code) {
        return getErrorHint(code, DEFAULT_HINT);
    }
}
