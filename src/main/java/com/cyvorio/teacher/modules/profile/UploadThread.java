/*
 * Encodes the bitmap as PNG into a byte array on this worker thread. It then posts to the UI
 * thread through HandlerUtils, where the fragment uploads the bitmap and its bytes if it is still
 * attached.
 */
package com.cyvorio.teacher.modules.profile;

import android.graphics.Bitmap;

import com.solsabex.framework.utils.HandlerUtils;

import java.io.ByteArrayOutputStream;

/**
 * Compresses the certificate photo to PNG off the UI thread, then starts its upload on the UI
 * thread.
 */
class UploadThread extends Thread {

    private UserAuthenticationFragment fragment;
    private Bitmap bitmap;

    UploadThread(UserAuthenticationFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        final byte[] data = out.toByteArray();
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) {
                    fragment.uploadPhoto(bitmap, data);
                }
            }
        });
    }
}
