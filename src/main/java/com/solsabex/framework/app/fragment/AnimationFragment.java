/*
 * Runs an optional enter animation when the view is created, then calls onTick about every 50 ms
 * on a background HandlerThread until the fragment pauses. Closing plays an optional exit
 * animation before finishing through onPanelClosed. Subclasses supply the animators and override
 * onTick and onEnterAnimationEnd, all of which do nothing by default.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.nineoldandroids.animation.Animator;

public class AnimationFragment<T extends AnimationHost> extends BaseUIFragment<T> {

    /**
     * Created in onViewCreated. It is null before then, and the start and stop helpers do nothing
     * while it is null.
     */
    private Handler handler = null;

    public Animator getEnterAnimator() {
        return null;
    }

    public Animator getExitAnimator() {
        return null;
    }

    public void onTick() {

    }

    public void onEnterAnimationEnd() {

    }

    private void startTicking() {
        if (handler != null) {
            // Message code 1 is the only one this handler uses. Handling it calls onTick and posts
            // the next message.
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private void stopTicking() {
        // Dropping the pending message 1 breaks the self-rescheduling chain. onResume does not
        // restart it, so after a pause ticks begin again only when a new view is created.
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    // Calls onTick() and schedules the next tick every 50 ms.
    private void dispatchMessage(Message message) {
        switch (message.what) {
            case 1:
                // onTick runs on the handler's background thread, not the main thread, so it must
                // not touch views directly.
                onTick();
                if (handler != null) {
                    Message nextMsg = handler.obtainMessage(1);
                    handler.sendMessageDelayed(nextMsg, 50);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation starts its own thread, named after the concrete class.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AnimationFragment.this.dispatchMessage(msg);
            }
        };
        // With no enter animator, which is the default, ticking starts at once. Otherwise it waits
        // for the listener's onAnimationEnd.
        Animator enterAnim = getEnterAnimator();
        if (enterAnim != null) {
            enterAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The first tick is posted before the subclass hook runs.
                    startTicking();
                    onEnterAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            enterAnim.start();
        } else {
            startTicking();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTicking();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            // Removing pending ticks and quitting the looper ends the background thread that
            // onViewCreated started.
            handler.removeMessages(1);
            handler.getLooper().quit();
        }
    }

    @Override
    public void onClose() {
        // With an exit animator, closing waits for its onAnimationEnd and goes through
        // onPanelClosed(null) instead of super.onClose().
        Animator exitAnim = getExitAnimator();
        if (exitAnim != null) {
            exitAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    onPanelClosed(null);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            exitAnim.start();
        } else {
            super.onClose();
        }
    }

}
