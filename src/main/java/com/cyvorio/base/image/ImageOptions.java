package com.cyvorio.base.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * Display options passed to ImageLoader.displayImage. The default image is shown while loading,
 * for an empty URL and on failure; images are cached in memory and on disk. A displayer, for
 * example a round or circle one, changes how the loaded bitmap is drawn.
 */
public class ImageOptions {

    private final BitmapDisplayer displayer;

    public ImageOptions() {
        this(null);
    }

    public ImageOptions(BitmapDisplayer displayer) {
        this.displayer = displayer;
    }

    DisplayImageOptions build(int defaultRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }
}
