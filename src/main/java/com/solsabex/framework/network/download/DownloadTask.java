package com.solsabex.framework.network.download;

/**
 * A batch of files fetched one after another; each item's weight is its share of the batch's
 * progress.
 */
public class DownloadTask {

    public static class DownloadItem {
        public String url;
        public String path;
        public int weight;

        public DownloadItem(String url, String path, int weight) {
            this.url = url;
            this.path = path;
            this.weight = weight;
        }
    }
}
