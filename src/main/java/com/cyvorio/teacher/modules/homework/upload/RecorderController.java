package com.cyvorio.teacher.modules.homework.upload;

import com.cyvorio.base.service.upload.UploadTask;

/**
 * Uploads one picture at a time. Registered under "com.knownbox.teacher_recorder_ctrl".
 */
public interface RecorderController {

    /**
     * The upload starts on the next main-thread turn, so a listener set on getUploadTask() right
     * after this call hears it from the start.
     */
    public void uploadImage(byte[] data, String fileName);

    public UploadTask getUploadTask();
}
