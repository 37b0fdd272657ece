/*
 * Downloads a URL to a path on the calling thread. The body goes to the path plus ".tmp" and is
 * renamed over the target only after it has fully arrived, so a failure during the transfer leaves
 * any earlier file untouched. Both public overloads run fetch and then report the result once;
 * only the first also reports start and progress.
 */
package com.cyvorio.teacher.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file on the calling thread. The body goes to a temporary file first,
 * so the target only appears complete.
 */
public final class FileDownloader {

    private static final int TIMEOUT = 30 * 1000;

    public interface DownloadCallback {
        void onStart(long total);

        void onProgress(long current, long total);

        void onFinish(boolean success);
    }

    public interface DownloadCallback2 {
        void onDownloadFinished(boolean success);
    }

    private FileDownloader() {
    }

    public static Boolean download(String url, String path, DownloadCallback callback) {
        boolean success = fetch(url, path, callback);
        if (callback != null) {
            callback.onFinish(success);
        }
        return success;
    }

    /**
     * This overload gets no start or progress calls, because fetch runs without a callback.
     */
    public static Boolean download(String url, String path, DownloadCallback2 callback) {
        boolean success = fetch(url, path, null);
        if (callback != null) {
            callback.onDownloadFinished(success);
        }
        return success;
    }

    private static boolean fetch(String url, String path, DownloadCallback callback) {
        if (url == null || path == null) {
            return false;
        }
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The temporary file sits next to the target, so the final rename stays within one
        // directory.
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 fails before the temporary file is opened; the finally
            // block still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and progress then carries -1 as the
            // total.
            long total = connection.getContentLength();
            if (callback != null) {
                callback.onStart(total);
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long current = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                if (callback != null) {
                    // Called once per read; for example, a 20000-byte body read in full 8192-byte
                    // chunks reports 8192, 16384, then 20000.
                    callback.onProgress(current, total);
                }
            }
            // Closed before the rename so the bytes are on disk; setting it to null keeps the
            // finally block from closing it a second time.
            out.close();
            out = null;
            if (target.exists()) {
                target.delete();
            }
            // On success the temporary file has become the target, so the cleanup below finds
            // nothing to delete.
            return temp.renameTo(target);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }
}
