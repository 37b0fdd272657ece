/*
 * Builds local file paths for chat images from the last path segment of a file name or URL.
 */
package com.cyvorio.teacher.modules.message.utils;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;
import com.cyvorio.teacher.base.util.StorageUtils;

import java.io.File;

public class ChatImagePaths {
    public static String getThumbnailPath(String fileName) {
        // When there is no slash, lastIndexOf gives -1, so the whole name is kept. Example:
        // a/b/c.png gives c.png and a path ending in /thc.png.
        String thumbName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        String thumbImagePath = PathUtil.getInstance().getImagePath() + "/th" + thumbName;
        EMLog.d("msg", "thum image path:" + thumbImagePath);
        return thumbImagePath;
    }

    public static String getLocalImagePath(String fileName) {
        String thumbName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        // Always appends .jpg, so c.png maps to c.png.jpg in the app's image directory.
        return new File(StorageUtils.getImageDir(), thumbName + ".jpg").getAbsolutePath();
    }
}
