/*
 * Shows one class at a time in a ViewPager that has one ClassInfoItemFragment page per class, and
 * keeps the title bar set to the selected class. Pages are built 200 ms after the view is created,
 * from ClassInfoManager's list without classes of type 1 or 2. The pager opens on the class given
 * in the "class" argument, or on the first page if that class is not in the list. A fling on a
 * page header moves one page, and a class-info broadcast updates the name and head url. The "编辑"
 * button opens settings for the current class, and onDestroyImpl undoes the receiver, the observer
 * and the pending build.
 */
package com.cyvorio.teacher.modules.students;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.app.adapter.SimplePagerAdapter;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.solsabex.framework.utils.HandlerUtils;
import com.solsabex.framework.utils.ReceiverUtil;
import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.classes.ClassInfoListener;
import com.cyvorio.teacher.base.classes.ClassInfoManager;
import com.cyvorio.teacher.base.database.bean.ClassInfoItem;
import com.cyvorio.teacher.modules.common.EventLogger;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.cyvorio.teacher.modules.profile.classes.ClassInfoFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainClassFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    private ViewPager viewPager;
    private ClassInfoItem classInfo;
    private List<ClassInfoItem> classList;
    private SimplePagerAdapter<ClassInfoItemFragment> pagerAdapter;
    private GestureDetector gestureDetector;
    private ClassInfoManager classManager;
    private Runnable loadPagesTask;

    /**
     * A fling moving more than 100 px along x switches class: down at x=400 and up at x=250 gives
     * 150, so the next class is shown; the reverse shows the previous one. Only a non-zero x
     * velocity is required, and the event is always consumed.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float
                velocityX, float velocityY) {
            float x1 = e1.getX();
            float x2 = e2.getX();
            float y1 = e1.getY();
            float y2 = e2.getY();

            //水平方向滑动
            if (x1 - x2 > 100 && Math.abs(velocityX) > 0) {
                showNextClass();
            } else if (x2 - x1 > 100 && Math.abs(velocityX) > 0) {
                showPreviousClass();
            }
            return true;
        }
    };

    private BroadcastReceiver classChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyvorio.teacher_classinfo_changed".equals(intent
                    .getAction())) {
                // Delete broadcasts are ignored here; only edits to the class currently shown are
                // applied.
                if (!intent.getBooleanExtra("class_delete", false)) {
                    String headUrl = intent.getStringExtra("headurl");
                    String newName = intent.getStringExtra("classname");
                    String classId = intent.getStringExtra("classid");
                    if (classId.equals(classInfo.classId)) {
                        // Empty extras keep the old head url or name, so a broadcast can change
                        // just one field.
                        if (!TextUtils.isEmpty(headUrl)) {
                            classInfo.headUrl = headUrl;
                        }
                        if (!TextUtils.isEmpty(newName)) {
                            classInfo.className = newName;
                        }
                        // Every list entry with the same id gets the new values, so the title
                        // stays correct after paging away and back.
                        for (int i = 0; i < classList.size(); i++) {
                            if (classList.get(i).classId.equals(classInfo.classId)) {
                                classList.get(i).headUrl = classInfo.headUrl;
                                classList.get(i).className = classInfo.className;
                            }
                        }
                        getUIFragmentHelper().getTitleBarView().setTitle(classInfo.className);
                    }
                }
            }
        }
    };

    /**
     * On a change notice the listener only calls getClassInfos; the pages are rebuilt only in
     * loadClassPages.
     */
    private ClassInfoListener classListener = new ClassInfoListener() {
        @Override
        public void onClassInfoAdded(ClassInfoItem classInfoItem) {

        }

        @Override
        public void onClassInfosChanged() {
            classManager.getClassInfos();
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setLoadingEnabled(true);
        classInfo = getArguments().getParcelable("class");
        // The manager is looked up as a system service under a custom name; the listener added
        // here is removed in onDestroyImpl.
        classManager = (ClassInfoManager) getActivity().getSystemService("com.cyvorio.wb_updateclasses");
        classManager.getObservers().addListener(classListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_main_class, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.teacher_classinfo_changed");
        // Registered once the view exists and unregistered in onDestroyImpl.
        ReceiverUtil.registerReceiver(classChangedReceiver, filter);

        getUIFragmentHelper().getTitleBarView().setTitle(classInfo.className);
        viewPager = (ViewPager) contentView.findViewById(R.id.main_class_pagers);
        pagerAdapter = new SimplePagerAdapter<>(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (classList != null && classList.size() > 0) {
                    // classInfo follows the selected page, so the edit button and the broadcast id
                    // check act on the class on screen.
                    classInfo = classList.get(i);
                    getUIFragmentHelper().getTitleBarView().setTitle(classInfo.className);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        loadPagesTask = new Runnable() {
            @Override
            public void run() {
                loadClassPages();
            }
        };
        // The page build runs after a 200 ms delay; onDestroyImpl removes it if it has not run
        // yet.
        HandlerUtils.postDelayed(loadPagesTask, 200);
        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        getUIFragmentHelper().getTitleBarView().setRightText("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(BaseApp.getAppContext(), "b_class_manage");
                EventLogger.logEvent("b_classgroup_setting", null);
                openClassSettings(classInfo);
            }
        });
    }

    private void loadClassPages() {
        int index = 0;
        classList = ((ClassInfoManager) (getService("com.cyvorio.wb_updateclasses"))).getClassInfos();
        List<ClassInfoItem> removeList = new ArrayList<>();
        for (int i = 0; i < classList.size(); i++) {
            // Classes of type 1 or 2 are collected and removed after the loop, so indices do not
            // shift while the list is being scanned.
            if (classList.get(i).type != 1 && classList.get(i).type != 2) {
            } else {
                removeList.add(classList.get(i));
            }
        }
        if (removeList.size() > 0) {
            classList.removeAll(removeList);
        }

        List<ClassInfoItem> classListCopy = new ArrayList<>();
        classListCopy.addAll(classList);

        // currentIndex counts up until the id matches. With classes A, B, C and classInfo B it
        // ends at 1; with an id not in the list it ends at 3 and falls back to 0.
        int currentIndex = 0;
        for (int i = 0; i < classList.size(); i++) {
            if (classInfo.classId.equals(classList.get(i).classId)) {
                break;
            }
            currentIndex++;
        }
        if (currentIndex >= classList.size()) {
            currentIndex = 0;
        }

        final List<ClassInfoItemFragment> fragments = new ArrayList<>();
        int classnum = classListCopy.size();
        for (ClassInfoItem item : classListCopy) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("class", item);
            // Each page gets the total count and its own position; with 3 classes the pages get 0,
            // 1 and 2 with classnum 3.
            bundle.putInt("classnum", classnum);
            bundle.putInt("currentclassindex", index);
            ClassInfoItemFragment fragment = (ClassInfoItemFragment)
                    ClassInfoItemFragment.newFragment(getActivity(), ClassInfoItemFragment.class, bundle,
                            BaseUIFragment.AnimType.ANIM_NONE);
            // Touches on a page header are fed to the shared gesture detector, so a fling there
            // switches class; returning true consumes them.
            fragment.setHeaderTouchListener(new ClassInfoItemFragment.OnHeaderTouchListener() {
                @Override
                public boolean onHeaderTouch(View v, MotionEvent event) {
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
            });
            fragments.add(fragment);
            index++;
        }
        pagerAdapter.setItems(fragments);
        pagerAdapter.notifyDataSetChanged();
        // Called only after the adapter holds the new pages, so currentIndex falls within the
        // range of pages.
        viewPager.setCurrentItem(currentIndex, true);
    }

    private void showPreviousClass() {
        // The index is clamped at 0: from the first page, 0 - 1 gives -1, which becomes 0 and
        // stays on that page.
        int index = viewPager.getCurrentItem() - 1;
        index = index < 0 ? 0 : index;
        viewPager.setCurrentItem(index, true);
    }

    private void showNextClass() {
        // The index is clamped at the last page: with 3 pages on page 2, 2 + 1 gives 3, which
        // becomes 2.
        int index = viewPager.getCurrentItem() + 1;
        index = index >= pagerAdapter.getCount() ? pagerAdapter.getCount
                () - 1 : index;
        viewPager.setCurrentItem(index, true);
    }

    private void openClassSettings(ClassInfoItem classInfo) {
        Bundle args = new Bundle();
        // The settings page receives the class under the same "class" key that this fragment
        // reads.
        args.putParcelable("class", classInfo);
        BaseSubFragment fragment = (BaseSubFragment) Fragment
                .instantiate(getActivity(), ClassInfoFragment.class.getName
                        (), args);
        navigateTo(fragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Undoes both registrations made when the view and the fragment were created, and drops
        // a page build still waiting.
        ReceiverUtil.unregisterReceiver(classChangedReceiver);
        HandlerUtils.getHandler().removeCallbacks(loadPagesTask);
        if (classManager != null) {
            classManager.getObservers().removeListener(classListener);
        }
    }
}
