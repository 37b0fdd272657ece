/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree.
 */
package com.easemob.util;

import java.io.File;

/** Local folders of the chat stand-in, under the system temp directory. */
public class PathUtil {
    private static final PathUtil INSTANCE = new PathUtil();

    private final File imagePath =
            new File(new File(System.getProperty("java.io.tmpdir"), "chat"), "image");

    private PathUtil() {
    }

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** Image folder, created on first use if possible. */
    public File getImagePath() {
        if (!imagePath.isDirectory()) {
            imagePath.mkdirs();
        }
        return imagePath;
    }
}
