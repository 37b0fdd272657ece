package com.cyvorio.teacher.modules.base;

import android.view.View;

import com.solsabex.framework.app.widget.HSlidingPaneLayout.PanelSlideListener;

/**
 * The pane's listener for HSlidingBackFragment. The pane opens when the page slides away, so its
 * open and closed callbacks reach the fragment swapped: an opened pane is a closed page.
 */
class SlidingPanelHandler implements PanelSlideListener {

    private final HSlidingBackFragment fragment;

    SlidingPanelHandler(HSlidingBackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        fragment.onPanelSlide(panel, slideOffset);
    }

    @Override
    public void onPanelOpened(View panel) {
        fragment.onPanelClosed(panel);
    }

    @Override
    public void onPanelClosed(View panel) {
        fragment.onPanelOpened(panel);
    }
}
