package com.cyvorio.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.network.api.ApiUrls;
import com.cyvorio.teacher.modules.main.base.BaseUIFragment;

public class FeaturesIntrodeuceFragment extends BaseUIFragment {

    public void createSafely(Bundle savedInstanceState) {
        super.createSafely(savedInstanceState);
        setTitleBarVisible(true);
    }

    /**
     * Runs after super so the base setup of the view is done first.
     */
    public void viewCreatedSafely(View view, Bundle savedInstanceState) {
        super.viewCreatedSafely(view, savedInstanceState);
        showTitle("功能介绍");
        setLoadingVisible(true);
        // Expects wv_introduce in layout_webview_normal, the layout createContentView inflates;
        // otherwise the lookup yields nothing to load into.
        WebView wv = (WebView) view.findViewById(R.id.wv_introduce);
        wv.loadUrl(ApiUrls.getFeaturesIntroduceUrl());
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_webview_normal, null);
    }
}
