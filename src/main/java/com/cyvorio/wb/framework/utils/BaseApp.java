package com.cyvorio.wb.framework.utils;

import android.app.Application;
import android.content.Context;

import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

public class BaseApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public Object getSystemService(String s) {
        // The one ServiceLocator can supply any service by name; no locator or a null result falls
        // back to the platform service.
        ServiceLocator systemServiceFactory = Framework.getInstance().getServiceLocator();
        if (systemServiceFactory != null) {
            Object object = systemServiceFactory.getService(s);
            if (object != null) return object;
        }
        return super.getSystemService(s);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this runs.
        appContext = this;
    }
}
