package com.cyvorio.base.service.share;

/**
 * What is shared: a title, the text, a link and its site. titleUrl is the link the server gives
 * for the title; it is used when url is empty.
 */
public class ShareContent {
    public String title;
    public String text;
    public String imageUrl;
    public String url;
    public String titleUrl;
    public String site;
    public String siteUrl;
}
