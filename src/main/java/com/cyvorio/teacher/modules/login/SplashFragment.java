/*
 * Shows the splash layout without a title bar and posts `enterRunnable` with `HandlerUtils` to run
 * 1500 ms later. The runnable picks the listener's `onIntroduce` or `onEnter` once, guarded by
 * `handedOver`. It bases the choice on the introduction flag written by IntroduceFragment, the
 * login state and the VirtualAnswerDialog token. `onDestroyImpl` removes a still-pending runnable.
 */
package com.cyvorio.teacher.modules.login;

import android.os.Bundle;
import android.view.View;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.VirtualAnswerDialog;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.HandlerUtils;

/**
 * 启动页。After a short delay it hands over to the listener: onIntroduce while the introduction
 * has not been seen or nobody uses the app (not logged in, no trial), onEnter otherwise.
 */
public class SplashFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface SplashListener {
        void onEnter();

        void onIntroduce();
    }

    /**
     * In milliseconds, as passed to `postDelayed`.
     */
    private static final long SPLASH_DELAY = 1500;

    private SplashListener splashListener;
    /**
     * Set on the first real hand-over, so a second run of the runnable does nothing.
     */
    private boolean handedOver;

    private Runnable enterRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns before setting `handedOver`, so without an activity or listener a later run
            // can still hand over.
            if (handedOver || getActivity() == null || splashListener == null) {
                return;
            }
            handedOver = true;
            LoginService loginService = (LoginService) getService(LoginService.SERVICE_NAME);
            boolean inUse = (loginService != null && loginService.isLoggedIn())
                    || VirtualAnswerDialog.getInstance(getActivity()).isVirtualTokenEnabled();
            // Enter only when the introduction was seen and the app is in use; a logged-in user
            // who never saw the introduction still gets `onIntroduce`.
            if (!PreferenceUtils.getBoolean(IntroduceFragment.PREFS_INTRODUCE_SHOWN, false) || !inUse) {
                splashListener.onIntroduce();
            } else {
                splashListener.onEnter();
            }
        }
    };

    public void setSplashListener(SplashListener listener) {
        this.splashListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        HandlerUtils.postDelayed(enterRunnable, SPLASH_DELAY);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Drops a pending hand-over so it cannot fire after the fragment is destroyed.
        HandlerUtils.getHandler().removeCallbacks(enterRunnable);
    }
}
