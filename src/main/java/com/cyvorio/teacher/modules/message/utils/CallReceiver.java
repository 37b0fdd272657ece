package com.cyvorio.teacher.modules.message.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsabex.framework.log.Logger;

/**
 * Receives the chat SDK's incoming-call broadcast. The app has no call screen, so the call is only
 * logged.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.debug("chatdev", "incoming call from " + intent.getStringExtra("from")
                + ", type " + intent.getStringExtra("type"));
    }
}
