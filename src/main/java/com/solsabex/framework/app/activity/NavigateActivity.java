package com.solsabex.framework.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.fragment.AnimationHost;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 以Fragment栈组织页面的activity：所有页面叠放在同一个容器里，栈顶的页面收到按键。
 * It answers getSystemService("navigate_svs") with itself, so fragments navigate through it.
 */
public abstract class NavigateActivity extends BaseActivity implements FragmentNavigator {

    private static final String SERVICE_NAME = "navigate_svs";

    private final ArrayList<BaseSubFragment> fragments = new ArrayList<BaseSubFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigate);
        if (savedInstanceState != null) {
            // Fragments the system restored are not on the stack; the subclass shows its pages anew.
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> restored = fm.getFragments();
            if (restored != null && !restored.isEmpty()) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : restored) {
                    if (f != null) {
                        ft.remove(f);
                    }
                }
                ft.commitAllowingStateLoss();
            }
        }
        onInitNavigate();
    }

    /**
     * Called at the end of onCreate, once the container exists.
     */
    protected void onInitNavigate() {
    }

    /**
     * Builds the accessor a BaseUIFragment hands its subclasses; null when the activity has none.
     */
    public AnimationHost getAnimationHost(BaseFragment fragment) {
        return null;
    }

    /**
     * Puts the fragment on top of the stack; the pages below stay in place under it.
     */
    @Override
    public void showFragment(BaseSubFragment fragment) {
        if (fragment == null || fragments.contains(fragment)) {
            return;
        }
        BaseFragment covered = getTopFragment();
        fragments.add(fragment);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragment instanceof BaseUIFragment) {
            int enter = ((BaseUIFragment<?>) fragment).getEnterAnimation();
            if (enter != 0) {
                ft.setCustomAnimations(enter, 0);
            }
        }
        ft.add(R.id.navigate_container, fragment);
        ft.commitAllowingStateLoss();
        if (covered != null) {
            covered.onVisibilityChanged(false);
        }
    }

    /**
     * Takes the fragment off the stack. When the last page goes, the activity finishes.
     */
    @Override
    public void removeFragment(BaseSubFragment fragment) {
        int index = fragments.indexOf(fragment);
        if (index < 0) {
            return;
        }
        boolean wasTop = index == fragments.size() - 1;
        fragments.remove(index);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A page that slid itself away needs no exit animation.
        if (fragment instanceof BaseUIFragment && !fragment.isSlidingEnabled()) {
            int exit = ((BaseUIFragment<?>) fragment).getExitAnimation();
            if (exit != 0) {
                ft.setCustomAnimations(0, exit);
            }
        }
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
        if (fragments.isEmpty()) {
            finish();
        } else if (wasTop) {
            getTopFragment().onVisibilityChanged(true);
        }
    }

    /**
     * Pops every page above the bottom one.
     */
    @Override
    public void removeAllFragments() {
        removeRange(1, fragments.size());
    }

    /**
     * Removes every page below the top one.
     */
    public void clearBackStack() {
        removeRange(0, fragments.size() - 1);
    }

    private void removeRange(int from, int to) {
        if (from >= to) {
            return;
        }
        BaseFragment top = getTopFragment();
        List<BaseSubFragment> removed = new ArrayList<BaseSubFragment>(fragments.subList(from, to));
        fragments.removeAll(removed);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (BaseSubFragment f : removed) {
            ft.remove(f);
        }
        ft.commitAllowingStateLoss();
        BaseFragment newTop = getTopFragment();
        if (newTop != null && newTop != top) {
            newTop.onVisibilityChanged(true);
        }
    }

    public BaseFragment getTopFragment() {
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment top = getTopFragment();
        if (top != null && top.dispatchKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Object getSystemService(String name) {
        if (SERVICE_NAME.equals(name)) {
            return this;
        }
        return super.getSystemService(name);
    }
}
