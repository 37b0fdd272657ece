/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

/** Plain-text body. */
public class TextMessageBody extends MessageBody {
    private final String message;

    public TextMessageBody(String text) {
        this.message = text;
    }

    public String getMessage() {
        return message;
    }
}
