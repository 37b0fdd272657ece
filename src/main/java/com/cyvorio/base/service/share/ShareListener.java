package com.cyvorio.base.service.share;

/**
 * Told whether a share could be handed to another app. platform is the channel key: "QQ",
 * "QQZone", "WX" or "WXCircle".
 */
public interface ShareListener {
    void onShareSuccess(String platform);

    void onShareFailed(String platform, String reason);
}
