package com.solsabex.framework.animation;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The scene that elements are laid out in: its bounds are the display, and it follows the
 * start/pause/resume/stop/destroy of the page that owns it.
 */
public class AnimationHelper {

    private Context context;

    private Rect bounds;

    private boolean started;

    private boolean paused;

    public AnimationHelper(Context context) {
        this.context = context;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            bounds = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
    }

    /**
     * Null once destroyed, or when made without a context.
     */
    public Rect getBounds() {
        return bounds;
    }

    public void start() {
        started = true;
        paused = false;
    }

    public void pause() {
        if (started) {
            paused = true;
        }
    }

    public void resume() {
        if (started) {
            paused = false;
        }
    }

    public void stop() {
        started = false;
        paused = false;
    }

    public void destroy() {
        stop();
        bounds = null;
        context = null;
    }
}
