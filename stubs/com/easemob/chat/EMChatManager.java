/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory chat manager: login state, conversations keyed by user or group id, and listeners.
 * Callbacks run synchronously on the calling thread, outside the manager's lock.
 */
public class EMChatManager {
    /** Login with an empty user id or password (same code the app uses for missing credentials). */
    private static final int ERROR_INVALID_CREDENTIALS = -1005;
    /** Send while nobody is logged in. */
    private static final int ERROR_NOT_LOGGED_IN = -1;
    /** Send of a message without recipient. */
    private static final int ERROR_NO_RECIPIENT = -2;

    private static final String INCOMING_CALL_ACTION = "com.easemob.chat.stub.INCOMING_CALL";

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final EMChatOptions chatOptions = new EMChatOptions();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
    private final Map<EMEventListener, EMNotifierEvent.Event[]> eventListeners =
            new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();
    private String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Logged-in user id, or null. */
    synchronized String currentUser() {
        return currentUser;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    /**
     * Succeeds for a non-empty user id and password: marks the user logged in, calls
     * cb.onSuccess(), then onConnected() on the connection listeners. Otherwise cb.onError().
     */
    public void login(String userId, String password, EMCallBack cb) {
        if (userId == null || userId.length() == 0 || password == null || password.length() == 0) {
            if (cb != null) {
                cb.onError(ERROR_INVALID_CREDENTIALS, "user id or password is empty");
            }
            return;
        }
        synchronized (this) {
            currentUser = userId;
        }
        if (cb != null) {
            cb.onSuccess();
        }
        List<EMConnectionListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<EMConnectionListener>(connectionListeners);
        }
        for (EMConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }

    /** Clears the logged-in state, then calls cb.onSuccess(). */
    public void logout(boolean unbindDeviceToken, EMCallBack cb) {
        synchronized (this) {
            currentUser = null;
        }
        if (cb != null) {
            cb.onSuccess();
        }
    }

    /** Conversations are always in memory. */
    public void loadAllConversations() {
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** No push service in memory. */
    public void setMipushConfig(String appId, String appKey) {
    }

    /** Keeps the listener with the event types it wants. */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] filter) {
        if (listener != null) {
            eventListeners.put(listener, filter == null ? null : filter.clone());
        }
    }

    /** Existing conversation with that user, or a new empty one. */
    public EMConversation getConversation(String username) {
        return getConversation(username, false);
    }

    /** Existing conversation with that user or group, or a new empty one; never null. */
    public synchronized EMConversation getConversation(String id, boolean isGroup) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** Removes the conversation and its messages; true if it existed. */
    public synchronized boolean deleteConversation(String username) {
        return conversations.remove(username) != null;
    }

    /**
     * Marks the message from that user as read. Throws IllegalStateException when nobody is
     * logged in (the caller keeps its flag and tries again later).
     */
    public void ackMessageRead(String from, String msgId) {
        EMConversation conversation;
        synchronized (this) {
            if (currentUser == null) {
                throw new IllegalStateException("not logged in");
            }
            conversation = conversations.get(from);
        }
        EMMessage message = conversation == null ? null : conversation.find(msgId);
        if (message != null) {
            message.isAcked = true;
        }
    }

    /** Sends synchronously; afterwards message.status is SUCCESS or FAIL. */
    public void sendMessage(EMMessage message) {
        send(message);
    }

    /**
     * Sends, sets message.status to SUCCESS or FAIL, then calls cb.onSuccess() or
     * cb.onError(code, text).
     */
    public void sendMessage(EMMessage message, EMCallBack cb) {
        int code = send(message);
        if (cb == null) {
            return;
        }
        if (code == 0) {
            cb.onSuccess();
        } else {
            cb.onError(code, code == ERROR_NOT_LOGGED_IN ? "not logged in" : "no recipient");
        }
    }

    /** Appends the message to the conversation of getTo(); returns 0 or an error code. */
    private synchronized int send(EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        int code = 0;
        if (currentUser == null) {
            code = ERROR_NOT_LOGGED_IN;
        } else if (message.getTo() == null) {
            code = ERROR_NO_RECIPIENT;
        }
        if (code != 0) {
            message.status = EMMessage.Status.FAIL;
            return code;
        }
        getConversation(message.getTo(), message.getChatType() != EMMessage.ChatType.Chat)
                .addMessage(message);
        message.status = EMMessage.Status.SUCCESS;
        return 0;
    }

    public String getIncomingCallBroadcastAction() {
        return INCOMING_CALL_ACTION;
    }
}
