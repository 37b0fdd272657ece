package com.cyvorio.teacher.modules.homework.upload;

import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecorderControllerImpl implements RecorderController {

    private UploadTask uploadTask;

    /**
     * The bytes are written to a file of the given name in the cache directory, so the upload
     * keeps that name; if the file cannot be written the bytes are sent as they are.
     */
    @Override
    public void uploadImage(byte[] data, String fileName) {
        File file = new File(BaseApp.getAppContext().getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            uploadTask = new UploadTask(1, file.getAbsolutePath());
        } catch (IOException e) {
            uploadTask = new UploadTask(1, data);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        final UploadTask task = uploadTask;
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                UploadService uploadService = (UploadService) BaseApp.getAppContext()
                        .getSystemService("com.cyvorio.service.upload_qiniu");
                uploadService.upload(task, null);
            }
        });
    }

    @Override
    public UploadTask getUploadTask() {
        return uploadTask;
    }
}
