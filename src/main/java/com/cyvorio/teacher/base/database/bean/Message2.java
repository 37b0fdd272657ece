/*
 * Carries six public values with no parsing or checks; callers set and read them, and it
 * serialises whole.
 */
package com.cyvorio.teacher.base.database.bean;

import java.io.Serializable;

/**
 * An entry of the chat screens.
 */
public class Message2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public int messageType;
    public String body;
    public String sender;
    public String conversationId;
    public String receiverCount;
}
