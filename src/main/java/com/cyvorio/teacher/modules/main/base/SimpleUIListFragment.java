package com.cyvorio.teacher.modules.main.base;

import android.os.Bundle;
import android.view.View;

/**
 * Delegates to the base createContentView, which returns null, so no body view is added.
 */
public class SimpleUIListFragment extends BaseUIFragment {

	@Override
	public View createContentView(Bundle savedInstanceState) {
		return super.createContentView(savedInstanceState);
	}

}
