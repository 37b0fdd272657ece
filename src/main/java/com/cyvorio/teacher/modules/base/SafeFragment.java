/*
 * Every platform lifecycle callback is final and forwards to a matching public *Safely method
 * inside a try/catch that sends any Throwable to handleError. Subclasses override the *Safely
 * methods and must call super there, because those base versions are what invoke the Fragment
 * superclass callbacks that the platform requires. Each base version then writes a log line named
 * after the callback. By default handleError rethrows, so a failure still propagates unless a
 * subclass changes that policy.
 */
package com.cyvorio.teacher.modules.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.log.Logger;

/**
 * Wraps each lifecycle callback in a try/catch and forwards to an overridable implementation method.
 */
public class SafeFragment extends Fragment {

    /**
     * It is private and never reassigned, so log always writes.
     */
    private boolean logEnabled = true;

    /**
     * This logs before delegating, unlike the other *Safely methods, which log after the
     * superclass call. The base Fragment.onCreateView returns null, so a subclass must override
     * this to supply a view.
     */
    public View createViewSafely(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateViewImpl");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void attachSafely(Activity activity) {
        super.onAttach(activity);
        log("onAttachImpl");
    }

    public void createSafely(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreateImpl");
    }

    public void viewCreatedSafely(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        log("onViewCreatedImpl");
    }

    /**
     * It prints the trace, then rethrows wrapped in a RuntimeException so the lifecycle caller
     * still sees the failure. An override that returns normally swallows the error instead.
     */
    public void handleError(Throwable e) {
        e.printStackTrace();
        throw new RuntimeException(e);
    }

    public void destroyViewSafely() {
        super.onDestroyView();
        log("onDestroyViewImpl");
    }

    public void activityCreatedSafely(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreatedImpl");
    }

    /**
     * It writes to the debug log and records under the "uimain-start" key, each tagged with the
     * concrete subclass name from getClass().
     */
    public void log(String msg){
        if (logEnabled){
            Logger.debug(getClass().getSimpleName(),msg);
            Logger.record("uimain-start",getClass().getSimpleName()+"|msg:"+msg);
        }
    }

    public void startSafely() {
        super.onStart();
        log("onStartImpl");
    }

    public void resumeSafely() {
        super.onResume();
        log("onResumeImpl");
    }

    public void pauseSafely() {
        super.onPause();
        log("onPauseImpl");
    }

    public void stopSafely() {
        super.onStop();
        log("onStopImpl");
    }

    public void destroySafely() {
        super.onDestroy();
        log("onDestroyImpl");
    }

    public void detachSafely() {
        super.onDetach();
        log("onDetachImpl");
    }

    /**
     * The final callbacks keep subclasses from bypassing the try/catch, so they override
     * activityCreatedSafely and the other *Safely methods instead.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        try {
            activityCreatedSafely(savedInstanceState);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        try {
            attachSafely(activity);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            createSafely(savedInstanceState);
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            return createViewSafely(inflater, container, savedInstanceState);
        } catch (Throwable e) {
            handleError(e);
            // This is reached only when handleError returns normally; an empty View on the
            // activity then stands in for the content view that could not be built.
            return new View(getActivity());
        }
    }

    @Override
    public final void onDestroy() {
        try {
            destroySafely();
        } catch (Throwable e) {
            handleError(e);
        }

    }

    @Override
    public final void onDestroyView() {
        try {
            destroyViewSafely();
        } catch (Throwable e) {
            handleError(e);
        }

    }

    @Override
    public final void onDetach() {
        try {
            detachSafely();
        } catch (Throwable e) {
            handleError(e);
        }

    }

    @Override
    public final void onPause() {
        try {
            pauseSafely();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            resumeSafely();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            startSafely();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            stopSafely();
        } catch (Throwable e) {
            handleError(e);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            viewCreatedSafely(view,savedInstanceState);
        } catch (Throwable e) {
            handleError(e);
        }
    }

}
