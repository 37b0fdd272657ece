/*
 * Shows the question-bank screen: a header pager whose header holds an auto-scrolling banner
 * carousel and a strip of three or four tabs, with one sub-fragment page per tab below it. Loading
 * is chained: view creation loads the banner (TASK_BANNER, action 1), and both success and failure
 * of that load then request the category config (TASK_HOMEWORK_CATEGORY). The config decides
 * whether a category-specific first tab appears, possibly with icons downloaded into the cache
 * directory first. Broadcasts for subject change, textbook change and tab switching, plus login
 * and homework-submit listeners, re-trigger loads or move pages, and they are all removed in
 * onDestroyImpl. Page indices shift by one depending on whether the first tab is visible, so tab
 * clicks, broadcast handling and the page listeners all branch on that.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.network.BaseResult;
import com.solsabex.framework.network.ApiRequest;
import com.cyvorio.base.utils.ActivityUtil;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.base.image.ImageLoader;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.api.ApiUrls;
import com.cyvorio.teacher.base.bean.MainBankConfig;
import com.cyvorio.teacher.base.bean.TopicBean;
import com.cyvorio.teacher.base.bean.HomePageBean;
import com.cyvorio.teacher.base.util.ImageUtils;
import com.cyvorio.teacher.base.util.FileDownloader;
import com.cyvorio.teacher.base.util.PreferenceUtils;
import com.cyvorio.teacher.base.util.StorageUtils;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.common.LoginUserHelper;
import com.cyvorio.teacher.modules.homework.ChineseBasicFragment;
import com.cyvorio.teacher.modules.homework.CompreReviewFragment;
import com.cyvorio.teacher.modules.homework.MathEnglishPreviewFragment;
import com.cyvorio.teacher.modules.homework.RecommendQuestionFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignPersonalFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignSelectPublisherFragment;
import com.cyvorio.teacher.modules.homework.assign.AssignTopicDetailFragment;
import com.cyvorio.teacher.modules.homework.correct2.HomeworkRepository;
import com.cyvorio.teacher.modules.homework.correct2.SubmitStateListener;
import com.cyvorio.teacher.modules.login.service.LoginService;
import com.cyvorio.teacher.modules.login.service.LoginStateListener;
import com.cyvorio.teacher.base.database.bean.UserItem;
import com.cyvorio.teacher.modules.profile.ActivityWebViewFragment;
import com.cyvorio.teacher.widgets.BasketView;
import com.cyvorio.teacher.widgets.headerviewpager.HeaderScrollListener;
import com.cyvorio.teacher.widgets.headerviewpager.MagicHeaderViewPager;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScroller;
import com.cyvorio.teacher.widgets.headerviewpager.OuterScrollerAware;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the bank tab; it keeps the tab views, both pager adapters and the cached category
 * icons as fields, and several of them stay null until the header is built or a load completes.
 */
public class MainBankFragment extends BaseUIFragment<FragmentWidgetAccessor> {
    /**
     * Task ids passed to loadData and dispatched again in onProcess, onGet and onFail; the second
     * loadData argument is the action, where 1 means first load and 2 means reload after a subject
     * change.
     */
    private static final int TASK_BANNER = 0;
    private static final int TASK_HOMEWORK_CATEGORY = 1;

    private ViewPager bannerPager;
    private LinearLayout hintPanel;
    private RelativeLayout bannerLayout;

    private View firstTab;
    private View syncTeachingTab;
    private View synthReviewTab;
    private View collectionTab;

    private ImageView tabIcon;
    private TextView tabTitle;
    private MagicHeaderViewPager headerPager;
    private BankPagerAdapter pagerAdapter;
    private String textbookTitle;

    /**
     * Counts selections of the collection page across both tab layouts; it is only ever
     * incremented, so sendMineSwitch fires on the first two selections only (values 0 and 1 before
     * the increment).
     */
    private int tabSwitchCount;

    private BasketView basketView;
    private LoginService loginService;
    private HomeworkRepository homeworkService;
    private BannerPagerAdapter bannerAdapter;

    /**
     * Icons decoded by loadCategoryIcons; once both are non-null, setupCategoryTabs builds the
     * first tab's selector from them instead of using a built-in icon.
     */
    private Drawable normalDrawable;
    private Drawable selectedDrawable;
    /**
     * Category applied by the last setupCategoryTabs call; the subject-change broadcast resets it
     * to 0.
     */
    private int categoryType;

    /**
     * Pager adapter over an explicit list of sub-fragments that can be swapped whole; each
     * fragment must implement HeaderScrollListener because instantiateItem casts to it.
     */
    class BankPagerAdapter extends FragmentPagerAdapter implements OuterScrollerAware {
        private List<BaseSubFragment> fragments;
        private FragmentManager fragmentManager;
        private OuterScroller outerScroller;

        public BankPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * FragmentPagerAdapter reuses a fragment already in the manager under its position tag, so
         * the old fragments are removed and the removal is forced to finish with
         * executePendingTransactions before the new list is published; without that, position 0
         * could show the previous layout's fragment again.
         */
        public void setFragments(List<BaseSubFragment> fragments) {

            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (BaseSubFragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }

        public BaseSubFragment getFragment(int pos) {
            // Returns null for a missing list, an empty list or a position at or past the end;
            // getItem passes that through unchanged.
            if (fragments == null || fragments.size() == 0 || pos >= fragments.size()) {
                return null;
            }
            return fragments.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position is passed along with the scroller so each page can link its own
            // scrolling to the shared header; pages built before setOuterScroller is called do not
            // receive it here.
            HeaderScrollListener fragment = (HeaderScrollListener) super.instantiateItem(container, position);
            if (outerScroller != null)
                fragment.setOuterScroller(outerScroller, position);
            return fragment;
        }

        @Override
        public Fragment getItem(int i) {
            return getFragment(i);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * POSITION_NONE makes the ViewPager discard and re-create every page on
         * notifyDataSetChanged, which is what lets setFragments replace a three-page layout with a
         * four-page one.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void setOuterScroller(OuterScroller outerScroller) {
            // Only stored; it is applied to pages as instantiateItem creates them.
            this.outerScroller = outerScroller;

        }

    }

    // 滚动广告条
    class BannerPagerAdapter extends PagerAdapter {

        /**
         * One view per slide, reused for every adapter position that maps onto it by modulo.
         */
        private List<View> bannerViews = new ArrayList<>();

        public BannerPagerAdapter(List<HomePageBean.TopPictureItem> bannerList) {
            List<HomePageBean.TopPictureItem> dataList = new ArrayList<>();
            dataList.addAll(bannerList);
            // With exactly two pictures the list is doubled to four views, because the endless
            // pager keeps the current page and one on each side attached; with two views,
            // positions 5, 6 and 7 map to views 1, 0 and 1, so one view would be needed twice,
            // while with four they map to 1, 2 and 3.
            if (bannerList.size() == 2) {
                dataList.addAll(bannerList);
            }
            for (int index = 0; index < dataList.size(); index++) {
                final HomePageBean.TopPictureItem bean = dataList.get(index);
                View view = View.inflate(getActivity(), R.layout.item_image_previewer, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(bean.image, imageView, 0);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("b_open_banner", null);
                        openBannerItem(bean);
                    }
                });
                // The image view itself is stored, not the inflated root, so it stays inside that
                // root until instantiateItem detaches it on first use.
                bannerViews.add(imageView);
            }
        }

        @Override
        public int getCount() {
            // A single picture gives a count of 1 and no looping; more pictures give
            // Integer.MAX_VALUE, so swiping and auto-advance can move forward practically without
            // end.
            return bannerViews == null ? Integer.MAX_VALUE : (bannerViews.size() == 1 ? 1 : Integer.MAX_VALUE);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps the endless position onto a stored view, e.g. position 7 with four views uses
            // index 3.
            View view = bannerViews.get(position % bannerViews.size());
            // A view can still be attached from an earlier position because destroyItem leaves it
            // in place; addView on a view that already has a parent throws IllegalStateException,
            // so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Views are left in the container; instantiateItem re-parents a view when its next
         * position comes up.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }


    /**
     * Drives auto-scroll on the main looper: each what-1 message moves the banner one page forward
     * and queues the next tick 3 s later, removing pending ones first so at most one tick waits in
     * the queue.
     */
    Handler bannerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    try {
                        // Stops the loop once the activity is gone or finishing, since no further
                        // message is queued in that case.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // With a count of 1, ViewPager clamps this index back to 0, so a single
                        // banner does not move.
                        int itemID = bannerPager.getCurrentItem() + 1;
                        bannerPager.setCurrentItem(itemID, true);
                        bannerHandler.removeMessages(1);
                        bannerHandler.sendEmptyMessageDelayed(1, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps each tab to a page index; when the first tab is visible there are four pages and the
     * other tabs shift right by one, e.g. the synth-review tab opens page 2 with four tabs and
     * page 1 with three.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.first_tab:
                    headerPager.setCurrentItem(0);
                    break;
                case R.id.sync_teaching_tab:
                    EventLogger.logEvent("b_questions_recommend_switch", null);

                    if (firstTab.getVisibility() == View.VISIBLE) {
                        headerPager.setCurrentItem(1);
                    } else {
                        headerPager.setCurrentItem(0);
                    }
                    break;
                case R.id.synth_review_tab:
                    EventLogger.logEvent("b_questions_paperknowledge_switch", null);

                    if (firstTab.getVisibility() == View.VISIBLE) {
                        headerPager.setCurrentItem(2);
                    } else {
                        headerPager.setCurrentItem(1);
                    }
                    break;
                case R.id.colllection_tab:
                    EventLogger.logEvent("b_questions_collect_switch", null);

                    if (firstTab.getVisibility() == View.VISIBLE) {
                        headerPager.setCurrentItem(3);
                    } else {
                        headerPager.setCurrentItem(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener bannerPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (hintPanel != null) {
                // Dot index is the endless position modulo the dot count, e.g. position 1001 with
                // 3 dots selects dot 2; with two pictures there are two dots even though four
                // views exist, and position % 2 still picks the right one.
                updateHintDots(hintPanel.getChildCount(), position % hintPanel.getChildCount());
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * 广播接收器
     */
    private BroadcastReceiver subjectReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A subject change drops the textbook title and category, flags the publisher picker
            // to reload, and reloads the banner with action 2, so onGet and onFail refresh the
            // login service instead of requesting the category config directly.
            if ("com.cyvorio.subjectinfo.changed".equals(action)) {
                textbookTitle = "";
                categoryType = 0;
                AssignSelectPublisherFragment.needReload = true;
                getUIFragmentHelper().getTitleBar().setTitleRightText("选择教材");
                loadData(TASK_BANNER, 2);
            } else if ("com.cyvorio.teacher.main_tab".equals(action)) {
                // Only tab 1, this bank tab, is handled; each subTab name is turned into a page
                // index according to whether 3 or 4 pages exist, and the exercise page exists only
                // in the four-page layout.
                int tab = intent.getIntExtra("tab", 0);
                if (tab == 1) {
                    String subTab = intent.getStringExtra("subTab");
                    if (headerPager != null) {
                        if ("root_bank_exercise".equals(subTab)) {
                            if (headerPager.getPageCount() == 4) {
                                headerPager.setCurrentItem(0);
                            }
                        } else if ("root_bank_recommend".equals(subTab)) {
                            if (headerPager.getPageCount() == 3) {
                                headerPager.setCurrentItem(0);
                            } else if (headerPager.getPageCount() == 4) {
                                headerPager.setCurrentItem(1);
                            }
                        } else if ("root_bank_category".equals(subTab)) {
                            if (headerPager.getPageCount() == 3) {
                                headerPager.setCurrentItem(1);
                            } else if (headerPager.getPageCount() == 4) {
                                headerPager.setCurrentItem(2);
                            }
                        } else if ("root_bank_me".equals(subTab)) {
                            if (headerPager.getPageCount() == 3) {
                                headerPager.setCurrentItem(2);
                            } else if (headerPager.getPageCount() == 4) {
                                headerPager.setCurrentItem(3);
                            }
                        }

                    }
                }
            } else if ("com.cyvorio.textbook.changed".equals(action)) {
                // Rebuilds the title-bar text from the stored publisher and book names, refreshes
                // the login service, and removes the banner only when the remove extra is true.
                boolean remove = intent.getBooleanExtra("remove", false);
                String publisherName = PreferenceUtils.getString("publisherName");
                String requireBookName = PreferenceUtils.getString("requirebookName");
                getUIFragmentHelper().getTitleBar().setTitleRightText(publisherName + requireBookName);
                loginService.refresh();
                if (remove) {
                    removeHeaderBanner();
                }
            }
        }
    };

    /**
     * Login or a user change reloads the category config; both calls are deferred through
     * HandlerUtils.post rather than run inside the callback.
     */
    private LoginStateListener loginListener = new LoginStateListener() {
        @Override
        public void onLogin(UserItem user) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(TASK_HOMEWORK_CATEGORY, 1);
                }
            });
        }

        @Override
        public void onUserChanged(String s) {
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    loadData(TASK_HOMEWORK_CATEGORY, 1);
                }
            });
        }
    };

    private SubmitStateListener homeworkListener = new SubmitStateListener() {
        @Override
        public void onSubmitStart() {
            // Bounces the basket button when a submit starts; the end callback does nothing.
            HandlerUtils.post(new Runnable() {
                @Override
                public void run() {
                    playBounceAnimation(basketView);
                }
            });

        }

        @Override
        public void onSubmitEnd() {

        }
    };

    @Override
    public void onActivityCreatedImpl(Bundle savedInstanceState) {
        super.onActivityCreatedImpl(savedInstanceState);
        setTitleBarVisible(false);
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        homeworkService = (HomeworkRepository) getActivity().getSystemService("com.knownbox.teacher_makehomework");
        homeworkService.getListenerGroup().addStateListener(homeworkListener);
        loginService.getLoginObserver().addListener(loginListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_bank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The right title-bar text is the stored publisher plus book name only when both are
        // non-empty; otherwise a placeholder prompt is shown.
        String publisherName = PreferenceUtils.getString("publisherName");
        String requireBookName = PreferenceUtils.getString("requirebookName");

        getUIFragmentHelper().getTitleBar().setTitle("出题");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(false);

        if (!TextUtils.isEmpty(publisherName) && !TextUtils.isEmpty(requireBookName)) {
            textbookTitle = publisherName + requireBookName;
        } else {
            textbookTitle = "选择教材";
        }
        getUIFragmentHelper().getTitleBar().setTitleRightClick(textbookTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("b_questions_select_textbook", null);

                Bundle bundle = new Bundle();
                // Opens the publisher picker with is_force_setting false, unlike a forced
                // first-time setup.
                bundle.putBoolean("is_force_setting", false);
                AssignSelectPublisherFragment subFragment = (AssignSelectPublisherFragment) AssignSelectPublisherFragment.newFragment(getActivity(), AssignSelectPublisherFragment.class, bundle);
                navigateTo(subFragment);
            }
        });

        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.main_bank_layout);
        // Uses the child fragment manager so the sub-fragment pages are nested in this fragment,
        // and setFragments removes them from that same manager.
        pagerAdapter = new BankPagerAdapter(getChildFragmentManager());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.subjectinfo.changed");
        filter.addAction("com.cyvorio.teacher.main_tab");
        filter.addAction("com.cyvorio.textbook.changed");

        // Registered here and unregistered in onDestroyImpl; the receiver can fire before any
        // category config has loaded.
        ReceiverUtil.registerReceiver(subjectReceiver, filter);

        // Inflated on its own and not attached; setupBanner adds it to the pager header only when
        // there are pictures.
        bannerLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.layout_main_bank_banner, null);

        bannerPager = (ViewPager) bannerLayout.findViewById(R.id.viewPager);
        hintPanel = (LinearLayout) bannerLayout.findViewById(R.id.blockade_focus_pager_hint_panel);

                // The tab view fields are assigned inside onCreateHeader, so they are only usable
                // after this header is built; setupCategoryTabs relies on that and runs only after
                // a network load.
                headerPager = new MagicHeaderViewPager(getActivity()) {

                    @Override
                    protected void onCreateHeader(LinearLayout containerView) {
                        LinearLayout allLayout = new LinearLayout(getActivity());
                        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, ActivityUtil.dip2px(70.0F));
                        LinearLayout tabsLayout = (LinearLayout) View.inflate(getActivity(), R.layout.layout_bank_tab, null);
                        firstTab = tabsLayout.findViewById(R.id.first_tab);
                        tabIcon = (ImageView) firstTab.findViewById(R.id.tab0_img);
                        tabTitle = (TextView) firstTab.findViewById(R.id.tab0_title);

                        syncTeachingTab = tabsLayout.findViewById(R.id.sync_teaching_tab);
                        synthReviewTab = tabsLayout.findViewById(R.id.synth_review_tab);
                        collectionTab = tabsLayout.findViewById(R.id.colllection_tab);

                        firstTab.setOnClickListener(tabClickListener);
                        syncTeachingTab.setOnClickListener(tabClickListener);
                        synthReviewTab.setOnClickListener(tabClickListener);
                        collectionTab.setOnClickListener(tabClickListener);

                        containerView.addView(allLayout, lllp);
                        allLayout.addView(tabsLayout, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        setTabsArea(allLayout);
                        setPagerSlidingTabStrip(tabsLayout);
                    }
                };

                // A limit of 3 keeps all four pages alive, so switching tabs does not rebuild the
                // sub-fragments.
                headerPager.setoffScreenPageLimit(3);
                headerPager.setPagerAdapter(pagerAdapter);
                layout.addView(headerPager,
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));


        // 右下角的已选题目按钮
        basketView = (BasketView) View.inflate(getActivity(), R.layout.layout_makeout_buttom_btn, null);
        // An 80 dp square, pinned to the bottom-right corner of the layout.
        RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(ActivityUtil.dip2px(80.0F),
                ActivityUtil.dip2px(80.0F));
        reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        basketView.setFragment(this);
        layout.addView(basketView, reLayoutParams);
        // Shows the current selected-question count as soon as the basket is added.
        basketView.refreshCount();

        // Action 1 marks the first load; its result or failure chains on to the category request.
        loadData(TASK_BANNER, 1);
    }

    /**
     * 设置分类对应的tab
     *
     * @param category     category == 0 或 category < -10 时不显示第一个tab，只显示后3个
     *                     语基练习：category = 1
     *                     数学预习：category = -1
     *                     英语听力：category = 2
     *                     其他显示为学科特色
     * @param categoryName 第一个tab的标题
     * @param normalPath   未选中图标文件名
     * @param selectedPath 选中图标文件名
     */
    private void setupCategoryTabs(final int category,final String categoryName, final String normalPath, final String selectedPath) {
        // Category 0 or any value below -10 gives the three-page layout without the first tab;
        // e.g. -11 or 0 gives three pages, while -5 gives four pages with the generic title and
        // built-in icon.
        if (category == 0 || category < -10) {
            firstTab.setVisibility(View.GONE);
            //只显示三个
            headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        syncTeachingTab.setSelected(true);
                        synthReviewTab.setSelected(false);
                        collectionTab.setSelected(false);
                    } else if (position == 1) {
                        syncTeachingTab.setSelected(false);
                        synthReviewTab.setSelected(true);
                        collectionTab.setSelected(false);
                    } else if (position == 2) {
                        syncTeachingTab.setSelected(false);
                        synthReviewTab.setSelected(false);
                        collectionTab.setSelected(true);
                        // The counter is shared with the four-page listener, so the broadcast is
                        // limited to two in total, not two per layout.
                        if (tabSwitchCount++ < 2) {
                            BroadcastSender.sendMineSwitch();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
            List<BaseSubFragment> fragments = new ArrayList<BaseSubFragment>();
            fragments.add(RecommendQuestionFragment.newFragment(getActivity(), RecommendQuestionFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            fragments.add(CompreReviewFragment.newFragment(getActivity(), CompreReviewFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            fragments.add(AssignPersonalFragment.newFragment(getActivity(), AssignPersonalFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            // The adapter is set again after the swap, and the selection states are set by hand
            // because onPageSelected may not fire when the pager is already on page 0.
            pagerAdapter.setFragments(fragments);
            headerPager.setPagerAdapter(pagerAdapter);
            headerPager.setCurrentItem(0);
            syncTeachingTab.setSelected(true);
            synthReviewTab.setSelected(false);
            collectionTab.setSelected(false);
            // The applied category is both stored in preferences and kept in the field.
            PreferenceUtils.putInt("tiku_basic_category_type", category);
            this.categoryType = category;
        } else {

            firstTab.setVisibility(View.VISIBLE);
            // The category name, which may be empty, is handed to homeworkService as its homework
            // id.
            homeworkService.setHomeworkId(categoryName);

            // A server-supplied name wins; only without it does the category pick a default title,
            // and any unmatched category gets the generic one.
            if (!TextUtils.isEmpty(categoryName)) {//如果有title，直接用title
                tabTitle.setText(categoryName);
            } else if (category == 1) {//如果没有title，就显示默认title
                tabTitle.setText("语基练习");
            } else if (category == -1) {
                tabTitle.setText("数学预习");
            } else if (category == 2) {
                tabTitle.setText("英语听力");
            } else {
                tabTitle.setText("学科特色");
            }

            // Icon order: no paths gives the built-in icon; both cached drawables give a
            // selected/normal selector; otherwise a built-in icon per category is used.
            if (TextUtils.isEmpty(normalPath) || TextUtils.isEmpty(selectedPath)) {
                tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_icon_chinesebasic));
            } else {
                //如果已经加载过,只要赋值给tab即可
                if (normalDrawable != null && selectedDrawable != null) {
                    tabIcon.setImageDrawable(createSelectorDrawable(normalDrawable, selectedDrawable));
                } else {
                    //根据不同的category对应不同的icon
                    if (category == 1) {
                        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_icon_chinesebasic));
                    } else if (category == -1) {
                        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_icon_mathpreview));
                    } else if (category == 2) {
                        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_icon_english_hearing));
                    } else {
                        tabIcon.setImageDrawable(getResources().getDrawable(R.drawable.bg_icon_chinesebasic));
                    }
                }
            }

            headerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        // Only category 1 logs its tab event when page 0 is selected; the other
                        // pages behave the same for every category.
                        if (category == 1) {
                            EventLogger.logEvent("b_switch_chinesebasic_tab", null);
                        }
                        firstTab.setSelected(true);
                        syncTeachingTab.setSelected(false);
                        synthReviewTab.setSelected(false);
                        collectionTab.setSelected(false);
                    } else if (position == 1) {
                        firstTab.setSelected(false);
                        syncTeachingTab.setSelected(true);
                        synthReviewTab.setSelected(false);
                        collectionTab.setSelected(false);
                    } else if (position == 2) {
                        firstTab.setSelected(false);
                        syncTeachingTab.setSelected(false);
                        synthReviewTab.setSelected(true);
                        collectionTab.setSelected(false);
                    } else if (position == 3) {
                        firstTab.setSelected(false);
                        syncTeachingTab.setSelected(false);
                        synthReviewTab.setSelected(false);
                        collectionTab.setSelected(true);
                        if (tabSwitchCount++ < 2) {
                            BroadcastSender.sendMineSwitch();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });

            List<BaseSubFragment> fragments = new ArrayList<BaseSubFragment>();
            // Category 1 gets ChineseBasicFragment as its first page, and every other four-page
            // category, such as -1 or 2, gets MathEnglishPreviewFragment.
            if (category == 1) {
                fragments.add(ChineseBasicFragment.newFragment(getActivity(), ChineseBasicFragment.class, null,
                        BaseUIFragment.AnimType.ANIM_NONE));
            } else {
                fragments.add(MathEnglishPreviewFragment.newFragment(getActivity(), MathEnglishPreviewFragment.class, null,
                        BaseUIFragment.AnimType.ANIM_NONE));
            }
            fragments.add(RecommendQuestionFragment.newFragment(getActivity(), RecommendQuestionFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            fragments.add(CompreReviewFragment.newFragment(getActivity(), CompreReviewFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            fragments.add(AssignPersonalFragment.newFragment(getActivity(), AssignPersonalFragment.class, null,
                    BaseUIFragment.AnimType.ANIM_NONE));
            pagerAdapter.setFragments(fragments);
            headerPager.setPagerAdapter(pagerAdapter);
            headerPager.setCurrentItem(0);

            // Logged on every build of the four-page layout, whatever the category.
            EventLogger.logEvent("b_switch_chinesebasic_tab", null);

            firstTab.setSelected(true);
            syncTeachingTab.setSelected(false);
            synthReviewTab.setSelected(false);
            collectionTab.setSelected(false);
            PreferenceUtils.putInt("tiku_basic_category_type", category);
            this.categoryType = category;
        }
    }

    /**
     * 将小点点做成动态的
     */
    private void updateHintDots(int viewCount, int curr) {
        // A single picture hides the panel; otherwise all dots are rebuilt on every call, e.g. 3
        // pictures with curr 1 selects the second dot.
        if (viewCount == 1) {
            hintPanel.setVisibility(View.GONE);
        } else {
            hintPanel.removeAllViews();
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal left and right margins give 6 dp between neighbouring dots.
            lllp.leftMargin = ActivityUtil.dip2px(3.0F);
            lllp.rightMargin = lllp.leftMargin;
            for (int index = 0; index < viewCount; index++) {
                ImageView ib = new ImageView(getActivity());
                ib.setImageResource(R.drawable.pager_hint_dot);
                hintPanel.addView(ib, lllp);
                if (index == curr) {
                    ib.setSelected(true);
                }
            }
            hintPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 广告条点击
     *
     * @param bean 被点击的广告条
     */
    private void openBannerItem(HomePageBean.TopPictureItem bean) {
        //如果类型是2，打开作业详情页面
        if (bean.type == 2) {
            // Type 2 opens a topic detail page with a topic that carries only the banner's topic
            // id.
            Bundle bundle = new Bundle();
            TopicBean.Topic topic = new TopicBean.Topic();
            topic.id = bean.topicId;
            bundle.putSerializable("topic", topic);
            AssignTopicDetailFragment fragment = (AssignTopicDetailFragment) AssignTopicDetailFragment.newFragment(getActivity(), AssignTopicDetailFragment.class, bundle);
            navigateTo(fragment);
        } else if (bean.type == 1) {
            //如果类型是1，打开活动详情页面
            String linkUrl = bean.url;
            // Type 1 opens the web page only when a URL is present; any other type does nothing on
            // tap.
            if (!TextUtils.isEmpty(linkUrl)) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "活动");
                bundle.putString("url", linkUrl);
                ActivityWebViewFragment subFragment = (ActivityWebViewFragment) Fragment.instantiate(getActivity(), ActivityWebViewFragment.class.getName(), bundle);
                navigateTo(subFragment);
            }
        }

    }

    /**
     * Takes the banner off the header; setupBanner puts it back when there are pictures.
     */
    private void removeHeaderBanner() {
        // Does nothing when the header pager has not been created yet.
        if (headerPager != null) {
            headerPager.removeHeaderView(bannerLayout);
        }
    }

    private void setupBanner(HomePageBean homePageBean) {
        // Removing first keeps repeated loads from adding the banner twice; a null or empty
        // picture list leaves it removed.
        headerPager.removeHeaderView(bannerLayout);
        if (homePageBean.topPictures != null && homePageBean.topPictures.size() > 0) {
            bannerAdapter = new BannerPagerAdapter(homePageBean.topPictures);
            bannerPager.setAdapter(bannerAdapter);
            bannerPager.setOnPageChangeListener(bannerPageListener);
            bannerPager.setOffscreenPageLimit(1);

            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the pager still handle the swipe; a move pauses
                    // auto-scroll, and a release or cancel restarts it after 5 s.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {//如果在滚动，就不再自动滚动
                        bannerHandler.removeMessages(1);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {//如果在滚动结束，重新打开滚动
                        Message msg = bannerHandler.obtainMessage(1);
                        bannerHandler.sendMessageDelayed(msg, 5000);
                    }
                    return false;
                }
            });
            // Dots follow the real picture count, not the doubled view count.
            updateHintDots(homePageBean.topPictures.size(), 0);

            // Height is 35% of the screen width, e.g. 1080 px wide gives a 378 px tall banner.
            bannerPager.getLayoutParams().height = (int) (ActivityUtil.getScreenWidth(getActivity()) * 0.35);
            // Clears any pending tick before starting a new 3 s cycle, so reloading does not speed
            // up scrolling.
            bannerHandler.removeMessages(1);
            Message msg = bannerHandler.obtainMessage(1);
            bannerHandler.sendMessageDelayed(msg, 3000);
            headerPager.addHeaderView(bannerLayout);
        }
    }

    @Override
    public void onTabAction(int curr, int action) {
        // Index 1 is this bank tab. Tapping it again refreshes the basket at the bottom.
        if (curr == 1) {
            basketView.refreshCount();
        }
    }

    @Override
    public BaseResult onProcess(int taskID, int action, Object... params) {
        BaseResult result = null;
        if (taskID == TASK_BANNER) {
            String url = ApiUrls.getBannerUrl(LoginUserHelper.getToken());
            result = new ApiRequest<HomePageBean>().get(url, new HomePageBean(), -1L);
        } else if (taskID == TASK_HOMEWORK_CATEGORY) {
            String url = ApiUrls.getCategoryStateUrl(LoginUserHelper.getToken());
            result = new ApiRequest<MainBankConfig>().get(url, new MainBankConfig(), -1L);
        }

        return result;
    }

    @Override
    public void onGet(int taskID, int action, BaseResult result, Object... params) {
        super.onGet(taskID, action, result, params);
        if (taskID == TASK_BANNER) {
            // After the banner, action 2 refreshes the login service and action 1 requests the
            // category config; the category result builds the tabs.
            setupBanner((HomePageBean) result);
            if (action == 2) {
                loginService.refresh();
            } else if (action == 1) {
                loadData(TASK_HOMEWORK_CATEGORY, 1);
            }
        } else if (taskID == TASK_HOMEWORK_CATEGORY) {
            loadCategoryConfig((MainBankConfig) result);
        }
    }

    private void loadCategoryConfig(final MainBankConfig config) {

        // Without both image names the tabs are built at once with built-in icons.
        if (TextUtils.isEmpty(config.normalImage) || TextUtils.isEmpty(config.selectedImage)) {
            setupCategoryTabs(config.categoryType, config.categoryName, "", "");
            return;
        }

        // Local cache paths are derived from the image values, so the same name is reused as the
        // cache key on later loads.
        final File normalFile = new File(getLocalPath(config.normalImage));
        final File selectedFile = new File(getLocalPath(config.selectedImage));

        // When both files are cached, icons are decoded and the tabs built right away on the
        // calling thread.
        if (normalFile.exists() && selectedFile.exists()) {
            loadCategoryIcons(config);
            setupCategoryTabs(config.categoryType, config.categoryName, config.normalImage, config.selectedImage);

        } else {
            // Downloads run one after the other on a new thread, normal icon first. The tabs are
            // built on the main thread with the downloaded icons when both succeed. If either
            // download fails, the tabs are built with the built-in icons.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    FileDownloader.download(config.normalImage, getLocalPath(config.normalImage), new FileDownloader.DownloadCallback2() {
                        @Override
                        public void onDownloadFinished(boolean success) {
                            if (success) {
                                FileDownloader.download(config.selectedImage, getLocalPath(config.selectedImage), new FileDownloader.DownloadCallback2() {
                                    @Override
                                    public void onDownloadFinished(boolean success) {

                                        if (success) {
                                            HandlerUtils.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadCategoryIcons(config);
                                                    setupCategoryTabs(config.categoryType, config.categoryName, config.normalImage, config.selectedImage);
                                                }
                                            });
                                        } else {
                                            // The built-in fallback is posted through HandlerUtils
                                            // like the success path rather than built inside the
                                            // download callback.
                                            postDefaultCategoryTabs(config);
                                        }
                                    }
                                });
                            } else {
                                postDefaultCategoryTabs(config);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void postDefaultCategoryTabs(final MainBankConfig config) {
        // Builds the tabs with empty paths, which forces the built-in icon branch in
        // setupCategoryTabs.
        HandlerUtils.post(new Runnable() {
            @Override
            public void run() {
                setupCategoryTabs(config.categoryType, config.categoryName, "", "");
            }
        });
    }

    /**
     * Decodes both cached files and replaces the stored drawables, so setupCategoryTabs uses the
     * newest icons.
     */
    private void loadCategoryIcons(MainBankConfig config) {
        Bitmap normalBitmap = ImageUtils.decodeFile(getLocalPath(config.normalImage));
        Bitmap selectedBitmap = ImageUtils.decodeFile(getLocalPath(config.selectedImage));
        normalDrawable = new BitmapDrawable(getResources(), normalBitmap);
        selectedDrawable = new BitmapDrawable(getResources(), selectedBitmap);
    }

    private StateListDrawable createSelectorDrawable(Drawable normalDrawable, Drawable selectedDrawable) {
        StateListDrawable selector = new StateListDrawable();// 创建一个selector对象
        // StateListDrawable picks the first entry whose states match, and the empty set matches
        // everything, so it must come last; placed earlier, the normal icon would always win.
        selector.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        selector.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        selector.addState(new int[]{}, normalDrawable);
        return selector;
    }

    private String getLocalPath(String fileName) {
        // Appends the file name to the cache directory, e.g. "a.png" becomes the cache path, a
        // separator, then "a.png".
        return StorageUtils.getCachePath() + File.separator + fileName;
    }

    @Override
    public void onFail(int taskID, int action, BaseResult result, Object... params) {
        // Failure chains the same way as onGet so the category tabs still load when the banner
        // request fails; a failed category request only hides the loading view.
        hideLoading();
        if (taskID == TASK_BANNER) {
            if (action == 2) {
                loginService.refresh();
            } else if (action == 1) {
                loadData(TASK_HOMEWORK_CATEGORY, 1);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (basketView != null) {
            basketView.unregisterListeners();
        }
        ReceiverUtil.unregisterReceiver(subjectReceiver);
        if (homeworkService != null) {
            homeworkService.getListenerGroup().removeStateListener(homeworkListener);
        }
        if (loginService != null) {
            loginService.getLoginObserver().removeListener(loginListener);
        }
    }

    /**
     * Grows the view to 115% around its center in 200 ms, held by fillAfter, then shrinks from
     * 115% to 95% in another 200 ms; the second step has no fillAfter, so the view snaps back to
     * normal size when it ends.
     */
    public void playBounceAnimation(final View view) {
        ScaleAnimation scaleUp = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setFillAfter(true);
        scaleUp.setDuration(200);
        final ScaleAnimation scaleDown = new ScaleAnimation(1.15f, 0.95f, 1.15f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(200);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(scaleDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(scaleUp);
    }
}
