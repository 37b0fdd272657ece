/*
 * Keeps the logged-in teacher in memory and in the SyncTable user table, loading it from the table
 * on first use. login, refresh and notifyUserChanged replace the user, and logout clears it. Reads
 * and writes of user and loaded happen under the instance lock. Network calls and listener
 * notifications run outside that lock. login blocks the calling thread, while logout and refresh
 * start their own threads. Before changing state, those threads check the token again under the
 * lock, so a login that finished meanwhile is kept. Every event goes out through the one shared
 * LoginObserver.
 */
package com.cyvorio.teacher.modules.login.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.ProfileResult;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.base.database.dao.SyncTable;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.network.ApiRequest;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The registered LoginService. The logged-in user is kept in the user table (SyncTable), so it
 * survives a restart; it is read from there on first use.
 */
public class LoginService2 implements LoginService {

    private static final String TAG = "LoginService2";

    private final LoginObserver observer = new LoginObserver();

    /**
     * user is the cached login and is null when logged out. loaded records that the table was
     * read, so a null user after loading is not read again on each call.
     */
    private UserItem user;
    private boolean loaded;

    @Override
    public synchronized UserItem getLoginUser() {
        // The first call reads SyncTable. An empty or failed read leaves user null but still sets
        // loaded.
        if (!loaded) {
            user = loadStoredUser();
            loaded = true;
        }
        if (user != null) {
            return user;
        }
        // Nobody logged in: a guest with the subject and grade part chosen before login.
        UserItem guest = new UserItem();
        guest.token = "";
        guest.gradePart = PreferenceUtils.getString("prefs_login_gradepart");
        guest.subjectCode = PreferenceUtils.getString("prefs_login_subject");
        return guest;
    }

    @Override
    public synchronized boolean isLoggedIn() {
        // Called only so that the stored user gets loaded; the guest it may return is ignored. A
        // stored user with an empty token counts as logged out.
        getLoginUser();
        return user != null && !TextUtils.isEmpty(user.token);
    }

    @Override
    public ProfileResult login(String account, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", account);
            body.put("password", password);
        } catch (JSONException e) {
        }
        ProfileResult result = new ApiRequest<ProfileResult>().post(ApiUrls.getLoginUrl(), body.toString(),
                new ProfileResult());
        UserItem item = result.userItem;
        // Success needs an available result, a user and a non-empty token. Anything else reports
        // the server message as a failure and leaves the stored user untouched.
        if (result.isAvailable() && item != null && !TextUtils.isEmpty(item.token)) {
            synchronized (this) {
                user = item;
                loaded = true;
                store(item);
            }
            // A user missing either the grade part or the subject counts as new. For example,
            // gradePart set with an empty subjectCode gives newUser true.
            boolean newUser = TextUtils.isEmpty(item.gradePart) || TextUtils.isEmpty(item.subjectCode);
            observer.notifyLogin(item, newUser);
        } else {
            observer.notifyLoginFailed(result.getMessage());
        }
        return result;
    }

    @Override
    public void logout(final LoginCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        final UserItem old;
        synchronized (this) {
            // If nobody is logged in, old is null. Then no server call and no logout event happen,
            // but the table is still cleared.
            old = isLoggedIn() ? user : null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (old != null) {
                    // The server is told, but a failure there does not keep the user logged in.
                    new ApiRequest<BaseResult>().get(ApiUrls.getLoginOutUrl(old.token), new BaseResult());
                }
                synchronized (LoginService2.this) {
                    // A login that finished during the server call has a different token and is
                    // kept. Example: with old token A, a user now holding token B gives newLogin
                    // true and nothing is cleared; if the user still holds A, it is cleared.
                    boolean newLogin = user != null && !TextUtils.isEmpty(user.token)
                            && (old == null || !user.token.equals(old.token));
                    if (!newLogin) {
                        user = null;
                        // loaded stays true, so the next getLoginUser returns a guest without
                        // reading the emptied table again.
                        loaded = true;
                        try {
                            DataBaseManager.getInstance().getTable(SyncTable.class).deleteAll();
                        } catch (Exception e) {
                            Log.e(TAG, "logout", e);
                        }
                    }
                }
                // Listeners hear only of a real logout, while onFinish is posted whether or not
                // the server call worked.
                if (old != null) {
                    observer.notifyLogout(old, "logout");
                }
                if (callback != null) {
                    HandlerUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void refresh() {
        if (!isLoggedIn()) {
            return;
        }
        // The token is taken before the thread starts; the check under the lock later compares
        // against it.
        final String token = getLoginUser().token;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProfileResult result = new ApiRequest<ProfileResult>().get(ApiUrls.getUserInfoUrl(token),
                        new ProfileResult());
                // A failed fetch is dropped, and the listeners hear nothing.
                if (!result.isAvailable() || result.userItem == null) {
                    return;
                }
                UserItem item = result.userItem;
                String oldSubject;
                synchronized (LoginService2.this) {
                    if (user == null || !token.equals(user.token)) {
                        // logged out or another user meanwhile
                        return;
                    }
                    // The profile reply may carry no token. The session token is copied in so the
                    // replaced user stays logged in.
                    if (TextUtils.isEmpty(item.token)) {
                        item.token = token;
                    }
                    oldSubject = user.subjectCode;
                    user = item;
                    store(item);
                }
                observer.notifyUserLoaded(item);
                // a refresh (e.g. after a textbook change) reloads the older listeners too
                observer.notifyUserChanged(item, item.subjectCode == null ? "" : item.subjectCode);
                // and the pages that show the user (the Me tab's header) read it again, now it is saved
                ReceiverUtil.sendBroadcast(new Intent("com.cyvorio.teacher_userinfochange"));
            }
        }).start();
    }

    /**
     * The stored user was changed by the caller: take it up again and tell the listeners.
     */
    @Override
    public void notifyUserChanged() {
        UserItem item;
        String oldSubject;
        // oldSubject comes from the cached user before the reload, so subjectChange compares the
        // old and reloaded subjects.
        synchronized (this) {
            UserItem old = getLoginUser();
            oldSubject = old.subjectCode;
            UserItem stored = loadStoredUser();
            // Nothing changes when nobody is logged in or the table is empty, so a guest is not
            // replaced.
            if (stored == null || user == null) {
                return;
            }
            if (TextUtils.isEmpty(stored.token)) {
                stored.token = old.token;
            }
            user = stored;
            item = stored;
        }
        observer.notifyUserChanged(item, subjectChange(oldSubject, item.subjectCode));
    }

    @Override
    public LoginObserver getLoginObserver() {
        return observer;
    }

    /**
     * TextUtils.equals counts two nulls as equal. Example: A to A gives null (no change), A to B
     * gives B, and A to null gives "".
     */
    private static String subjectChange(String oldSubject, String newSubject) {
        if (TextUtils.equals(oldSubject, newSubject)) {
            return null;
        }
        return newSubject == null ? "" : newSubject;
    }

    /**
     * Returns the first row, or null. Database errors are logged and read as no user.
     */
    private UserItem loadStoredUser() {
        try {
            List<UserItem> users = DataBaseManager.getInstance().getTable(SyncTable.class).queryAll();
            if (users != null && !users.isEmpty()) {
                return users.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "load user", e);
        }
        return null;
    }

    /**
     * Deleting all rows before saving keeps at most one user in the table. Errors are only logged.
     */
    private void store(UserItem item) {
        try {
            SyncTable table = DataBaseManager.getInstance().getTable(SyncTable.class);
            table.deleteAll();
            table.save(item);
        } catch (Exception e) {
            Log.e(TAG, "store user", e);
        }
    }
}
