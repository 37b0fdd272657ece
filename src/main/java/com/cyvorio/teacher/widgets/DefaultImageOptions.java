package com.cyvorio.teacher.widgets;

import android.content.res.Resources;

import com.cyvorio.base.image.ImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows the image as a circle, the app's avatar style. The border width is in dp.
 */
public class DefaultImageOptions extends ImageOptions {

    public DefaultImageOptions() {
        super(new CircleBitmapDisplayer());
    }

    public DefaultImageOptions(int borderColor, float borderWidth) {
        super(new CircleBitmapDisplayer(borderColor,
                borderWidth * Resources.getSystem().getDisplayMetrics().density));
    }
}
