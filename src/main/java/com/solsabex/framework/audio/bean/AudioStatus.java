package com.solsabex.framework.audio.bean;

/**
 * One playable audio: a remote url, or a local file when it has one.
 */
public class AudioStatus {

    private boolean online;

    private String url;

    private String localPath;

    public AudioStatus(boolean online, String url, String localPath) {
        this.online = online;
        this.url = url;
        this.localPath = localPath;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }
}
