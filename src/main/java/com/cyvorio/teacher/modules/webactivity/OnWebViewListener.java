package com.cyvorio.teacher.modules.webactivity;

import android.webkit.WebView;

/**
 * Page events of a BaseWebView.
 */
public interface OnWebViewListener {
    void onPageStarted();

    void onPageFinished();

    void onProgressChanged(WebView view, int progress);

    void onTitleChanged(String title);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * The page asks for a text button on the title bar; a click opens launchUrl.
     */
    void onRightTextSet(String value, String launchUrl);
}
