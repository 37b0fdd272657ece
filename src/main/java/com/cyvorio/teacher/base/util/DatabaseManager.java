/*
 * Developer utilities that copy the app database cyvorio.db to the root of external storage, pass
 * a debug tag to a looked-up service, and wipe the framework's cache table and cache directory.
 */
package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.os.Environment;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.cache.CacheTable;
import com.solsabex.framework.service.debug.DebugService;
import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;

public class DatabaseManager {
    private static long lastUpdateTime = -1;
    public static void exportDatabase(Context context) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "cyvorio.db");
        // An existing export is deleted first, so the copy never meets an old file.
        if (file.exists()) {
            file.delete();
        }

        copyDatabase(context, file);
    }

    public static void copyDatabase(Context context, File file) {
        File dbFile = context.getDatabasePath("cyvorio.db");
        try {
            FileUtils.copyFile(dbFile, file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public static void setDebugTag(String tag) {
        try {
            // Any failure here is swallowed, including a missing debug_service or one of another
            // type.
            DebugService debugService = (DebugService) BaseApp
                    .getAppContext().getSystemService("debug_service");
            debugService.setDebugTag(tag);
        } catch (Exception e) {
        }
    }

    public static void clearAllCaches() {
        // Passing null selection and null arguments deletes every row of the cache table before
        // the cache directory is removed.
        DataBaseManager.getInstance().getTable(CacheTable.class).delete(null, null);
        FileUtils.deleteFile(StorageUtils.getCacheDir().getAbsolutePath());
    }
}
