package com.cyvorio.teacher.modules.webactivity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.http.message.BasicNameValuePair;

/**
 * Turns the list page's bridge URLs, hybird://method?key=value&..., into
 * BaseQuestionListFragment.callMethod(method, pairs in page order).
 */
class QuestionWebViewClient extends WebViewClient {

    private static final String SCHEME = "hybird://";

    private BaseQuestionListFragment fragment;

    QuestionWebViewClient(BaseQuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(SCHEME)) {
            return false;
        }
        // Trimmed so spaces around the call do not end up in the method name or in the last value.
        String body = url.substring(SCHEME.length()).trim();
        int q = body.indexOf('?');
        String method = q < 0 ? body : body.substring(0, q);
        if (method.endsWith("/")) {
            method = method.substring(0, method.length() - 1);
        }
        BasicNameValuePair[] pairs = new BasicNameValuePair[0];
        // A ? with nothing after it gives no pairs. Unlike QuestionDetailWebView, empty pieces
        // from && become a pair with an empty key and value, and a repeated key stays as separate
        // pairs.
        if (q >= 0 && q < body.length() - 1) {
            String[] parts = body.substring(q + 1).split("&");
            pairs = new BasicNameValuePair[parts.length];
            for (int i = 0; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                String key = eq < 0 ? parts[i] : parts[i].substring(0, eq);
                // Example: open?id=5&t=a%26b gives the method open and the pairs (id, 5) and (t,
                // a&b). Keys are not decoded.
                String value = eq < 0 ? "" : Uri.decode(parts[i].substring(eq + 1));
                pairs[i] = new BasicNameValuePair(key, value);
            }
        }
        try {
            fragment.callMethod(method, pairs);
        } catch (RuntimeException e) {
            com.solsabex.framework.log.Logger.error("QuestionWebViewClient", "bad call " + url, e);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.startLoading();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.finishLoading();
    }
}
