/*
 * Chains sliding-back fragments through a navigator service looked up as navigate_svs. navigateTo
 * attaches the new fragment to the same activity with this one as parent and shows it, pop removes
 * this fragment, popAll removes all, and closing the panel pops.
 */
package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.view.View;

import com.solsabex.framework.service.navigate.FragmentNavigator;

public class BaseSubFragment extends HSlidingBackFragment {

    public BaseSubFragment attach(Activity activity, BaseSubFragment parent) {
        this.activity = activity;
        this.parent = parent;
        return this;
    }

    private Activity activity;

    private BaseSubFragment parent;

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
    }

    public void navigateTo(BaseSubFragment fragment) {
        // prepareNavigation is a subclass hook that runs before each navigation step and does
        // nothing here. When the service is missing, the step is skipped without error.
        prepareNavigation();
        FragmentNavigator fn = (FragmentNavigator) getService("navigate_svs");
        if (fn != null) {
            fragment.attach(activity, this);
            fn.showFragment(fragment);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPanelClosed(View panel) {
        // The fragment is removed from the navigator before the superclass handles the close.
        pop();
        super.onPanelClosed(panel);
    }

    public void popAll() {
        prepareNavigation();
        FragmentNavigator fn = (FragmentNavigator) getService("navigate_svs");
        if (fn != null) {
            fn.removeAllFragments();
        }
    }

    protected void prepareNavigation() {

    }

    public void pop() {
        prepareNavigation();
        FragmentNavigator fn = (FragmentNavigator) getService("navigate_svs");
        if (fn != null) {
            fn.removeFragment(this);
        }
    }

    @Override
    public Object getService(String name) {
        Object svs = super.getService(name);
        if (svs != null) {
            return svs;
        }

        // Reached when neither the framework locator nor the fragment's own activity gives a
        // service. It needs attach to have been called.
        return activity != null ? activity.getSystemService(name) : null;
    }

}
