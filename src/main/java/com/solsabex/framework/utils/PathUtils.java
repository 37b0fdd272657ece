package com.solsabex.framework.utils;

import android.net.Uri;

public class PathUtils {

    /**
     * The path part of a URL (no scheme, host or query); "" when it has none.
     */
    public static String getPath(String url) {
        String path = Uri.parse(url).getPath();
        return path == null ? "" : path;
    }
}
