package com.cyvorio.teacher.modules.main;

import android.webkit.WebView;

import com.cyvorio.teacher.modules.webactivity.OnWebViewListener;

/**
 * The task banner's web view. Only a finished page matters: the task is asked for again when
 * nothing is loading.
 */
class TaskWebViewListener implements OnWebViewListener {

    private final MainClassGroupFragment fragment;

    TaskWebViewListener(MainClassGroupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted() {
    }

    @Override
    public void onPageFinished() {
        fragment.requestClassTaskIfIdle();
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
    }

    @Override
    public void onTitleChanged(String title) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onRightTextSet(String value, String launchUrl) {
    }
}
