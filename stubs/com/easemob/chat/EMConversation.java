/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** Messages of one conversation in chronological order (index 0 = oldest). */
public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();

    EMConversation() {
    }

    /** Message at that index; throws IndexOutOfBoundsException outside 0..count-1. */
    public synchronized EMMessage getMessage(int position) {
        return messages.get(position);
    }

    /** Number of messages in this conversation. */
    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** Appends the message unless a message with the same id is already here. */
    public synchronized void addMessage(EMMessage message) {
        if (message != null && find(message.getMsgId()) == null) {
            messages.add(message);
        }
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage message = find(msgId);
        if (message != null) {
            messages.remove(message);
        }
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }
}
