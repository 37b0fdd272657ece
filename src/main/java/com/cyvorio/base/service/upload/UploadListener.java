package com.cyvorio.base.service.upload;

/**
 * Hears one upload. Calls come on the main thread, in this order: onStart, onProgress, then
 * onRetry if the first attempt failed and the alternate token is tried, then onSuccess or
 * onFailure, and last onComplete. progress runs from 0 to 1. On success, result is the URL of
 * the uploaded data, or its key when the server gives no URL.
 */
public abstract class UploadListener {

    public void onStart(UploadTask task) {
    }

    public void onProgress(UploadTask task, double progress) {
    }

    public abstract void onSuccess(UploadTask task, String result);

    public abstract void onFailure(UploadTask task, int code, String message, String rawCode);

    public void onRetry(UploadTask task, int code, String message, String rawCode) {
    }

    public void onComplete(UploadTask task) {
    }
}
