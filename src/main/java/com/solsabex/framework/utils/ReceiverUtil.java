/*
 * Static entry points to LocalBroadcastManager for registering, unregistering and sending;
 * receivers registered here must be unregistered here as well.
 */
package com.solsabex.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvorio.wb.framework.utils.BaseApp;

/**
 * The in-app broadcast bus: broadcasts stay inside this process.
 */
public class ReceiverUtil {

    private static LocalBroadcastManager getManager() {
        // getInstance hands back the one manager of the process on every call, so fetching it per
        // call always reaches the same bus.
        return LocalBroadcastManager.getInstance(BaseApp.getAppContext());
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        getManager().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        getManager().unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Intent intent) {
        getManager().sendBroadcast(intent);
    }
}
