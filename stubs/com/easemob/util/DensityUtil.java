/*
 * Stand-in: small in-memory replacement of the chat SDK used by the app (no vendor source).
 * Written only from the calls made in this tree.
 */
package com.easemob.util;

import android.content.Context;

public class DensityUtil {
    private DensityUtil() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
