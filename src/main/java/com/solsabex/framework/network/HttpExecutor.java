/*
 * Downloads one URL with a blocking GET and streams the body into a FileHttpListener. The listener
 * can refuse at onStart or at any onReceive, and the download stops there. onFailed is called
 * after onStart returned true and the download then stops, and onCompleted only after every byte
 * arrived. HttpResult reports success together with the number of bytes received so far.
 */
package com.solsabex.framework.network;

import android.util.Log;

import com.solsabex.framework.network.listener.FileHttpListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking file download over HTTP GET, streaming the body into a {@link FileHttpListener}.
 */
public class HttpExecutor {

    private static final String TAG = "HttpExecutor";

    /**
     * A part of a multipart upload (see ApiRequest.post with files).
     */
    public static class ByteFile {
        public String name;
        public String mimeType;
        public byte[] data;

        public ByteFile(String name, String mimeType, byte[] data) {
            this.name = name;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    /**
     * @param timeoutSeconds connect and read timeout
     */
    public HttpResult execute(String url, int timeoutSeconds, FileHttpListener listener) {
        HttpURLConnection conn = null;
        long received = 0;
        boolean started = false;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The timeout is given in seconds, so 30 becomes 30000 ms for both connecting and
            // reading.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            int status = conn.getResponseCode();
            // A status other than 200 returns before onStart, so the listener hears nothing at
            // all.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResult(false, 0);
            }
            // getContentLength is -1 when the server sends no length, and the size check below is
            // then skipped.
            long total = conn.getContentLength();
            started = listener.onStart(0, total);
            if (!started) {
                // A refused start is also reported through onFailed, so the listener sees one end
                // callback.
                listener.onFailed();
                return new HttpResult(false, 0);
            }
            InputStream in = conn.getInputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    received += n;
                    // Returning false from onReceive stops the download. For example, a write
                    // error in the listener makes the result report failure with the bytes counted
                    // so far.
                    if (!listener.onReceive(buf, 0, n)) {
                        listener.onFailed();
                        return new HttpResult(false, received);
                    }
                }
            } finally {
                in.close();
            }
            // A stream that ends early, such as 600 of 1000 announced bytes, counts as failed even
            // without an exception.
            if (total >= 0 && received != total) {
                listener.onFailed();
                return new HttpResult(false, received);
            }
            boolean completed = listener.onCompleted();
            return new HttpResult(completed, received);
        } catch (IOException e) {
            Log.w(TAG, "download " + url + " failed: " + e);
            // The started flag keeps onFailed from being called when onStart was never reached or
            // had refused.
            if (started) {
                listener.onFailed();
            }
            return new HttpResult(false, received);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
