/*
 * A single cache for the whole process that maps string keys to bitmaps and evicts the least
 * recently used entries once their total byte size passes one eighth of the VM's maximum heap.
 */
package com.cyvorio.teacher.modules.message.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class BitmapCache {
    private LruCache<String, Bitmap> cache = null;

    private static BitmapCache instance = null;

    private BitmapCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The limit and sizeOf are both in bytes. Example: a 64 MB max heap gives an
        // 8,388,608-byte limit, and a 100×100 ARGB_8888 bitmap counts 400 × 100 = 40,000 bytes.
        cache = new LruCache<String, Bitmap>((int) (maxMemory / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return computeSize(key, bitmap);
            }

            protected int computeSize(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    public Bitmap put(String key, Bitmap bitmap) {
        // An empty key or a null bitmap is ignored and returns null, the same result as a put that
        // replaced no earlier entry.
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return null;
        }

        return cache.put(key, bitmap);
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }
}
