package com.cyvorio.teacher.modules.profile;

import android.view.View;

import com.cyvorio.teacher.modules.homework.ImagePreviewerEditFragment;

import java.util.List;

/**
 * The certificate photo preview: when the photo was deleted there, the page shows the empty photo
 * slot again.
 */
class PreviewCallback implements ImagePreviewerEditFragment.OnImagesEditedListener {

    private UserAuthenticationFragment fragment;

    PreviewCallback(UserAuthenticationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onImagesEdited(List<String> images) {
        if (images != null && !images.isEmpty()) {
            return;
        }
        fragment.hasPhoto = false;
        fragment.photoBytes = null;
        if (fragment.photoImage != null) {
            fragment.photoImage.setVisibility(View.GONE);
        }
        if (fragment.statusText != null) {
            fragment.statusText.setVisibility(View.VISIBLE);
        }
    }
}
