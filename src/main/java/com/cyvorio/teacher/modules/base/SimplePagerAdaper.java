/*
 * Pager adapter that serves fragments from a raw list given through setFragments; until a list is
 * set it reports zero pages.
 */
package com.cyvorio.teacher.modules.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SimplePagerAdaper extends FragmentPagerAdapter {

	public SimplePagerAdaper(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	private List fragments;

	public void setFragments(List fragments) {
		// Only the reference is kept. Every element must be a Fragment, because getItem casts it.
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments == null ? null : (Fragment) fragments.get(position);
	}
}
