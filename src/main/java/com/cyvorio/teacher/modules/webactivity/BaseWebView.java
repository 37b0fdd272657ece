/*
 * Gives one host, usually a fragment, the page lifecycle, progress, title and error events through
 * a single OnWebViewListener. Links with schemes other than http, https and file are handed to
 * other apps through ACTION_VIEW. Every constructor runs init, which installs both clients and the
 * bridge before any page can load. The page's script calls back through the bridge object named
 * native, and each call is posted off the script thread. closePage acts only after setFragment has
 * been called.
 */
package com.cyvorio.teacher.modules.webactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;

/**
 * The app's web page view: JavaScript on, page events forwarded to an OnWebViewListener, and a
 * "native" JS bridge with setRightText(value, url) and closePage().
 */
public class BaseWebView extends WebView {

    /**
     * Read only by the bridge's closePage; while it is null, that call does nothing.
     */
    private BaseUIFragment<?> fragment;
    /**
     * Every forwarded event checks this for null, so events that arrive before
     * setOnWebViewListener are dropped without notice.
     */
    private OnWebViewListener listener;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets pages keep localStorage data between script runs.
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode scales a page laid out wider than the view
        // down to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new PageClient());
        setWebChromeClient(new ChromeClient());
        // Pages reach the Bridge below as window.native, for example native.closePage().
        addJavascriptInterface(new Bridge(), "native");
    }

    /**
     * The fragment that shows this page; the bridge closes it on closePage().
     */
    public void setFragment(BaseUIFragment<?> fragment) {
        this.fragment = fragment;
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Opens a page the current page named (e.g. the target of the title-bar text button).
     */
    public void launchUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // http and https targets open in this view; any other scheme, for example tel:123, goes to
        // openExternal.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            loadUrl(url);
        } else if (url.startsWith("file://")) {
            String current = getUrl();
            if (current != null && current.startsWith("file://")) {
                loadUrl(url);
            }
        } else {
            openExternal(url);
        }
    }

    /**
     * Returns false when starting the activity throws, for example ActivityNotFoundException when
     * no installed app handles the scheme. Callers in this class ignore the result.
     */
    private boolean openExternal(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // getContext() may not be an Activity, and starting an activity from a non-Activity
            // context without this flag can throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http, https, file and null URLs itself. Any
            // other scheme is opened externally, and returning true keeps the view on its current
            // page.
            if (url == null || url.startsWith("http://") || url.startsWith("https://")
                    || url.startsWith("file://")) {
                return false;
            }
            openExternal(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (listener != null) {
                // Forwarded after the default handling; NewTaskActivityFragment reacts by closing
                // its page.
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (listener != null) {
                // newProgress runs from 0 to 100, as WebChromeClient reports it.
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.onTitleChanged(title);
            }
        }
    }

    /**
     * Called from the page's JavaScript thread; the work goes to the UI thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void setRightText(final String value, final String url) {
            // The listener is read when the Runnable runs, not when the page calls, so a listener
            // replaced in between receives the call.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRightTextSet(value, url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void closePage() {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    // getActivity() is null once the fragment is detached, which the post can
                    // outlive, so finish is skipped then.
                    if (fragment != null && fragment.getActivity() != null) {
                        fragment.finish();
                    }
                }
            });
        }
    }
}
