/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** One chat message with a body and string attributes. */
public class EMMessage {
    public enum Type {
        TXT, LOCATION
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public Direct direct;
    public Status status;
    public boolean isAcked;
    public boolean isDelivered;

    private final Type type;
    private final String msgId;
    private final long msgTime;
    private final Map<String, String> attributes = new HashMap<String, String>();
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String from;
    private String to;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.status = Status.CREATE;
        this.msgId = UUID.randomUUID().toString();
        this.msgTime = System.currentTimeMillis();
    }

    /** New outgoing message from the logged-in user (null when nobody is logged in). */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser();
        return message;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public synchronized void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** Stored value, or defaultValue when the key is absent. */
    public synchronized String getStringAttribute(String key, String defaultValue) {
        return attributes.containsKey(key) ? attributes.get(key) : defaultValue;
    }

    /** Stored "true"/"false" (any case), else defaultValue. */
    public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
        String value = attributes.get(key);
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /** Sets the recipient (user id, or group id for group chats). */
    public void setReceipt(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    /** Creation time in epoch milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }
}
