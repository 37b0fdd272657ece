/*
 * Ties one AnimationHelper to the fragment lifecycle. The helper is built in onCreate from the
 * host activity, started once the view exists, resumed and paused with the fragment, stopped in
 * onStop and destroyed in onDestroy. Each callback runs the superclass first, then forwards to the
 * helper only when it exists.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.animation.AnimationHelper;

/**
 * 随Fragment生命周期驱动动画的Fragment基类
 */
public class GameFragment<T extends AnimationHost> extends BaseUIFragment<T> {
    private AnimationHelper animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so every later lifecycle callback finds it; the helper
        // is given the activity, not the view.
        animator = new AnimationHelper(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (animator != null) {
            animator.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            animator.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (animator != null) {
            animator.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.destroy();
        }
    }
}
