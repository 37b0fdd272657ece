package com.cyvorio.base.image;

import java.io.File;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.wb.framework.utils.BaseApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

/**
 * The app's one image loader, over universal-image-loader. The library is set up on first use
 * with the application context and a disk cache whose file for a URL is known before the image
 * is downloaded, so other downloaders can write into it (getCachedFile).
 */
public class ImageLoader {

    /**
     * Called once per load with the bitmap, or null when the load failed or the URL was empty;
     * not called for a view given another URL before its load finished. The third argument is the
     * tag given to loadImage, or the target view for displayImage.
     */
    public interface ImageLoadListener {
        void onLoadComplete(String url, Bitmap bitmap, Object tag);
    }

    private static ImageLoader instance;

    private final ImageOptions plainOptions = new ImageOptions();

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private synchronized com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context context = BaseApp.getAppContext();
            File cacheDir = StorageUtils.getIndividualCacheDirectory(context);
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .build();
            loader.init(config);
        }
        return loader;
    }

    /**
     * Sets the library up now rather than on first use.
     */
    public void init() {
        loader();
    }

    public void displayImage(String url, ImageView view, int defaultRes) {
        displayImage(url, view, defaultRes, null, null);
    }

    public void displayImage(String url, ImageView view, int defaultRes, ImageOptions options) {
        displayImage(url, view, defaultRes, options, null);
    }

    public void displayImage(String url, ImageView view, int defaultRes, ImageOptions options,
                             final ImageLoadListener listener) {
        DisplayImageOptions displayOptions = (options != null ? options : plainOptions).build(defaultRes);
        if (listener == null) {
            loader().displayImage(url, view, displayOptions);
            return;
        }
        loader().displayImage(url, view, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadComplete(imageUri, loadedImage, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadComplete(imageUri, null, view);
            }
        });
    }

    /**
     * Loads the bitmap without a view. The listener runs on the main thread when this is called
     * from it.
     */
    public void loadImage(String url, final String tag, final ImageLoadListener listener) {
        loader().loadImage(url, plainOptions.build(0), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (listener != null) {
                    listener.onLoadComplete(imageUri, loadedImage, tag);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (listener != null) {
                    listener.onLoadComplete(imageUri, null, tag);
                }
            }
        });
    }

    /**
     * The disk-cache file for the URL, whether or not it has been downloaded yet.
     */
    public File getCachedFile(String url) {
        return loader().getDiskCache().get(url);
    }
}
