package com.solsabex.framework.url;

/**
 * URL helpers.
 */
public class UrlUtils {

    /**
     * The last path segment of a URL, without query or fragment; "" for null.
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
