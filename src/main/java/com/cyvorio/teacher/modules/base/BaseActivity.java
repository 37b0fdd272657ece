package com.cyvorio.teacher.modules.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.cyvorio.wb.framework.log.LogUtil;
import com.cyvorio.wb.framework.service.ServiceManager;
import com.cyvorio.wb.framework.service.ServiceProvider;

public class BaseActivity extends FragmentActivity {

    public void log(String msg) {
        LogUtil.debug(getClass().getSimpleName(), msg);
    }

    /**
     * Services from the framework's current provider take precedence over the system ones.
     */
    @Override
    public Object getSystemService(String name) {
        // The provider is looked up on every call, so a provider installed or replaced later takes
        // effect for later lookups.
        ServiceProvider provider = ServiceManager.getInstance().getServiceProvider();
        Object service = null;
        if (provider != null) {
            service = provider.getService(name);
            if (service != null) {
                return service;
            }
        }
        // Reached when there is no provider, or when the provider has no service under this name.
        service = super.getSystemService(name);
        return service;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature only works before any content is set, so subclasses must set their
        // content after this onCreate returns.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
