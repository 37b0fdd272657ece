/*
 * Runs each upload on its own thread: it reads the task's bytes, fetches a token and target
 * address from getTokenUrl(), then posts the form there. If that attempt fails, a retry is
 * notified and the same steps are repeated once with getAlternateTokenUrl(). Every listener call
 * is posted to the main thread through HandlerUtils and read from the task, which upload fills
 * before the thread starts. A read error ends the upload at once, with no token request and no
 * retry.
 */
package com.cyvorio.base.service.upload;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import android.text.TextUtils;

import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.utils.HandlerUtils;

/**
 * Uploads data to the app's server. An upload token, with the address to send to, is fetched
 * from getTokenUrl(); the data then goes there as a multipart form (file, token, type). If either
 * step fails, the same is tried once with getAlternateTokenUrl().
 */
public abstract class UploadService {

    /**
     * Status code passed to onFailure when the task's bytes cannot be read; it comes with an empty
     * rawCode.
     */
    private static final int ERROR_DATA = 10003;

    public abstract String getTokenUrl();

    public abstract String getAlternateTokenUrl();

    /**
     * Returns at once. A null listener leaves any listener already set on the task in place. Each
     * call starts a new thread named "upload", so several uploads can run at the same time.
     */
    public void upload(final UploadTask task, UploadListener listener) {
        if (listener != null) {
            task.setListener(listener);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                runUpload(task);
            }
        }, "upload").start();
    }

    private void runUpload(UploadTask task) {
        notifyStart(task);
        byte[] data;
        try {
            // Read once and reused by both attempts, so a file is not read a second time for the
            // retry.
            data = task.readData();
        } catch (IOException e) {
            notifyFailure(task, ERROR_DATA, e.getMessage(), "");
            return;
        }
        BaseResult result = send(task, data, getTokenUrl());
        // Only one retry; when the alternate also fails, its reply, not the first one's, is what
        // onFailure reports.
        if (!isDone(result)) {
            notifyRetry(task, result);
            result = send(task, data, getAlternateTokenUrl());
        }
        if (isDone(result)) {
            notifySuccess(task, ((UploadResult) result).getLocation());
        } else {
            // The result may be a token reply when the token step failed, so code and messages
            // come from whichever request ended the attempt.
            notifyFailure(task, result.getStatusCode(), result.getMessage(), result.getErrorCode());
        }
    }

    /**
     * Needs an upload reply (a token reply never passes), marked available, with a non-empty
     * location; an available reply with neither url nor key counts as a failure.
     */
    private boolean isDone(BaseResult result) {
        return result instanceof UploadResult && result.isAvailable()
                && !TextUtils.isEmpty(((UploadResult) result).getLocation());
    }

    /**
     * Returns the upload reply, or the token reply when no usable token came back.
     */
    private BaseResult send(UploadTask task, byte[] data, String tokenUrl) {
        // Blocking request, run on the upload thread.
        UploadToken token = new ApiRequest<UploadToken>().get(tokenUrl, new UploadToken());
        // The token reply is returned as it is, so runUpload sees a non-UploadResult and treats
        // the attempt as failed.
        if (!token.isAvailable() || TextUtils.isEmpty(token.token) || TextUtils.isEmpty(token.uploadUrl)) {
            return token;
        }
        Map<String, HttpExecutor.ByteFile> files = new HashMap<String, HttpExecutor.ByteFile>();
        // Sent under the form field "file" with a generic binary type whatever the content is.
        files.put("file", new HttpExecutor.ByteFile(task.getFileName(), "application/octet-stream", data));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token.token));
        // The type goes as a decimal string, e.g. 3 becomes "3".
        params.add(new BasicNameValuePair("type", String.valueOf(task.getType())));
        return new ApiRequest<UploadResult>().post(token.uploadUrl, files, params, new UploadResult());
    }

    private void notifyStart(final UploadTask task) {
        final UploadListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        // onStart and onProgress(0) share one runnable so they arrive together; no progress
        // between 0 and 1 is reported.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(task);
                listener.onProgress(task, 0);
            }
        });
    }

    private void notifyRetry(final UploadTask task, BaseResult result) {
        final UploadListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        // Values are taken on the upload thread before posting, so the runnable does not hold the
        // reply itself.
        final int code = result.getStatusCode();
        final String message = result.getMessage();
        final String rawCode = result.getErrorCode();
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onRetry(task, code, message, rawCode);
            }
        });
    }

    private void notifySuccess(final UploadTask task, final String location) {
        final UploadListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                // Progress 1, onSuccess and onComplete run in one runnable, in that order.
                listener.onProgress(task, 1);
                listener.onSuccess(task, location);
                listener.onComplete(task);
            }
        });
    }

    private void notifyFailure(final UploadTask task, final int code, final String message,
                               final String rawCode) {
        final UploadListener listener = task.getListener();
        if (listener == null) {
            return;
        }
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(task, code, message, rawCode);
                listener.onComplete(task);
            }
        });
    }

    /**
     * data: {token, upload_url}.
     */
    private static class UploadToken extends BaseResult {
        String token;
        String uploadUrl;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            // Without a "data" object, token and uploadUrl stay null, which send treats as no
            // usable token.
            JSONObject data = json == null ? null : json.optJSONObject("data");
            if (data != null) {
                token = data.optString("token");
                uploadUrl = data.optString("upload_url");
            }
        }
    }

    /**
     * data: {key, url}.
     */
    private static class UploadResult extends BaseResult {
        String key;
        String url;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json == null ? null : json.optJSONObject("data");
            if (data != null) {
                key = data.optString("key");
                url = data.optString("url");
            }
        }

        /**
         * The URL wins and the key is the fallback: url "" with key "k1" gives "k1".
         */
        String getLocation() {
            return TextUtils.isEmpty(url) ? key : url;
        }
    }
}
