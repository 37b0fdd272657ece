package com.cyvorio.teacher.modules.webactivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvorio.teacher.modules.common.HtmlTemplateHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One question's detail page (stem, options, answers, analysis), filled through JS calls once the
 * page reports domLoadFinished. The page's calls come as hybird://action?key=value URLs.
 */
public class QuestionDetailWebView extends WebView {

    public interface WebViewListener {
        void onCallMethod(String action, Map<String, String> params);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    private static final String TEMPLATE = "question_detail.html";
    /**
     * Prefix that every bridge URL from the page must carry; URLs without it load normally.
     */
    private static final String SCHEME = "hybird://";

    private WebViewListener listener;

    public QuestionDetailWebView(Context context) {
        super(context);
        init();
    }

    public QuestionDetailWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuestionDetailWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !url.startsWith(SCHEME)) {
                    return false;
                }
                // Returning true keeps the view on its page even when no listener is set and the
                // call is dropped.
                dispatch(url.substring(SCHEME.length()));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }
        });
    }

    public void setWebViewClientListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the detail template: a downloaded copy when there is one, else the bundled one.
     */
    public void loadPage() {
        // A zero-length cached file counts as missing, so an empty download falls back to the
        // bundled asset.
        File cached = new File(new HtmlTemplateHelper().getCachedFilePath(TEMPLATE));
        if (cached.exists() && cached.length() > 0) {
            loadUrl("file://" + cached.getAbsolutePath());
        } else {
            loadUrl("file:///android_asset/" + TEMPLATE);
        }
    }

    /**
     * Runs javascript:fn('arg1','arg2',...) with the arguments quoted and escaped.
     */
    public void callMethod(String fn, String... args) {
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append(fn).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // JSONObject.quote wraps the value in double quotes and escapes quotes,
                // backslashes and control characters, so each argument reaches the page as one
                // string literal. A null argument is sent as an empty string.
                sb.append(JSONObject.quote(args[i] == null ? "" : args[i]));
            }
        }
        sb.append(')');
        // Loading a javascript: URL runs the code in the current document without leaving it.
        loadUrl(sb.toString());
    }

    private void dispatch(String body) {
        if (listener == null) {
            return;
        }
        int q = body.indexOf('?');
        // Example: the body select/?id=12&name=a%20b gives q = 7, the action select/ trimmed to
        // select, and the params id=12 and name=a b.
        String action = q < 0 ? body : body.substring(0, q);
        if (action.endsWith("/")) {
            action = action.substring(0, action.length() - 1);
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (q >= 0) {
            for (String part : body.substring(q + 1).split("&")) {
                // Empty pieces, as from && or a trailing &, are skipped.
                if (part.length() == 0) {
                    continue;
                }
                int eq = part.indexOf('=');
                // Only values are URL-decoded. A piece without = gets an empty value. A repeated
                // key keeps its first position in the map but takes its last value.
                params.put(eq < 0 ? part : part.substring(0, eq), eq < 0 ? "" : Uri.decode(part.substring(eq + 1)));
            }
        }
        listener.onCallMethod(action, params);
    }
}
