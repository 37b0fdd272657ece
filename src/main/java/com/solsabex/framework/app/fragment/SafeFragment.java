/*
 * Routes seven Fragment lifecycle callbacks through matching Impl hooks, each inside a try/catch.
 * Any Throwable from a hook, including from code after its super call, goes to onError, and the
 * callback then returns normally. The default hook bodies hold the only calls to the Fragment
 * super methods.
 */
package com.solsabex.framework.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.log.Logger;

/**
 * Runs each lifecycle callback's *Impl hook inside a try/catch; a throwable goes to onError.
 * Overrides of the hooks must call through to super.
 */
public class SafeFragment extends Fragment {

    /**
     * Called only from onCreate; an override that skips super here also skips Fragment.onCreate.
     */
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreatedImpl(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onResumeImpl() {
        super.onResume();
    }

    public void onPauseImpl() {
        super.onPause();
    }

    public void onDestroyViewImpl() {
        super.onDestroyView();
    }

    public void onDestroyImpl() {
        super.onDestroy();
    }

    /**
     * Default handling only logs under the class's simple name, so the lifecycle goes on after a
     * failed hook; subclasses may override it.
     */
    public void onError(Throwable error) {
        Logger.error(getClass().getSimpleName(), "lifecycle error", error);
    }

    /**
     * Logs under the same tag as onError, so both appear together per subclass.
     */
    public void debug(String msg) {
        Logger.debug(getClass().getSimpleName(), msg);
    }

    /**
     * A throw partway through the hook leaves the rest of that hook undone, but the fragment keeps
     * going.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            onCreateImpl(savedInstanceState);
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            onViewCreatedImpl(view, savedInstanceState);
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            onActivityCreatedImpl(savedInstanceState);
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onResume() {
        try {
            onResumeImpl();
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onPause() {
        try {
            onPauseImpl();
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            onDestroyViewImpl();
        } catch (Throwable e) {
            onError(e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            onDestroyImpl();
        } catch (Throwable e) {
            onError(e);
        }
    }
}
