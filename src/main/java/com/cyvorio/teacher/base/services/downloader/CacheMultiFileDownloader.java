/*
 * Downloads a set of weighted files one after another for a single answer and reports their
 * combined progress through a PreloadAnswerListener, skipping any file already at its destination.
 * Each missing file is fetched into the image cache under a hash of its URL, then renamed to its
 * destination when the transfer completes. Progress is built from mTotalPercent, which gathers the
 * weights of skipped or finished files, plus the share of the file in flight, so reported values
 * run up to the sum of all weights.
 */
package com.cyvorio.teacher.base.services.downloader;

import com.cyvorio.teacher.base.database.bean.AnswerItem;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.solsabex.framework.network.HttpExecutor;
import com.solsabex.framework.network.HttpResult;
import com.solsabex.framework.network.listener.FileHttpListener;
import com.solsabex.framework.network.download.DownloadTask;
import com.solsabex.framework.codec.HashUtils;

import java.io.File;

public class CacheMultiFileDownloader {

    /**
     * Sum of the weights of files already skipped or completed; the base that in-flight progress
     * is added to.
     */
    private float mTotalPercent;

    /**
     * Each execute call returns its result before the next file starts; the return is true only if
     * every missing file arrives with a size equal to its reported content length.
     */
    public boolean downloadMultiFiles(final AnswerItem answer,final PreloadAnswerListener listener, DownloadTask.DownloadItem... multiFiles) {

        boolean success = true;

        // A null array reports failure at once, without onStart being called first.
        if (multiFiles == null) {
            if (listener != null) {
                listener.onComplete(answer,false);
            }
            return false;
        }

        mTotalPercent = 0f;
        HttpExecutor httpProvider = new HttpExecutor();

        if (listener != null) {
            listener.onStart(answer);
        }
        for (int i = 0; i < multiFiles.length; i++) {

            final DownloadTask.DownloadItem file = multiFiles[i];
            final File dstFile = new File(file.path);
            // A file already on disk counts as done and adds its whole weight without any request.
            if (dstFile.exists()) {
                mTotalPercent+=file.weight;
                continue;
            }
            // download into the image cache first, then move to the destination on completion
            final File tempFile = new File(StorageUtils.getImageCacheDir(), HashUtils.hash(file.url));
            HttpResult httpResult = httpProvider.execute(file.url, 10, new FileHttpListener(tempFile.getAbsolutePath()) {
                // Starts at 1 so the percent division cannot divide by zero if bytes arrive before
                // onStart sets the real length.
                private long mContentLength = 1;
                private long mDownloadSize = 0;

                @Override
                public boolean onStart(long cur, long total) {
                    mContentLength = total;
                    return super.onStart(cur, total);
                }

                @Override
                public boolean onReceive(byte[] buffer, int offset, int length) {
                    mDownloadSize += length;

                    if (listener != null) {
                        // Example: with 0.5 already done, this file weighing 0.5 and 400 of 1000
                        // bytes received, percent is 0.5 + 400 * 0.5 / 1000 = 0.7.
                        float percent = mTotalPercent + (mDownloadSize + 0f) * file.weight / mContentLength;
                        listener.onAdvance(answer, percent);
                    }

                    return super.onReceive(buffer, offset, length);
                }

                @Override
                public boolean onCompleted() {
                    mTotalPercent += file.weight;
                    try {
                        tempFile.renameTo(dstFile);
                    } catch (Exception e) {
                    }
                    return super.onCompleted();
                }
            });
            // The file fails if the result is missing or unsuccessful, reports no content length,
            // or the destination's size differs from it, which also catches a rename that did not
            // happen.
            if (httpResult == null || !httpResult.isSuccess() || httpResult.contentLength <= 0
                    || new File(multiFiles[i].path).length() != httpResult.contentLength) {
                success = false;
            }
        }

        if (listener != null) {
            listener.onComplete(answer, success);
        }

        return success;
    }
}
