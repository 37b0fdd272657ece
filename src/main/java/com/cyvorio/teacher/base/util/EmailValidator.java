package com.cyvorio.teacher.base.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Text helpers: address checks, number formats, and HTML content shown in text and web views.
 */
public final class EmailValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final String HTML_HEAD = "<html><head><meta name=\"viewport\" "
            + "content=\"width=device-width, initial-scale=1.0, user-scalable=no\"/></head>";

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static void loadHtml(WebView webView, String html) {
        loadWithStyle(webView, html, "margin:0;padding:0;");
    }

    public static void loadHtmlWithColor(WebView webView, String html, String color) {
        loadWithStyle(webView, html, "margin:0;padding:0;color:" + color + ";");
    }

    /**
     * Like loadHtml, with room around the text for a full-width content page.
     */
    public static void loadContent(WebView webView, String html) {
        loadWithStyle(webView, html, "margin:0;padding:8px;");
    }

    private static void loadWithStyle(WebView webView, String html, String bodyStyle) {
        if (webView == null) {
            return;
        }
        String page = HTML_HEAD + "<body style=\"" + bodyStyle + "\">"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /**
     * Shows HTML as styled text; null shows nothing.
     */
    public static void setText(TextView view, String html) {
        if (view == null) {
            return;
        }
        view.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
    }

    public static void setTextHtml(TextView view, String html) {
        setText(view, html);
    }

    /**
     * Shows the text followed by the icon; a tap on the icon calls the listener.
     */
    public static void setTextWithIcon(Context context, TextView view, String text, int drawableRes,
                                       final View.OnClickListener listener) {
        String content = text == null ? "" : text;
        SpannableString spannable = new SpannableString(content + " ");
        Drawable icon = context.getResources().getDrawable(drawableRes);
        int size = (int) view.getTextSize();
        icon.setBounds(0, 0, size, size);
        int start = content.length();
        spannable.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), start, start + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (listener != null) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setText(spannable);
    }

    /**
     * A rate between 0 and 1 as a whole percentage, without the sign.
     */
    public static String formatPercent(double rate) {
        return String.valueOf(Math.round(rate * 100));
    }

    /**
     * A rate given as a fraction or as a percentage, as a plain percentage number with at most one
     * decimal; "0" when the text is no number.
     */
    public static String formatRate(String rate) {
        double value;
        try {
            value = Double.parseDouble(rate);
        } catch (Exception e) {
            return "0";
        }
        if (value <= 1) {
            value = value * 100;
        }
        value = Math.round(value * 10) / 10.0;
        if (value == Math.floor(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    /**
     * A number text rounded to a whole number; the text itself when it is no number.
     */
    public static String toIntString(String number) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(number)));
        } catch (Exception e) {
            return number;
        }
    }

    /**
     * Counts of ten thousand and more are given in units of ten thousand.
     */
    public static String formatCount(int count) {
        if (count >= 10000) {
            return formatLargeNumber(count);
        }
        return String.valueOf(count);
    }

    public static String format(int count) {
        return formatCount(count);
    }

    public static String formatLargeNumber(int number) {
        double value = Math.round(number / 1000.0) / 10.0;
        if (value == Math.floor(value)) {
            return (long) value + "\u4e07";
        }
        return value + "\u4e07";
    }
}
