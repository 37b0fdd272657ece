/*
 * File helpers built on java.io: copying, recursive deletion, saving bitmaps as JPEG, whole-file
 * reads and an MD5 content key. Writers create missing parent directories first. Readers return
 * null instead of throwing, except readStream and copyFile, which pass IOException on to the
 * caller.
 */
package com.cyvorio.teacher.base.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.solsabex.framework.security.FileHashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private FileUtils() {
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void copyFile(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The nested finally blocks close both streams even when a read or write throws; an
        // existing target is overwritten.
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        // True only when the top-level file or directory itself was removed; a missing path gives
        // false.
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, which is then deleted directly. A directory is
        // emptied first because File.delete refuses a non-empty one; failures on children are not
        // returned and show up as false for the parent.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Writes the bitmap as a JPEG; false when it cannot be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is 90 on a scale of 0 to 100; the stream is closed in finally whether
            // compress succeeds or not.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * The key a file is uploaded under: the MD5 of its content. Null when the file is missing.
     */
    public static String getFileKey(File file) {
        // isFile also rejects directories, so they get null rather than a hash.
        if (file == null || !file.isFile()) {
            return null;
        }
        return FileHashUtils.getFileMd5(file.getAbsolutePath());
    }

    /**
     * The file's content, null when it cannot be read.
     */
    public static byte[] getBytes(File file) {
        return readFile(file);
    }

    public static byte[] readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            // FileNotFoundException is an IOException, so a file that vanished or cannot be opened
            // also gives null; readStream closes the stream.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole stream is buffered in memory, so the result is as large as the input.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
