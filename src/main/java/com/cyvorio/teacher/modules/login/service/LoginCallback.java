package com.cyvorio.teacher.modules.login.service;

/**
 * Progress of a logout: onStart before anything is cleared, onFinish on the UI thread once the
 * user is gone and the listeners are told.
 */
public interface LoginCallback {

    void onStart();

    void onFinish();
}
