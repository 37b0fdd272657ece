/*
 * Stand-in: plain replacement of the analytics SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Channel configuration. */
public class AnalyticsConfig {
    private static final String CHANNEL_META_DATA = "UMENG_CHANNEL";

    private static volatile String channel;

    private AnalyticsConfig() {
    }

    public static void setChannel(String value) {
        channel = value;
    }

    /**
     * The channel given to setChannel; if none, the manifest meta-data UMENG_CHANNEL of the
     * context's application when it can be read; else null. Never throws.
     */
    @SuppressWarnings("deprecation") // Bundle.get: the value may be a string or a number
    public static String getChannel(Context context) {
        String value = channel;
        if (value != null || context == null) {
            return value;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            if (pm == null || packageName == null) {
                return null;
            }
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = info == null ? null : info.metaData;
            Object meta = metaData == null ? null : metaData.get(CHANNEL_META_DATA);
            return meta == null ? null : String.valueOf(meta);
        } catch (Exception e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
