package com.solsabex.framework.app.fragment.bean;

/**
 * One entry of a fragment's pop/share menu; key names the share channel. iconRes -1 means no icon.
 */
public class ShareMenuItem {

    public int id;
    public int iconRes = -1;
    public String title;
    public String key;

    public ShareMenuItem(int id, String title) {
        this(id, -1, title, null);
    }

    public ShareMenuItem(int id, String title, String key) {
        this(id, -1, title, key);
    }

    public ShareMenuItem(int id, int iconRes, String title) {
        this(id, iconRes, title, null);
    }

    public ShareMenuItem(int id, int iconRes, String title, String key) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
        this.key = key;
    }
}
