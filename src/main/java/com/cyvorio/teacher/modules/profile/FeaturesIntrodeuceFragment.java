/*
 * Shows the features introduction page in a WebView under a titled bar, with the loading view
 * shown from view creation until the page reports full progress.
 */
package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public class FeaturesIntrodeuceFragment extends BaseUIFragment {

    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(true);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("功能介绍");
        getLoadingView().showLoading();
        // The layout inflated in onCreateViewImpl must contain a WebView with id wv_introduce, or
        // the cast or the next call fails.
        WebView wv = (WebView) view.findViewById(R.id.wv_introduce);
        // Progress 100 marks a finished load and triggers hideLoading; if a load never reaches
        // 100, the loading view stays up.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (progress == 100) {
                    hideLoading();
                }
            }
        });
        // Loading starts only after the progress client is attached, so the callback at 100 is not
        // missed.
        wv.loadUrl(ApiUrls.getFeaturesIntroduceUrl());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_webview_normal, null);
    }
}
