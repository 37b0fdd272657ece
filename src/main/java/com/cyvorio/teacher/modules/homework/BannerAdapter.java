/*
 * Pager adapter that makes one full-size, center-cropped image view per banner, loaded through
 * ImageLoader, and reports taps to QuestionBankFragment through its static callHandleBannerClick.
 * Each page object is the image view itself.
 */
package com.cyvorio.teacher.modules.homework;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.bean.BannerInfo;

import java.util.List;

/**
 * One picture per banner; a tap is handled by the fragment.
 */
class BannerAdapter extends PagerAdapter {

    private QuestionBankFragment outer;
    private List<BannerInfo> banners;

    BannerAdapter(QuestionBankFragment outer, List<BannerInfo> banners) {
        this.outer = outer;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the very view it added as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerInfo info = banners.get(position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // hw_banner_default is passed to the loader as the default image for this view.
        ImageLoader.getInstance().displayImage(info.image, imageView, R.drawable.hw_banner_default);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is captured when the page is created, so a tap reports the banner at
                // that page's own position.
                QuestionBankFragment.callHandleBannerClick(outer, info);
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added for this page.
        container.removeView((View) object);
    }
}
