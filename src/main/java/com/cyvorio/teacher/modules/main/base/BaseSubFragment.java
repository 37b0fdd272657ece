/*
 * Links a fragment to a MainFragment host and to the sub fragment that opened it. Through these
 * links it can open further sub fragments through the host, and it removes itself from the host
 * when its sliding panel closes. Until setParents is called, opening, notifying and removal do
 * nothing.
 */
package com.cyvorio.teacher.modules.main.base;

import android.view.View;

import com.cyvorio.teacher.modules.base.HSlidingBackFragment;
import com.cyvorio.teacher.modules.main.MainFragment;

/**
 * 添加了主页关联的功能
 */

public class BaseSubFragment extends HSlidingBackFragment {

	private MainFragment mainFragment;
	private BaseSubFragment parentSubFragment;

	public MainFragment getMainFragment() {
		return this.mainFragment;
	}

	public void notifyMainFragment() {
		if (mainFragment != null) {
			mainFragment.closeTopFragment();
		}
	}

	public void logVisibility(boolean isVisible) {
		this.log("Visible: " + isVisible);
	}

	/**
	 * The new fragment is linked to the same host, with this fragment as its parent, before the
	 * host adds it.
	 */
	public void openSubFragment(BaseSubFragment fragment) {
		if (mainFragment != null) {
			fragment.setParents(mainFragment, this);
			mainFragment.addSubFragment(fragment);
		}

	}

	@Override
	public void onPanelClosed(View panel) {
		super.onPanelClosed(panel);
		if (getMainFragment() != null) {
			getMainFragment().removeSubFragment(this);
		}
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
	}

	public BaseSubFragment setParents(MainFragment mainFragment, BaseSubFragment parentSubFragment) {
		this.mainFragment = mainFragment;
		this.parentSubFragment = parentSubFragment;
		return this;
	}

}
