/*
 * Reports the page count and the selected position to QuestionBankFragment through its static
 * callUpdateIndicator whenever a banner page is selected; the scroll callbacks do nothing.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.view.ViewPager;

class BannerPageChangeListener implements ViewPager.OnPageChangeListener {

    private QuestionBankFragment outer;

    BannerPageChangeListener(QuestionBankFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Without an adapter there is no count to report, so the indicator is left as it is.
        if (outer.bannerPager.getAdapter() != null) {
            QuestionBankFragment.callUpdateIndicator(outer, outer.bannerPager.getAdapter().getCount(), position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
