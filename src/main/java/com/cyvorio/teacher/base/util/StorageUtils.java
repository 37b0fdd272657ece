/*
 * Every getter resolves the base directory again and builds the named subdirectory under it, so
 * the location follows the current mount state.
 */
package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.os.Environment;

import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;

/**
 * The app's directories. They sit in the app's external files directory when external storage is
 * mounted, else in its internal files directory; each is created on first use.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getAppDir() {
        Context context = BaseApp.getAppContext();
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        // getExternalFilesDir can return null even while storage is mounted, so internal storage
        // is the fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return ensure(dir);
    }

    public static String getRootPath() {
        return getAppDir().getAbsolutePath();
    }

    public static File getDownloadDir() {
        return getSubDir("download");
    }

    public static File getCacheDir() {
        return getSubDir("cache");
    }

    public static String getCachePath() {
        return getCacheDir().getAbsolutePath();
    }

    public static File getPhotoDir() {
        return getSubDir("photo");
    }

    public static File getCorrectDir() {
        return getSubDir("correct");
    }

    public static File getAudioDir() {
        return getSubDir("audio");
    }

    public static String getImageDir() {
        return getSubDir("image").getAbsolutePath();
    }

    public static File getImageCacheDir() {
        return getSubDir("imagecache");
    }

    /**
     * Resolved on every call, so if the storage state changes, the same name can point to a
     * different place.
     */
    private static File getSubDir(String name) {
        return ensure(new File(getAppDir(), name));
    }

    /**
     * The result of mkdirs is ignored, so a directory that could not be created is still returned.
     */
    private static File ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
