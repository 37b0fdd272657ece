/*
 * Gives code holding a fragment typed access to its title bar, empty-state and loading views by
 * casting what BaseUIFragment returns; each getter throws ClassCastException if the fragment
 * supplies a different view type.
 */
package com.cyvorio.teacher.modules.common;

import com.solsabex.framework.app.fragment.AnimationHost;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.teacher.widgets.EmptyStateView;
import com.cyvorio.teacher.widgets.LoadingStateView;
import com.cyvorio.teacher.widgets.TitleBarView;

public class FragmentWidgetAccessor extends AnimationHost {

	public FragmentWidgetAccessor(BaseUIFragment<?> fragment) {
		super(fragment);
	}

	public TitleBarView getTitleBarView() {
		return (TitleBarView) getBaseUIFragment().getTitleBar();
	}

	public EmptyStateView getEmptyStateView() {
		return (EmptyStateView) getBaseUIFragment().getEmptyView();
	}

	public LoadingStateView getLoadingStateView() {
		return (LoadingStateView) getBaseUIFragment().getLoadingView();
	}

}
