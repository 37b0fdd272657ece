/*
 * Base activity that gives each screen no title bar, portrait orientation and a hidden, panning
 * soft keyboard. It logs each lifecycle step, and looks up system services in the framework's
 * service locator before asking the platform.
 */
package com.solsabex.framework.app.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

/**
 * activity基类
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so subclasses should call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the keyboard hidden on entry, and pans the window instead of resizing it when the
        // keyboard opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        log(getClass().getSimpleName() + "|msg:onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        log(getClass().getSimpleName() + "|msg:onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log(getClass().getSimpleName() + "|msg:onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log(getClass().getSimpleName() + "|msg:onDestroy");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Any failure while saving state is swallowed, so the activity keeps running with
            // whatever was saved.
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
        }
    }

    /**
     * 增加service的可替换性
     *
     * @param name 要获取的service名
     * @return 所获取的service实例
     */
    @Override
    public Object getSystemService(String name) {
        Object ret = null;
        // A service from the locator wins. A null locator or a null result falls back to the
        // platform lookup for the same name.
        ServiceLocator loc = Framework.getInstance().getServiceLocator();
        if (loc != null) {
            ret = loc.getService(name);
            if (ret != null) {
                return ret;
            }
        }

        return super.getSystemService(name);
    }

    /**
     * 打印日志
     *
     * @param msg
     *            日志信息
     */
    public void log(String msg) {
        Logger.debug(getClass().getSimpleName(), msg);
    }

}
