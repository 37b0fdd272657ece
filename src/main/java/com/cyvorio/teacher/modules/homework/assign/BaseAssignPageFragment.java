/*
 * Base class for assignment pages whose title bar is hidden on creation. newFragment builds any
 * subclass by class name and attaches it to the activity of the given host's UI fragment, passing
 * parent2 to attach.
 */
package com.cyvorio.teacher.modules.homework.assign;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solsabex.framework.app.fragment.AnimationHost;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public class BaseAssignPageFragment extends BaseUIFragment {
    public static BaseAssignPageFragment newFragment(Context context, Class cls, AnimationHost parents, BaseSubFragment parent2) {
        // cls must name a BaseAssignPageFragment subclass, or this cast throws a
        // ClassCastException.
        BaseAssignPageFragment fragment = (BaseAssignPageFragment) Fragment.instantiate(context, cls.getName());
        fragment.attach(parents.getBaseUIFragment().getActivity(), parent2);
        return  fragment;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleBarVisible(false);
    }
}
