/*
 * Stand-in: plain replacement of the analytics SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Analytics entry points; every event and page call is dropped. */
public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void openActivityDurationTrack(boolean enabled) {
    }
}
