/*
 * Caches bitmaps by string key in an LRU cache whose limit is measured in estimated bytes rather
 * than entry count.
 */
package com.solsabex.framework.animation.texture;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * bitmap 管理器
 */
public class BitmapManager extends LruCache<String, Bitmap> {
    private BitmapManager(int maxSize) {
        super(maxSize);
    }

    public static BitmapManager create() {
        // The limit counts sizeOf units (bytes at 4 per pixel): 10 MB, so ten 512x512 bitmaps
        // (1 MB each) fit.
        return new BitmapManager(1024 * 1024 * 10);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    /**
     * Hook for subclasses that react to evictions and replacements. By default it only calls
     * LruCache's own entryRemoved.
     */
    protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    protected int bitmapSize(String filePath, Bitmap bitmap) {
        // Counts 4 bytes per pixel whatever the bitmap config, so a 100x50 bitmap counts as 20000.
        // Null or recycled bitmaps count as 0.
        return (bitmap != null && !bitmap.isRecycled()) ? bitmap.getWidth() * bitmap.getHeight() * 4
                : 0;
    }
}
