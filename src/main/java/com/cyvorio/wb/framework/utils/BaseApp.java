package com.cyvorio.wb.framework.utils;

import android.app.Application;
import android.content.Context;

import com.cyvorio.wb.framework.service.SystemServiceFactory;
import com.cyvorio.wb.framework.service.SystemServiceManager;

public class BaseApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public Object getSystemService(String s) {
        // A registered factory can supply any service by name; a null factory or null result falls
        // back to the platform service.
        SystemServiceFactory systemServiceFactory = SystemServiceManager.getInstance().getServiceFactory();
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
