/*
 * Message 1 moves the banner pager on by one page and posts itself again 3000 ms later, forming a
 * loop. Any other message is ignored, as is message 1 when the pager or its adapter is missing.
 */
package com.cyvorio.teacher.modules.homework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1 turns the banner to its next page every 3 seconds.
 */
class BannerHandler extends Handler {

    private QuestionBankFragment outer;

    BannerHandler(QuestionBankFragment outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || outer.bannerPager == null || outer.bannerPager.getAdapter() == null) {
            return;
        }
        int count = outer.bannerPager.getAdapter().getCount();
        // Wraps to the first page, e.g. with 3 banners page 2 goes to 0; with one page nothing
        // moves.
        if (count > 1) {
            outer.bannerPager.setCurrentItem((outer.bannerPager.getCurrentItem() + 1) % count);
        }
        // Reposted even when no page moved, so the loop keeps running.
        sendEmptyMessageDelayed(1, 3000);
    }
}
