/*
 * Checks that ReceiverUtil delivers a broadcast only when it matches the registered filter, and
 * only while the receiver is registered. Of three sends, one matching and one unrelated go out
 * before unregistering and one matching goes out after.
 */
package com.solsabex.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.cyvorio.wb.framework.utils.BaseApp.class)
public class ReceiverUtilTest {

    @Test
    public void deliversMatchingActionsUntilUnregistered() {
        final List<String> got = new ArrayList<String>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records action and tab extra, with -1 when the extra is absent.
                got.add(intent.getAction() + ":" + intent.getIntExtra("tab", -1));
            }
        };
        ReceiverUtil.registerReceiver(receiver, new IntentFilter("com.cyvorio.teacher.main_tab"));
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher.main_tab").putExtra("tab", 1));
        // The filter does not list this action, so it adds no entry.
        ReceiverUtil.sendBroadcast(new Intent("other"));
        // Runs any queued deliveries while the receiver is still registered; otherwise the first
        // broadcast could arrive after the unregister.
        shadowOf(Looper.getMainLooper()).idle();
        ReceiverUtil.unregisterReceiver(receiver);
        ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher.main_tab").putExtra("tab", 2));
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first matching broadcast is recorded; the one sent after unregistering adds
        // nothing.
        assertEquals("[com.cyvorio.teacher.main_tab:1]", got.toString());
    }
}
