/*
 * Fragment base that adds analytics page tracking and an error path on top of SafeFragment's
 * lifecycle hooks. MobclickAgent gets a page start when the view is created and a page end when it
 * is destroyed, both keyed by the concrete class name. Becoming visible to the user records an
 * access event. handleError reports the throwable, passes it to the default uncaught-exception
 * handler when one is set, and then simulates a back press.
 */
package com.cyvorio.teacher.modules.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.cyvorio.teacher.base.utils.ExceptionLogger;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends SafeFragment {

    public void pressBack() {
        // Does nothing when the fragment is detached or its activity is finishing, so no key event
        // reaches a dying activity.
        if (getActivity() == null || getActivity().isFinishing() == true) {
            return;
        }
        getActivity().onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public int getLayoutId() {
        return 2130968603;
    }

    @Override
    public void viewCreatedSafely(View view, Bundle savedInstanceState) {
        super.viewCreatedSafely(view, savedInstanceState);
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void handleError(Throwable e) {
        ExceptionLogger.report(e);
        Thread.UncaughtExceptionHandler currentHanler = Thread
                .getDefaultUncaughtExceptionHandler();
        if (currentHanler != null) {
            currentHanler.uncaughtException(Thread.currentThread(), e);
        }
        pressBack();
    }

    /**
     * Key hook that returns false, meaning the key was not handled. HSlidingBackFragment overrides
     * it to consume the back key.
     */
    public boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void destroyViewSafely() {
        super.destroyViewSafely();
        // Uses the same class-name key as onPageStart in viewCreatedSafely, so each page start has
        // a matching end.
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    public int getTitleBarMode() {
        return 0;
    }

    public void onPrepare() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getActivity(), "EVENT_PHONE_PAGE_ACCESS_COUNT", this.getClass().getName());
        }
    }
}
