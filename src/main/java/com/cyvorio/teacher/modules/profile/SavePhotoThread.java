package com.cyvorio.teacher.modules.profile;

import android.graphics.Bitmap;

/**
 * Writes the captured certificate photo to its file off the UI thread.
 */
class SavePhotoThread extends Thread {

    private UserAuthenticationFragment fragment;
    private Bitmap bitmap;

    SavePhotoThread(UserAuthenticationFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        fragment.savePhoto(bitmap);
    }
}
