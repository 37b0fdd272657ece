/*
 * Holds one upload's type and its source, either bytes in memory or a local path; each constructor
 * sets one source and leaves the other null. UploadService reads the file name, type and bytes
 * from it on the upload thread, and its notifications reach whatever listener is set here.
 */
package com.cyvorio.base.service.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One upload: its type and either the bytes or the path of a local file. The listener given to
 * UploadService.upload, or set here beforehand, hears how it goes.
 */
public class UploadTask {

    private final int type;
    private final byte[] data;
    private final String filePath;
    private UploadListener listener;

    public UploadTask(int type, byte[] data) {
        this.type = type;
        this.data = data;
        this.filePath = null;
    }

    public UploadTask(int type, String filePath) {
        this.type = type;
        this.data = null;
        this.filePath = filePath;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    UploadListener getListener() {
        return listener;
    }

    int getType() {
        return type;
    }

    String getFileName() {
        return filePath == null ? "upload" : new File(localPath()).getName();
    }

    private String localPath() {
        return filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
    }

    /**
     * Returns the given array itself when there is one; otherwise reads the whole file into memory
     * in 8 KB chunks. It throws when neither source is set, and the finally block closes the
     * stream even when a read fails.
     */
    byte[] readData() throws IOException {
        if (data != null) {
            return data;
        }
        if (filePath == null) {
            throw new IOException("no data");
        }
        InputStream in = new FileInputStream(new File(localPath()));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
