/*
 * Decides how an incoming chat message is announced. onOtherChatMessage posts or replaces a single
 * notification with a running count. onCurrentChatMessage resets that count, removes the
 * notification and plays a throttled sound. Both need init to have run first, both consult the
 * do-not-disturb preference through notifyAllowed, and unreadCount and lastSoundTime persist
 * across calls.
 */
package com.cyvorio.teacher.modules.message.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.solsabex.framework.log.Logger;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.message.MessageSettingsFragment;

import java.util.Calendar;

/**
 * Tells the user about new chat messages: a notification for a chat that is not open, a short
 * sound for the open one.
 */
public class ChatMessageHandler {

    /**
     * One id serves as both the notification id and the PendingIntent request code, so each new
     * message replaces the previous notification instead of stacking.
     */
    private static final String CHANNEL_ID = "chat_message";
    private static final int NOTIFY_ID = 0x3e8;
    /** Sounds closer together than this are dropped. */
    private static final long SOUND_INTERVAL = 2000;

    private Context context;
    private NotificationManager notificationManager;
    private long lastSoundTime;
    private int unreadCount;

    /**
     * Must run before the handlers; until it does, context is null and both return at once. The
     * application context is kept when available. On API 26 and later the channel is created,
     * which the builder's CHANNEL_ID needs there.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A message of a chat that is not on screen: one notification, showing the latest message and
     * the count since the last open.
     */
    public void onOtherChatMessage(EMMessage message) {
        if (context == null || notificationManager == null || message == null || !notifyAllowed()) {
            return;
        }
        // The count rises only for announced messages and is reset only by onCurrentChatMessage.
        // On the third message the content becomes [3条] followed by the text.
        unreadCount++;
        // The title is the sender's userName attribute, or the raw sender id when that is absent.
        String title = message.getStringAttribute("userName", "");
        if (TextUtils.isEmpty(title)) {
            title = message.getFrom();
        }
        String content = getText(message);
        if (unreadCount > 1) {
            content = "[" + unreadCount + "条]" + content;
        }
        // Opens the app's launch activity with chat_from naming the peer for a single chat, or the
        // group id for a group chat. FLAG_UPDATE_CURRENT makes the replaced notification carry the
        // latest chat_from.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("chat_from", message.getChatType() == EMMessage.ChatType.Chat
                ? message.getFrom() : message.getTo());
        PendingIntent pending = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                        : android.R.drawable.stat_notify_chat)
                .setContentTitle(title + "发来一条消息")
                .setContentText(content)
                .setTicker(title + "发来一条消息")
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setContentIntent(pending)
                .build();
        try {
            notificationManager.notify(NOTIFY_ID, notification);
        } catch (Exception e) {
            Logger.error("chatdev", "notify failed", e);
        }
    }

    /**
     * A message of the chat on screen: the list shows it, so only a short sound is played.
     */
    public void onCurrentChatMessage(EMMessage message) {
        if (context == null || message == null) {
            return;
        }
        // Seeing the open chat counts as reading, so the counter and notification are cleared even
        // when sound is not allowed.
        unreadCount = 0;
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFY_ID);
        }
        // lastSoundTime moves only when a sound plays. With messages at 0, 1500 and 2500 ms,
        // sounds play at 0 and at 2500 (2500 - 0 >= 2000), and the one at 1500 is dropped.
        long now = System.currentTimeMillis();
        if (!notifyAllowed() || now - lastSoundTime < SOUND_INTERVAL) {
            return;
        }
        lastSoundTime = now;
        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Logger.error("chatdev", "sound failed", e);
        }
    }

    /**
     * The do-not-disturb option of the message settings: 1 always, 2 from 8:00 to 22:00, 3 never.
     */
    private static boolean notifyAllowed() {
        // An unset option defaults to 1. Option 2 allows hours 8 to 21, so 21:59 is allowed and
        // 22:00 is not. Any value other than 2 or 3 behaves like 1.
        int option = PreferenceUtils.getInt(MessageSettingsFragment.PREF_OPTION, 1);
        if (option == 3) {
            return false;
        }
        if (option == 2) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            return hour >= 8 && hour < 22;
        }
        return true;
    }

    private static String getText(EMMessage message) {
        // Tries the plain text body first, then the txt attribute, then a fixed placeholder, so
        // the notification never has empty text.
        if (message.getBody() instanceof TextMessageBody) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        String txt = message.getStringAttribute("txt", "");
        return TextUtils.isEmpty(txt) ? "[消息]" : txt;
    }
}
