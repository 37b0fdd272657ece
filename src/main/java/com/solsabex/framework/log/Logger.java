package com.solsabex.framework.log;

import android.util.Log;

/**
 * Debug log wrapper over android.util.Log.
 */
public class Logger {

    private static final String TAG = "solsabex";

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }

    /**
     * Records a message under a key, e.g. the screens a user passed through.
     */
    public static void record(String key, String msg) {
        Log.i(key, String.valueOf(msg));
    }
}
