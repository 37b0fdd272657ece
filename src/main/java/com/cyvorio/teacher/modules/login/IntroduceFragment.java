/*
 * Shows the pages of the `introduce_pages` string array in a ViewPager without a title bar, with a
 * login button only on the last page. Selecting the last page or tapping login stores
 * `PREFS_INTRODUCE_SHOWN`, which SplashFragment reads. When that flag is set, the pager opens
 * directly on the last page. The login button opens LoginFragment through `navigateTo`.
 */
package com.cyvorio.teacher.modules.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.solsabex.framework.app.fragment.BaseUIFragment;

/**
 * 产品介绍。The last page leads to the login; once it has been seen, later visits (after a logout)
 * start on it.
 */
public class IntroduceFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    /**
     * Package-visible so SplashFragment reads the same preference key.
     */
    static final String PREFS_INTRODUCE_SHOWN = "prefs_introduce_shown";

    private ViewPager pager;
    private String[] pages;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // With five pages, selecting position 4 marks the introduction as seen.
            if (position == pages.length - 1) {
                PreferenceUtils.putBoolean(PREFS_INTRODUCE_SHOWN, true);
            }
        }
    };

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also stored here because a single-page introduction never reports a page selection.
            PreferenceUtils.putBoolean(PREFS_INTRODUCE_SHOWN, true);
            LoginFragment fragment = (LoginFragment) Fragment.instantiate(getActivity(),
                    LoginFragment.class.getName(), null);
            navigateTo(fragment);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_introduce, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        pages = getResources().getStringArray(R.array.introduce_pages);
        pager = (ViewPager) view.findViewById(R.id.introduce_pager);
        pager.setAdapter(new IntroducePagerAdapter());
        pager.addOnPageChangeListener(pageChangeListener);
        // On later visits, `setCurrentItem` without a smooth scroll opens straight on the login
        // page.
        if (PreferenceUtils.getBoolean(PREFS_INTRODUCE_SHOWN, false)) {
            pager.setCurrentItem(pages.length - 1, false);
        }
    }

    private class IntroducePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // `instantiateItem` returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = View.inflate(getActivity(), R.layout.item_introduce_page, null);
            ((TextView) page.findViewById(R.id.introduce_page_text)).setText(pages[position]);
            View login = page.findViewById(R.id.introduce_login_btn);
            // Every page gets the listener, but only the last page shows the button.
            login.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            login.setOnClickListener(loginClickListener);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that `instantiateItem` added and returned.
            container.removeView((View) object);
        }
    }
}
