/*
 * Sends one blocking HTTP request and fills the caller's result object in place. Each get or post
 * builds its body as JSON, a url-encoded form or multipart data, then hands it to request. request
 * writes the body, reads the answer from the input or error stream, and passes the text to fill,
 * which sets the status code and calls the result's parse. The cached get also reads and writes
 * answers through CacheTable, which is looked up in DataBaseManager on each call.
 */
package com.solsabex.framework.network;

import android.util.Log;

import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.cache.CacheTable;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Blocking HTTP call that fills the given result from the JSON answer and returns it. Run it off the
 * UI thread. The result is never null: a failed connection leaves its status code 0.
 */
public class ApiRequest<T extends BaseResult> {

    private static final String TAG = "ApiRequest";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * This boundary separates the multipart sections and is repeated in the Content-Type header,
     * so both must use the same text.
     */
    private static final String BOUNDARY = "----ApiRequestBoundary7e3a1";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public T get(String url, T result) {
        return request(url, "GET", null, null, result);
    }

    /**
     * A cache argument stores the available answer under the url. A positive one first serves a
     * stored answer younger than that many ms; 0 and -1 always go to the network.
     */
    public T get(String url, T result, long cacheMillis) {
        CacheTable table = getCacheTable();
        // A stored answer is only read when cacheMillis is positive. A table that is absent, for
        // example because no DatabaseHelper was set, disables caching.
        if (cacheMillis > 0 && table != null) {
            String json = table.getCache(url, cacheMillis);
            // An entry that is not valid JSON makes fill return false, so the request falls
            // through to the network.
            if (json != null && fill(result, HttpURLConnection.HTTP_OK, json)) {
                return result;
            }
        }
        request(url, "GET", null, null, result);
        // Only answers with HTTP 200 and the success code are stored, so an error answer never
        // replaces a good cached one.
        if (table != null && result.isAvailable() && result.getRawJson() != null) {
            table.putCache(url, result.getRawJson());
        }
        return result;
    }

    public T post(String url, String json, T result) {
        // A null json still sends a POST, with an empty body of length 0.
        byte[] body = json == null ? new byte[0] : json.getBytes(UTF8);
        return request(url, "POST", "application/json; charset=utf-8", body, result);
    }

    public T post(String url, List<? extends NameValuePair> params, T result) {
        return request(url, "POST", "application/x-www-form-urlencoded; charset=utf-8",
                encodeForm(params).getBytes(UTF8), result);
    }

    public T post(String url, Map<String, HttpExecutor.ByteFile> files,
            List<? extends NameValuePair> params, T result) {
        // Each part is "--boundary", its headers, a blank line, the data and CRLF. Plain
        // parameters come first, then files.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (NameValuePair pair : params) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + pair.getName() + "\"\r\n\r\n").getBytes(UTF8));
                    out.write((pair.getValue() == null ? "" : pair.getValue()).getBytes(UTF8));
                    out.write("\r\n".getBytes(UTF8));
                }
            }
            if (files != null) {
                for (Map.Entry<String, HttpExecutor.ByteFile> entry : files.entrySet()) {
                    HttpExecutor.ByteFile file = entry.getValue();
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"; filename=\"" + file.name
                            + "\"\r\nContent-Type: " + file.mimeType + "\r\n\r\n").getBytes(UTF8));
                    out.write(file.data);
                    out.write("\r\n".getBytes(UTF8));
                }
            }
            // The closing boundary ends with "--". Without it the server cannot tell where the
            // last part stops.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
        } catch (IOException e) {
            // The result is returned without any request, so its status stays as it was, 0 on a
            // new result.
            return result;
        }
        return request(url, "POST", "multipart/form-data; boundary=" + BOUNDARY,
                out.toByteArray(), result);
    }

    private T request(String url, String method, String contentType, byte[] body, T result) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            conn.setUseCaches(false);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                // The exact byte count is declared up front, so the body is streamed rather than
                // buffered again by the connection.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }
            int status = conn.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null. In that case
            // the text is empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = in == null ? "" : readText(in);
            // A body that is not JSON, such as an HTML error page with status 502, still records
            // the status, but errorCode stays null, so isAvailable is false.
            if (!fill(result, status, text)) {
                result.setStatusCode(status);
            }
        } catch (IOException e) {
            // The status is not set on this path, so a new result keeps 0, and a timeout is only
            // logged.
            Log.w(TAG, method + " " + url + " failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /** Parses the text into result; false when it is no JSON object. */
    private static boolean fill(BaseResult result, int status, String text) {
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            return false;
        }
        result.setStatusCode(status);
        try {
            // A subclass parse error is logged but still counts as filled, so the status set just
            // before is kept.
            result.parse(json);
        } catch (RuntimeException e) {
            Log.w(TAG, "parse failed: " + e);
        }
        return true;
    }

    private static CacheTable getCacheTable() {
        try {
            // getTable throws IllegalStateException when no DatabaseHelper was set, and that
            // becomes null here.
            return DataBaseManager.getInstance().getTable(CacheTable.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String encodeForm(List<? extends NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (NameValuePair pair : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into "+". For example, ("q","a b") gives "q=a+b", and a
                // null value gives "q=".
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                if (pair.getValue() != null) {
                    sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // UnsupportedEncodingException is an IOException, and UTF-8 is a charset every Java
            // platform has, so this is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }
}
