package com.solsabex.framework.network.listener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a downloaded body to a file. Subclasses override the callbacks and call super; returning
 * false from one stops the download.
 */
public class FileHttpListener {

    private final String tempPath;
    private FileOutputStream out;

    public FileHttpListener(String tempPath) {
        this.tempPath = tempPath;
    }

    public boolean onStart(long currentSize, long totalSize) {
        File file = new File(tempPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            out = new FileOutputStream(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean onReceive(byte[] buffer, int offset, int len) {
        if (out == null) {
            return false;
        }
        try {
            out.write(buffer, offset, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean onCompleted() {
        return close();
    }

    /**
     * Called instead of onCompleted when the download breaks off; drops the partial file.
     */
    public void onFailed() {
        close();
        new File(tempPath).delete();
    }

    private boolean close() {
        if (out == null) {
            return false;
        }
        try {
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }
}
