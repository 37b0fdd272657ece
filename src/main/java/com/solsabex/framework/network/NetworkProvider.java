/*
 * Reports whether the device currently has a connected network. A lazily created singleton holds
 * one NetworkSensor, and that sensor queries the system ConnectivityManager each time it is asked.
 */
package com.solsabex.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvorio.wb.framework.utils.BaseApp;

/**
 * Gives the device's network state.
 */
public class NetworkProvider {

    private static NetworkProvider instance;

    private final NetworkSensor sensor = new NetworkSensor();

    public static synchronized NetworkProvider getInstance() {
        if (instance == null) {
            instance = new NetworkProvider();
        }
        return instance;
    }

    public NetworkSensor getNetworkSensor() {
        return sensor;
    }

    public static class NetworkSensor {

        /** True when the active network is connected; asks the system on every call. */
        public boolean isNetworkAvailable() {
            Context context = BaseApp.getAppContext();
            // The app context can be null before the application sets it up, and the network then
            // counts as unavailable.
            if (context == null) {
                return false;
            }
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo is null when no network is active, for example in airplane
            // mode, so that case gives false.
            return info != null && info.isConnected();
        }
    }
}
