/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
    void onContactAdded(List<String> usernames);

    void onContactDeleted(List<String> usernames);

    void onContactInvited(String username, String reason);

    void onContactAgreed(String username);

    void onContactRefused(String username);
}
