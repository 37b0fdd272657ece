/*
 * Shows a web page inside a fragment with its own title bar, hiding the base title bar and loading
 * the URL passed under the argument key "url" when the network is reported available. Callbacks
 * from the base web view fragment drive the UI: page start and finish show and hide the progress
 * bar, progress values fill it, title changes replace the header text, and right-text events add a
 * tappable label that launches a URL in the web view. Back, from both the title bar and the
 * hardware key, walks the web history before leaving. The menu icon and listener stored by
 * setMenuAction take effect only through updateMenuButton.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.HandlerUtils;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.modules.base.BaseWebViewFragment;
import com.cyvorio.teacher.modules.webactivity.BaseWebView;

public class ActivityWebViewFragment extends BaseWebViewFragment {

    private BaseWebView webView;
    private ImageView backButton;
    private TextView closeButton;
    private TextView rightText;
    private TextView titleText;
    private ImageView menuButton;
    private ProgressBar progressBar;

    private RelativeLayout webLayout;
    private int menuIconRes;
    private View.OnClickListener menuClickListener;
    /**
     * Shared by the back and close buttons; the switch on view id tells them apart, so any other
     * view given this listener does nothing.
     */
    View.OnClickListener titleBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_title_bar_back:
                    // Back navigates inside the web history first, then leaves the page
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                case R.id.activity_title_close:
                    finish();
                    break;
            }

        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The inflated layout carries its own title bar, so the inherited one is hidden to avoid
        // two headers.
        setTitleBarVisible(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getEmptyView().setEmptyMargin(50);
        return View.inflate(this.getActivity(), R.layout.layout_activity_webview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        webLayout = (RelativeLayout) view.findViewById(R.id.activity_webview_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.activity_webview_progress);
        webView = (BaseWebView) view.findViewById(R.id.activity_webview);
        initWebView(webView);
        // Without a network the URL is not requested at all and the no-network empty view is shown
        // instead.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            getUIFragmentHelper().getEmptyView().showNoNetwork();
        } else {
            webView.loadUrl(getArguments().getString("url"));
        }

        backButton = (ImageView) view.findViewById(R.id.activity_title_bar_back);
        closeButton = (TextView) view.findViewById(R.id.activity_title_close);
        rightText = (TextView) view.findViewById(R.id.activity_right_txt);
        titleText = (TextView) view.findViewById(R.id.activity_title_bar_title);
        menuButton = (ImageView) view.findViewById(R.id.activity_menu);
        // A title argument wins over the fixed default text; onTitleChanged may later overwrite
        // either with the page's own title.
        if (getArguments() != null && getArguments().containsKey("title")) {
            titleText.setText(getArguments().getString("title"));
        } else {
            titleText.setText("活动");
        }

        backButton.setOnClickListener(titleBarClickListener);
        closeButton.setOnClickListener(titleBarClickListener);
        // Applies any menu action stored before the views existed; setMenuAction only stores
        // values, so a caller setting it after this point must call updateMenuButton again.
        updateMenuButton();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String des, String failingUrl) {
        super.onReceivedError(view, errorCode, des, failingUrl);
        // With the network up the failure is treated as a page error and a tap-to-reload view is
        // offered; with no network this method adds nothing beyond the base handling.
        if (NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.icon_webview_empty, "点击重新加载",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityWebViewFragment.this.webView.reload();
                            ActivityWebViewFragment.this.getLoadingView().showLoading();
                            // Resetting the inherited pageLoaded flag marks the reload as a fresh
                            // load in progress.
                            ActivityWebViewFragment.this.pageLoaded = false;
                        }
                    });
        }
    }

    @Override
    public void onTitleChanged(String title) {
        super.onTitleChanged(title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    /**
     * An icon of 0 or a null listener means no menu, and updateMenuButton hides the button in
     * either case.
     */
    public void setMenuAction(int icon, View.OnClickListener lis) {
        menuIconRes = icon;
        menuClickListener = lis;

    }

    public void updateMenuButton() {
        if (menuButton != null) {
            if (menuIconRes == 0 || menuClickListener == null) {
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setImageResource(menuIconRes);
                menuButton.setOnClickListener(menuClickListener);
            }
        }
    }


    /**
     * Close only makes sense when back would step through history, so it is shown exactly when the
     * web view can go back; onPageFinished refreshes it after every load.
     */
    private void updateCloseButton() {
        if (webView.canGoBack()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // Each time the fragment becomes visible again the page is reloaded and pageLoaded reset,
        // so the content is refetched on every return.
        if (isVisibleToUser && webView != null) {
            webView.reload();
            pageLoaded = false;
        }
    }

    @Override
    public void onProgressChanged(WebView view, final int progress) {
        super.onProgressChanged(view, progress);
        // The bar update is posted as a Runnable rather than applied inline; values above 100 are
        // dropped, so 100 fills the bar while 101 is ignored.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (progress <= 100) {
                    progressBar.setProgress(progress);
                }
            }
        });

    }

    @Override
    public void onPageFinished() {
        super.onPageFinished();
        updateCloseButton();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted() {
        super.onPageStarted();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRightTextSet(String value, final String launchurl) {
        super.onRightTextSet(value, launchurl);
        // An empty or null value hides the label; otherwise the click listener captures this
        // call's launchurl, so each new call replaces the target.
        if (!TextUtils.isEmpty(value)) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(value);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView != null) {
                        webView.launchUrl(launchurl);
                    }
                }
            });
        } else {
            rightText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when BACK was consumed by web history: on page B opened from page A, BACK
     * returns to A and the fragment stays; with no history the base handler decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && webView != null
                && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    public void onDestroyViewImpl() {
        // The web view is removed from its parent before destroy and the field cleared, so the
        // null checks on webView in the listeners skip it once the view is gone.
        super.onDestroyViewImpl();
        if (webLayout != null && webView != null) {
            webLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
