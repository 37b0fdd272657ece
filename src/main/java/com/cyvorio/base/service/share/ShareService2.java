/*
 * Builds one ACTION_SEND text Intent from a ShareContent and tries to open it straight in a given
 * app package, falling back to the system chooser. The four public methods differ only in the
 * channel key passed back to the listener and the package they target. The two WX methods target
 * the same package, so they reach the same app and differ only in the key reported. The listener
 * hears success as soon as an activity is started, not when the other app finishes sharing.
 */
package com.cyvorio.base.service.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The "service_share" service. Shares a ShareContent as text through the system share Intent.
 * Each channel goes to its own app when it is installed; otherwise the system chooser offers
 * every app that can share text.
 */
public class ShareService2 {

    /**
     * Matched through setPackage; when a package is not installed, resolveActivity finds nothing
     * and the chooser is used instead.
     */
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_QZONE = "com.qzone";
    private static final String PACKAGE_WX = "com.tencent.mm";

    public void shareToQQ(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, "QQ", PACKAGE_QQ);
    }

    public void shareToQZone(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, "QQZone", PACKAGE_QZONE);
    }

    public void shareToWX(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, "WX", PACKAGE_WX);
    }

    public void shareToWXCircle(Activity activity, ShareContent content, ShareListener listener) {
        share(activity, content, listener, "WXCircle", PACKAGE_WX);
    }

    private void share(Activity activity, ShareContent content, ShareListener listener,
                       String platform, String packageName) {
        // Both activity and content are needed; a missing one is reported as a failure before any
        // Intent is built. The listener may be null at every step.
        if (activity == null || content == null) {
            if (listener != null) {
                listener.onShareFailed(platform, "nothing to share");
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(content.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, buildText(content));

        // The copy carries the package, so the original stays unrestricted and the chooser below
        // lists every app that takes text.
        Intent direct = new Intent(intent);
        direct.setPackage(packageName);
        try {
            if (direct.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(direct);
            } else {
                activity.startActivity(Intent.createChooser(intent, content.title));
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onShareFailed(platform, e.getMessage());
            }
            return;
        }
        if (listener != null) {
            listener.onShareSuccess(platform);
        }
    }

    /**
     * Example: text empty, title "Quiz", url empty, titleUrl "u" gives "Quiz\nu"; with every field
     * empty the result is "".
     */
    private String buildText(ShareContent content) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.text)) {
            text.append(content.text);
        } else if (!TextUtils.isEmpty(content.title)) {
            text.append(content.title);
        }
        String link = !TextUtils.isEmpty(content.url) ? content.url : content.titleUrl;
        if (!TextUtils.isEmpty(link)) {
            // The newline goes in only when something precedes the link, so a link alone has no
            // leading break.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(link);
        }
        return text.toString();
    }
}
