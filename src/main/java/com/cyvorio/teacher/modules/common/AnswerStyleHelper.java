/*
 * Static helpers for showing answers and formulas: image-loading settings, string-built calls into
 * a WebView's JavaScript, HTML wrapping and quote escaping for formula markup, direct resizing of
 * a view, and a percent-style text escaper. The methods keep no state and do not depend on each
 * other, except that changeOptionState forwards to callJavascript.
 */
package com.cyvorio.teacher.modules.common;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvorio.teacher.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class AnswerStyleHelper {
    /**
     * Shows the default image while loading, for an empty URI and on failure; caches on disk but
     * not in memory, decodes as RGB_565 (two bytes per pixel) and scales to the target size
     * exactly.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image)
            .showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).resetViewBeforeLoading(true).cacheInMemory(false)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    /**
     * Same settings as imageOptions, except that 0 is passed for all three placeholder resources
     * instead of the default image.
     */
    public static DisplayImageOptions plainImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(0)
            .showImageForEmptyUri(0).showImageOnFail(0).resetViewBeforeLoading(true).cacheInMemory(false)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
            .build();

    public static void changeOptionState(WebView webView, String id,
                                         int state) {
        // The state is sent as a string, so a call with id "a1" and state 2 runs
        // changeOptionState('a1','2') in the page.
        callJavascript(webView, "changeOptionState", id, String.valueOf(state));
    }

    /**
     * Builds a "javascript:" URL and loads it. Each parameter is wrapped in single quotes and the
     * parameters are joined by commas, so "f" with "x" and "y" becomes javascript:f('x','y').
     */
    public static void callJavascript(WebView webView, String function,
                                      String... params) {
        StringBuffer sb = new StringBuffer();
        sb.append("javascript:");
        sb.append(function);
        sb.append("(");
        // With null or no parameters the call is still made with empty parentheses, for example
        // javascript:f().
        if (params != null && params.length > 0) {
            for (int i = 0; i < params.length; i++) {
                if (i == 0) {
                    sb.append("'" + params[i] + "'");
                } else {
                    sb.append(",'" + params[i] + "'");
                }
            }
        }
        sb.append(")");
        webView.loadUrl(sb.toString());
    }

    /**
     * Wraps formula HTML in a vertically centered container and escapes
     * single quotes so the result can be passed into a JavaScript string.
     */
    public static String formatHtml(String htmlInfo) {
        if (!TextUtils.isEmpty(htmlInfo)) {
            // Only markup that contains either of the two marker strings gets the flex wrapper;
            // any other text is passed through unchanged apart from the quote escaping below.
            if (htmlInfo.contains("MathJye") || htmlInfo.contains("菁优网")) {
                htmlInfo = "<div style=\"min-height: 100px;  display:-webkit-box;\n" +
                        "\tdisplay:-webkit-flex;\n" +
                        "\tdisplay:-ms-flexbox;\n" +
                        "\tdisplay:flex;\n" +
                        "\t-webkit-box-align:center;\n" +
                        "\t-webkit-align-items:center;\n" +
                        "\t-ms-flex-align:center;\n" +
                        "\talign-items:center;\">" + htmlInfo + "</div>";
            }
        }
        // Null stays null. Every other value, empty strings included, has each ' turned into \' so
        // it can sit inside a single-quoted script argument.
        return htmlInfo == null ? null : htmlInfo.replace("'", "\\'");
    }

    /**
     * Only a FrameLayout, RelativeLayout or LinearLayout parent is handled; under any other
     * parent, or with no parent, the view is left unchanged. The cast expects the view's layout
     * params to match its parent's type.
     */
    public static void setViewSize(View view, int width, int height) {
        if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
                    .getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        } else if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        } else if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
            view.requestLayout();
        }
    }

    /**
     * Escapes every character that is not a digit or a cased letter as
     * "%" plus hex below 256, or "%u" plus hex otherwise.
     */
    public static String encodeUnicode(String str) {
        StringBuffer result = new StringBuffer();
        // Six characters is the longest output for one input character ("%uXXXX"). A null str
        // throws here.
        result.ensureCapacity(str.length() * 6);
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Letters count only if they have case, so accented letters such as é are kept, while
            // uncased characters are escaped.
            if (Character.isDigit(ch) || Character.isLowerCase(ch)
                    || Character.isUpperCase(ch)) {
                result.append(ch);
            } else if (ch < 256) {
                result.append("%");
                // Below 256 the hex is padded to two digits: a newline (10) becomes "%0a" and a
                // space (32) becomes "%20".
                if (ch < 16) {
                    result.append("0");
                }
                result.append(Integer.toString(ch, 16));
            } else {
                // Hex here is lowercase and not padded, so an em dash (0x2014) becomes "%u2014".
                result.append("%u");
                result.append(Integer.toString(ch, 16));
            }
        }
        return result.toString();
    }
}
