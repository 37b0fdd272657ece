/*
 * Keeps two listener lists, one of LoginStateListener2 and one of LoginStateListener, and turns
 * each login event into callbacks on both, posted through HandlerUtils instead of run on the
 * calling thread. The notify methods are package-private, so only code in the service package
 * raises events. Both lists are copy-on-write, so a listener can add or remove itself during a
 * callback without breaking the loop.
 */
package com.cyvorio.teacher.modules.login.service;

import com.cyvorio.teacher.base.database.bean.UserItem;
import com.solsabex.framework.utils.HandlerUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of the LoginService. Every event is posted to the UI thread.
 */
public class LoginObserver {

    /**
     * Two lists, because the interfaces take different arguments: the newer one receives the
     * UserItem, the older one a reason or a subject.
     */
    private final List<LoginStateListener2> listeners = new CopyOnWriteArrayList<LoginStateListener2>();
    private final List<LoginStateListener> stateListeners = new CopyOnWriteArrayList<LoginStateListener>();

    public void addListener(LoginStateListener2 listener) {
        // null and duplicates are ignored, so each listener is called once per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LoginStateListener2 listener) {
        listeners.remove(listener);
    }

    public void addListener(LoginStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(LoginStateListener listener) {
        stateListeners.remove(listener);
    }

    void notifyLogin(final UserItem user, final boolean newUser) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener2 l : listeners) {
                    // Newer listeners hear a new user's login through onNewUserLogin instead of
                    // onLogin; older ones get onLogin either way.
                    if (newUser) {
                        l.onNewUserLogin(user);
                    } else {
                        l.onLogin(user);
                    }
                }
                for (LoginStateListener l : stateListeners) {
                    l.onLogin(user);
                }
            }
        });
    }

    /**
     * Only the older listeners hear of a failed login.
     */
    void notifyLoginFailed(final String message) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener l : stateListeners) {
                    l.onLoginFailed(message);
                }
            }
        });
    }

    /**
     * Newer listeners receive the user who logged out, older ones the reason.
     */
    void notifyLogout(final UserItem user, final String reason) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener2 l : listeners) {
                    l.onLogout(user);
                }
                for (LoginStateListener l : stateListeners) {
                    l.onLogout(reason);
                }
            }
        });
    }

    /**
     * Only the newer listeners hear that the user info was loaded.
     */
    void notifyUserLoaded(final UserItem user) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener2 l : listeners) {
                    l.onUserInfoLoaded(user);
                }
            }
        });
    }

    void notifyUserChanged(final UserItem user, final String subject) {
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateListener2 l : listeners) {
                    l.onUserInfoChanged(user);
                }
                // Older listeners are told only when a subject is passed; with a null subject only
                // the newer list is informed.
                if (subject != null) {
                    for (LoginStateListener l : stateListeners) {
                        l.onUserChanged(subject);
                    }
                }
            }
        });
    }
}
