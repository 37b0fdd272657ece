package com.cyvorio.teacher.widgets.pulltorefresh;

/**
 * Holder of the pull-to-refresh list callbacks.
 */
public class PullToRefreshBase {

	/**
	 * Told when the last item of a list has scrolled into view.
	 */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}
}
