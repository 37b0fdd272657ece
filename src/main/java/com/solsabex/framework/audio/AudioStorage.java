/*
 * Returns the folder for downloaded audio: an "audio" directory under the external cache, or under
 * the internal cache when no external cache directory is available.
 */
package com.solsabex.framework.audio;

import android.content.Context;

import com.cyvorio.wb.framework.utils.BaseApp;

import java.io.File;

/**
 * Where downloaded audio is kept.
 */
public class AudioStorage {

    public static File getCacheDir() {
        Context context = BaseApp.getAppContext();
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
