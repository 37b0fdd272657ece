/*
 * Wraps a subclass's content view in a horizontal sliding pane so the fragment can be dismissed by
 * dragging, with a black scrim behind the content whose darkness follows the slide offset. When
 * slideable is set before onCreateView, the returned view is an HSlidingPaneLayout holding the
 * scrim and the content; otherwise the plain content is returned. Pane callbacks reach the
 * fragment through an internal listener that swaps open and closed, then go on to an optional
 * external listener. finish, errors and the back key all animate the exit through the pane, or
 * report closed at once when no layout exists.
 */
package com.solsabex.framework.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.widget.HSlidingPaneLayout;

/**
 * 带滑动关闭的Fragment
 */
public class HSlidingBackFragment extends BaseFragment implements HSlidingPaneLayout.PanelSlideListener {

    private View fadeView;
    private HSlidingPaneLayout slidingLayout;
    private HSlidingPaneLayout.PanelSlideListener panelListener;

    private boolean panelOpened = false;
    /**
     * 标记是否滑动
     */
    private boolean slidingEnabled = false;
    /**
     * 标记创建滑动面板时是否需要打开面板
     */
    private boolean pendingOpen = false;
    protected LayoutInflater inflater;
    // 面板的打开/关闭回调在这里对调后转发给Fragment
    private HSlidingPaneLayout.PanelSlideListener slideListener = new HSlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            HSlidingBackFragment.this.onPanelSlide(view, slideOffset);
        }

        @Override
        public void onPanelOpened(View panel) {
            HSlidingBackFragment.this.onPanelClosed(panel);
        }

        @Override
        public void onPanelClosed(View panel) {
            HSlidingBackFragment.this.onPanelOpened(panel);
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = null;
        // setSlideable must be called before the view is created; changing it later only takes
        // effect the next time onCreateView runs.
        if (slidingEnabled) {
            ViewGroup.LayoutParams params;

            fadeView = new View(getActivity());
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            View content = createContentView(container, savedInstanceState);

            slidingLayout = new HSlidingPaneLayout(getActivity());
            slidingLayout.setPanelSlideListener(slideListener);
            // Passes 0 as the layout's fade color; the dimming seen here comes from fadeView,
            // recoloured in onPanelSlide.
            slidingLayout.setSliderFadeColor(0);

            // Added before the content so it is drawn beneath it and shows through as the content
            // slides away.
            slidingLayout.addView(fadeView, params);
            slidingLayout.addView(content, params);
            slidingLayout.setDragView(content);

            // Replays an openPane call that was made before this layout existed.
            if (pendingOpen) slidingLayout.openPane();

            view = slidingLayout;
        } else {
            view = createContentView(container, savedInstanceState);
        }

        return view;
    }

    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        // Returns null by default, so subclasses override this to supply their view; in sliding
        // mode that view becomes the dragged child.
        return null;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }


    @Override
    public void onError(Throwable e) {
        // Errors close the fragment through the same exit path as the back key.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the layout. Until the view is created again, finish takes the branch
        // that calls onPanelClosed directly. The panel listener must also be set again.
        fadeView = null;

        if (slidingLayout != null) {
            slidingLayout.setPanelSlideListener(null);
        }
        slidingLayout = null;
        panelListener = null;
    }

    public void setPanelSlideListener(HSlidingPaneLayout.PanelSlideListener panelListener) {
        this.panelListener = panelListener;
    }

    public void openPane() {
        // Remembered so that a layout created later also starts open.
        pendingOpen = true;
        if (slidingLayout != null) {
            slidingLayout.openPane();
        }
    }

    public void finish() {
        // The pane is opened first so closePane has an open state to close from, and dragging is
        // re-enabled in case it was turned off; if the layout reports the close, slideListener
        // turns it into onPanelOpened on this fragment.
        if (slidingLayout != null) {
            slidingLayout.openPane();
            setDragEnabled(true);
            slidingLayout.closePane();
        } else {
            // With no layout, because sliding is off or onStop has run, the close is reported
            // immediately with a null panel.
            onPanelClosed(null);
        }
    }

    public void setDragEnabled(boolean enabled) {
        if (slidingLayout != null) {
            slidingLayout.setDragable(enabled);
        }
    }

    public void setSlideable(boolean enabled) {
        slidingEnabled = enabled;
    }

    public boolean isSlidingEnabled() {
        return slidingEnabled;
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
        if (fadeView != null) {
            // Offset 0 gives alpha 150, offset 0.5 gives 75 and offset 1 gives 0, so the scrim
            // fades out as the offset grows.
            int alpha = (int) (150 * (1 - slideOffset));
            fadeView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        if (panelListener != null) {
            panelListener.onPanelClosed(panel);
        }

        panelOpened = false;
    }
}
