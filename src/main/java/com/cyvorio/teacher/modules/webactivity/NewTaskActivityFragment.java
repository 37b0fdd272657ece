/*
 * Shows one task web page in a full-screen fragment, with the framework title bar hidden, using
 * the layout's BaseWebView and close button. The page URL comes from the arguments under the key
 * url. The fragment finishes when that URL is missing, when the view reports a load error, when
 * the close button is tapped, or when the page calls native.closePage. However it ends,
 * onDestroyImpl releases the web view and then tells the OnTaskListener.
 */
package com.cyvorio.teacher.modules.webactivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;

/**
 * A class task page (argument url) shown full screen over the tabs, with a close button. The
 * listener hears when it closes.
 */
public class NewTaskActivityFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface OnTaskListener {
        void onTaskClosed();
    }

    private BaseWebView webView;
    private OnTaskListener taskListener;

    public void setOnTaskListener(OnTaskListener listener) {
        this.taskListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_new_task_activity, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        webView = (BaseWebView) view.findViewById(R.id.task_webview);
        // Lets the page's closePage() bridge call finish this fragment.
        webView.setFragment(this);
        // Colour 0 is fully transparent, so the layout behind the view shows until the page
        // paints.
        webView.setBackgroundColor(0);
        webView.setOnWebViewListener(new OnWebViewListener() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error the view reports closes the whole task page.
                finish();
            }

            @Override
            public void onRightTextSet(String value, String launchUrl) {
            }
        });
        view.findViewById(R.id.task_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Missing arguments and a missing url key are treated the same way: the fragment finishes
        // before anything loads.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url == null) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (webView != null) {
            // webView stays null when the view was never created, so destroy is guarded.
            webView.destroy();
        }
        // Runs on every destroy, so the listener also hears closings caused by errors or a missing
        // url.
        if (taskListener != null) {
            taskListener.onTaskClosed();
        }
    }
}
