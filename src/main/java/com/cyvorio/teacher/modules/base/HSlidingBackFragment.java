/*
 * Fragment that can wrap a subclass's content in a horizontal sliding pane, with a dark mask
 * behind the content that fades as the content slides. Subclasses supply their view through
 * createContentView. setSlidingEnabled must be called before the view is created, because
 * createViewSafely reads the flag only at that point. Back handling, from pressBack or a back key
 * routed to onKeyDown2, first logs the optional statistics event and then calls closeSlidingPane.
 * Panel callbacks are forwarded to an optional outside listener and keep panelOpened current.
 */
package com.cyvorio.teacher.modules.base;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.app.widget.HSlidingPaneLayout.PanelSlideListener;
import com.solsabex.framework.log.Logger;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.umeng.analytics.MobclickAgent;

public class HSlidingBackFragment extends BaseFragment implements PanelSlideListener {

    private HSlidingPaneLayout slidingPane;

    protected LayoutInflater inflater = null;

    private View panelMask;

    private PanelSlideListener panelListener;

    private String statisticsEvent;

    private boolean panelOpened = false;

    private boolean slidingEnabled = false;

    /**
     * The pane reports to this SlidingPanelHandler built with the fragment, not to the fragment
     * itself.
     */
    private PanelSlideListener defaultPanelListener = new SlidingPanelHandler(this);

    @Override
    public final View createViewSafely(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // Kept for subclasses that inflate their content through the field.
        this.inflater = inflater;
        if (slidingEnabled == true) {
            panelMask = View.inflate(getActivity(), 2130903235, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The content is created before the pane. The mask is added first and the content
            // second, and the content becomes the drag handle.
            View contentView = createContentView(container, savedInstanceState);

            slidingPane = new HSlidingPaneLayout(getActivity());
            slidingPane.setPanelSlideListener(defaultPanelListener);
            // A fade color of 0 leaves the dimming to panelMask, whose color onPanelSlide sets.
            slidingPane.setSliderFadeColor(0);
            slidingPane.addView(panelMask, lp);
            slidingPane.addView(contentView, lp);
            slidingPane.setDragView(contentView);
            return slidingPane;
        } else {
            // With sliding disabled, slidingPane and panelMask stay null. setDragEnabled then does
            // nothing, and closeSlidingPane falls back to onPanelClosed(null).
            return createContentView(container, savedInstanceState);
        }
    }

    /**
     * Subclasses override this to supply the page's view. This default returns null.
     */
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void pressBack() {
        // Replaces BaseFragment's behavior, so no back key event is sent to the activity.
        onPrepare();
        closeSlidingPane();
    }

    @Override
    public void onPanelClosed(View panel) {
        if (panelListener != null) {
            panelListener.onPanelClosed(panel);
        }
        panelOpened = false;
    }

    @Override
    public void onPanelOpened(View panel) {
        if (panelListener != null) {
            panelListener.onPanelOpened(panel);
        }
        panelOpened = true;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (panelListener != null) {
            panelListener.onPanelSlide(panel, slideOffset);
        }
        // Alpha goes from 150 down to 0 as the offset grows. An offset of 0 gives 150, 0.5 gives
        // 75, and 1 gives 0.
        if (panelMask != null) {
            // the mask behind the content fades out as the content slides away
            int color = Color.argb((int) ((float) 150 * (1 - slideOffset)), 0, 0, 0);
            panelMask.setBackgroundColor(color);
        }
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelListener = listener;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void setStatisticsEvent(String eventName) {
        statisticsEvent = eventName;
    }

    public void setDragEnabled(boolean enabled) {
        // Does nothing before the view is created or when sliding is disabled.
        if (slidingPane != null) {
            slidingPane.setDragable(enabled);
        }
    }

    @Override
    public void onPrepare() {
        if (!TextUtils.isEmpty(statisticsEvent)) {
            Logger.debug("uMengStatistics:", statisticsEvent);
            MobclickAgent.onEvent(BaseApp.getAppContext(), statisticsEvent);
        }
    }

    public void closeSlidingPane() {
        if (slidingPane != null) {
            slidingPane.prepareOpen();
            // Dragging is switched back on before openPane, even if setDragEnabled(false) was
            // called earlier.
            setDragEnabled(true);
            slidingPane.openPane();
        } else {
            // Without a pane, the closed callback is delivered directly with a null view, so the
            // outside listener still hears about it.
            onPanelClosed(null);
        }
    }

    @Override
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        // The back key is consumed with true; any other key falls through to BaseFragment's false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onPrepare();
            closeSlidingPane();
            return true;
        }
        return super.onKeyDown2(keyCode, event);
    }

    @Override
    public void destroyViewSafely() {
        super.destroyViewSafely();
        // After teardown, closeSlidingPane takes the onPanelClosed(null) branch. The outside
        // listener must be set again for a rebuilt view.
        panelMask = null;
        slidingPane = null;
        panelListener = null;
    }
}
