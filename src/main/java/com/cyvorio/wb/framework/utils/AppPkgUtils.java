/*
 * Reads the package info of the context's own package and returns its version code or name. Any
 * exception in that lookup, including a null context, gives 0 or "" instead.
 */
package com.cyvorio.wb.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Version of the installed app package.
 */
public class AppPkgUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
