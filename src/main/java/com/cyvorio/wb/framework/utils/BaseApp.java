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
    public Object getSystemService(String name) {
        // The one ServiceLocator can supply any service by name; no locator or a null result falls
        // back to the platform service.
        ServiceLocator serviceLocator = Framework.getInstance().getServiceLocator();
        if (serviceLocator != null) {
            Object service = serviceLocator.getService(name);
            if (service != null) return service;
        }
        return super.getSystemService(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this runs.
        appContext = this;
    }
}
