/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob;

/**
 * An event delivered to an {@link EMEventListener}. The in-memory stand-in has no server and
 * nothing in the app injects incoming messages, so it never creates events itself.
 */
public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventDeliveryAck, EventReadAck, EventNewCMDMessage
    }

    private Event event;
    private Object data;

    public Object getData() {
        return data;
    }

    public Event getEvent() {
        return event;
    }
}
