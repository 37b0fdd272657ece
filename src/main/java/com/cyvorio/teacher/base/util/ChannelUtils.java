/*
 * Reads the release channel from the app's manifest meta-data and falls back to a fixed default.
 */
package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ChannelUtils {

    private static final String META_CHANNEL = "UMENG_CHANNEL";

    private static final String DEFAULT_CHANNEL = "default";

    private ChannelUtils() {
    }

    /**
     * The release channel named in the manifest's meta-data, else the default one.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // The value is read as an Object and turned into text, so a value stored as a
                // number is also returned; an empty string counts as absent.
                Object value = info.metaData.get(META_CHANNEL);
                if (value != null && value.toString().length() > 0) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
        }
        // Also reached when the lookup throws, so callers never get null.
        return DEFAULT_CHANNEL;
    }
}
