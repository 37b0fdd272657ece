package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class ImageUtils {

    private static final int MAX_SIDE = 1280;

    private static final int THUMBNAIL_SIDE = 200;

    private ImageUtils() {
    }

    /**
     * The image as JPEG bytes, at most MAX_SIDE pixels a side; size receives its width and height.
     */
    public static byte[] readImageBytes(String path, int[] size) {
        Bitmap bitmap = decodeFile(path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return null;
        }
        bitmap = scaleInto(bitmap, MAX_SIDE, MAX_SIDE);
        if (size != null && size.length >= 2) {
            size[0] = bitmap.getWidth();
            size[1] = bitmap.getHeight();
        }
        byte[] bytes = toJpeg(bitmap, 90);
        bitmap.recycle();
        return bytes;
    }

    /**
     * Scales the image into maxWidth x maxHeight and lowers the JPEG quality until it fits in
     * maxKb kilobytes (or the quality floor is reached).
     */
    public static byte[] compressImage(File file, int maxKb, int maxWidth, int maxHeight) {
        if (file == null) {
            return null;
        }
        Bitmap bitmap = decodeFile(file.getAbsolutePath(), maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        bitmap = scaleInto(bitmap, maxWidth, maxHeight);
        int quality = 90;
        byte[] bytes = toJpeg(bitmap, quality);
        while (bytes.length > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bytes = toJpeg(bitmap, quality);
        }
        bitmap.recycle();
        return bytes;
    }

    public static Bitmap decodeFile(String path) {
        return decodeFile(path, MAX_SIDE, MAX_SIDE);
    }

    public static Bitmap loadThumbnail(String path) {
        return decodeFile(path, THUMBNAIL_SIDE, THUMBNAIL_SIDE);
    }

    public static Bitmap createBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides at least as big as
     * the requested ones. Null when the file is missing or no image.
     */
    private static Bitmap decodeFile(String path, int width, int height) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * The bitmap scaled down, keeping its proportions, to fit in maxWidth x maxHeight; the
     * original is recycled when a scaled copy replaces it.
     */
    private static Bitmap scaleInto(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                return scaled;
            }
        }
        return bitmap;
    }

    private static byte[] toJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}
