/*
 * Holds the four bottom tabs as child fragments that are all added once and then shown or hidden,
 * so a hidden tab keeps its state. Taps on tab labels and the tab broadcast both lead to showTab.
 * showTab swaps which child is shown, restyles the labels and passes visibility on to the
 * children. A tap on the tab already shown goes to that tab's onTabAction instead. Together,
 * currentTab and visible decide which child is told it is visible. The broadcast receiver is
 * registered in onCreateImpl and removed in onDestroyImpl.
 */
package com.cyvorio.teacher.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.teacher.R;
import com.cyvorio.teacher.base.util.BroadcastSender;
import com.cyvorio.teacher.modules.common.FragmentWidgetAccessor;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ReceiverUtil;


/**
 * 主页：底部四个标签（首页、出题、班群、我）。"com.cyvorio.teacher.main_tab" (extras tab, subTab)
 * switches the tab.
 */
public class MainFragment extends BaseUIFragment<FragmentWidgetAccessor> {

    public interface MainLoadListener {
        void onLoaded();
    }

    /**
     * TAB_CLASSES and TAB_IDS are paired by index and must keep the same length and order. The
     * index is also the tab number the broadcast carries.
     */
    private static final Class<?>[] TAB_CLASSES = new Class<?>[]{MainWorkbenchFragment.class,
            MainBankFragment.class, MainClassGroupFragment.class, MainProfileFragment.class};
    private static final int[] TAB_IDS = new int[]{R.id.main_tab_workbench, R.id.main_tab_bank,
            R.id.main_tab_classgroup, R.id.main_tab_profile};

    private MainLoadListener mainLoadListener;
    private final BaseFragment[] tabs = new BaseFragment[TAB_CLASSES.length];
    private final TextView[] tabViews = new TextView[TAB_CLASSES.length];
    /**
     * -1 means no tab has been shown yet. showTab returns early for the index already shown.
     */
    private int currentTab = -1;
    /**
     * Records whether MainFragment itself is visible. A tab shown while it is hidden is not told
     * that it became visible.
     */
    private boolean visible = true;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] != v.getId()) {
                    continue;
                }
                if (i == currentTab) {
                    // the shown tab tapped again
                    ((BaseUIFragment<?>) tabs[i]).onTabAction(i, 1);
                } else {
                    showTab(i);
                }
            }
        }
    };

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra (-1) or an out-of-range number is ignored. A broadcast that comes
            // before the view exists reaches showTab with null tabs and does nothing.
            int tab = intent.getIntExtra("tab", -1);
            if (tab >= 0 && tab < TAB_CLASSES.length) {
                showTab(tab);
            }
        }
    };

    public void setMainLoadListener(MainLoadListener listener) {
        this.mainLoadListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
        ReceiverUtil.registerReceiver(tabReceiver, new IntentFilter("com.cyvorio.teacher.main_tab"));
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every tab is built at once, so a tab switch request always finds its page.
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            tabViews[i] = (TextView) view.findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(tabClickListener);
            // After a recreation, the child manager already holds the tabs under these tags, so
            // they are reused and not added twice.
            Fragment f = fm.findFragmentByTag(tabTag(i));
            if (f == null) {
                f = Fragment.instantiate(getActivity(), TAB_CLASSES[i].getName(), null);
                ft.add(R.id.main_tab_content, f, tabTag(i));
            }
            ft.hide(f);
            tabs[i] = (BaseFragment) f;
        }
        // This commit runs at once, so the tabs are attached before showTab queues its own
        // transaction.
        ft.commitNowAllowingStateLoss();
        // currentTab may be left over from an earlier view, so it is reset to keep showTab from
        // returning early. Example: with currentTab at 2, it becomes -1, and showTab(2) then shows
        // tab 2 again.
        int tab = currentTab < 0 ? 0 : currentTab;
        currentTab = -1;
        showTab(tab);
        if (mainLoadListener != null) {
            mainLoadListener.onLoaded();
        }
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    /**
     * Shows the tab at index and hides the others; the tabs are told of their visibility.
     */
    public void showTab(int index) {
        // The index must be from 0 to 3; tabs stays null until the view is built.
        if (index == currentTab || tabs[index] == null) {
            return;
        }
        int old = currentTab;
        currentTab = index;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (old >= 0) {
            ft.hide(tabs[old]);
        }
        ft.show(tabs[index]);
        ft.commitAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] != null) {
                tabViews[i].setSelected(i == index);
                tabViews[i].setTextColor(getResources().getColor(
                        i == index ? R.color.main_tab_text_selected : R.color.main_tab_text));
            }
        }
        // The old tab is told it is hidden before the new one is told it is visible.
        if (old >= 0) {
            tabs[old].onVisibilityChanged(false);
        }
        if (visible) {
            tabs[index].onVisibilityChanged(true);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        visible = isVisible;
        // The shown tab follows MainFragment's own visibility; hidden tabs are not told.
        if (currentTab >= 0) {
            tabs[currentTab].onVisibilityChanged(isVisible);
        }
    }

    /**
     * A launch or push intent: with a "tab" extra it opens that tab (and "subTab" inside it);
     * the page shown is told of the intent as well.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        if (intent.hasExtra("tab")) {
            // The switch is requested through BroadcastSender using the intent's tab and subTab.
            // The tab shown at this point still receives the intent below.
            BroadcastSender.sendMainTab(intent.getIntExtra("tab", 0), intent.getStringExtra("subTab"));
        }
        if (currentTab >= 0) {
            tabs[currentTab].onNewIntent(intent);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Matches the registration in onCreateImpl.
        ReceiverUtil.unregisterReceiver(tabReceiver);
    }
}
