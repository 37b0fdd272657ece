/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

/** Customises notification texts; the stand-in never shows notifications, so never calls it. */
public interface OnMessageNotifyListener {
    String onNewMessageNotify(EMMessage message);

    String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

    String onSetNotificationTitle(EMMessage message);

    int onSetSmallIcon(EMMessage message);
}
