package com.cyvorio.teacher.modules.message.utils;

import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;

/**
 * Sends chat messages again; the open chat list is refreshed when the send ends.
 */
public class MessageSender {

    public static final String ACTION_REFRESH_LIST = "com.cyvorio.student.message_refreshlist";

    /**
     * Sends a failed or unsent message again to toChatId (a user id, or the group id of a group
     * chat).
     */
    public static void resend(String toChatId, EMMessage message) {
        if (message == null) {
            return;
        }
        message.setReceipt(toChatId);
        message.status = EMMessage.Status.INPROGRESS;
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                notifyRefresh();
            }

            @Override
            public void onError(int code, String error) {
                notifyRefresh();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private static void notifyRefresh() {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                ReceiverUtil.sendBroadcast(new Intent(ACTION_REFRESH_LIST));
            }
        });
    }
}
