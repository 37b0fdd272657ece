/*
 * Adds a key-event hook, plus visibility, bounds and new-intent hooks that subclasses override,
 * and a service lookup that tries the framework's ServiceLocator before the activity's system
 * services.
 */
package com.solsabex.framework.app.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solsabex.framework.service.Framework;
import com.solsabex.framework.service.ServiceLocator;

public class BaseFragment extends SafeFragment {

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public final boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        // If onKeyDown throws, the exception is dropped and the key is reported as used, because
        // used keeps its starting value of true.
        boolean used = true;
        try {
            used = onKeyDown(keyCode, event);
        } catch (Throwable t) {
        }
        return used;
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void onVisibilityChanged(boolean isVisible) {
        debug("Visible: " + isVisible);
    }

    public void onBoundsChanged(Rect bounds) {

    }

    public void onNewIntent(Intent intent) {

    }

    public Object getService(String name) {
        ServiceLocator sl = Framework.getInstance().getServiceLocator();
        Object ret = null;
        // A locator hit wins. With no locator or no match, the name goes to the activity's
        // getSystemService, and null is returned when the fragment has no activity.
        if (sl != null && ((ret = sl.getService(name)) != null)) {
            return ret;
        } else if (getActivity() == null) {
            return null;
        }

        return getActivity().getSystemService(name);
    }
}
