/*
 * Base activity that lets the framework's service locator override platform services and gives
 * every window the same setup: no title bar, portrait orientation, and the soft keyboard hidden
 * with the window panned rather than resized. getSystemService asks the locator first. It falls
 * back to the platform only when there is no locator or the locator returns null for that name.
 */
package com.cyvorio.teacher.modules.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

public class BaseActivity extends FragmentActivity {

    /**
     * Tags output with the runtime subclass's simple name, so each subclass logs under its own
     * name.
     */
    public void log(String msg) {
        Logger.debug(getClass().getSimpleName(), msg);
    }

    /**
     * Services from the framework's current provider take precedence over the system ones.
     */
    @Override
    public Object getSystemService(String name) {
        ServiceLocator provider = Framework.getInstance().getServiceLocator();
        Object service = null;
        if (provider != null) {
            service = provider.getService(name);
            if (service != null) {
                return service;
            }
        }
        // Reached when there is no locator or the locator has no service under this name.
        service = super.getSystemService(name);
        return service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before any content is set, so subclasses must call
        // setContentView only after this super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
