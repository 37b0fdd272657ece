/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree; nothing goes over the network.
 */
package com.easemob.chat;

import android.content.Context;

/** Process-wide SDK switchboard; the logged-in state lives in {@link EMChatManager}. */
public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    private Context appContext;
    private boolean debugMode;
    private boolean autoLogin = true;
    private boolean appInited;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        appContext = context;
    }

    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /** True after a successful login until logout. */
    public boolean isLoggedIn() {
        return EMChatManager.getInstance().currentUser() != null;
    }

    public synchronized void setAppInited() {
        appInited = true;
    }
}
