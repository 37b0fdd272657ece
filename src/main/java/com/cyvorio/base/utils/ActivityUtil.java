/*
 * Static helpers that convert dp to pixels, read the screen width and hide the soft keyboard.
 */
package com.cyvorio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cyvorio.wb.framework.utils.BaseApp;

/**
 * Screen unit and soft keyboard helpers.
 */
public class ActivityUtil {

    /**
     * dp to pixels with the application's display density.
     */
    public static int dip2px(float dp) {
        Context context = BaseApp.getAppContext();
        // System metrics are the fallback when the application context is not yet available.
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5 + 0.5, giving 5.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
