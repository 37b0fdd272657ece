/*
 * Maps a page's animation type to slide resources for entering and leaving pages: right-to-left
 * and bottom-to-top each have an enter and an exit resource, and every other type gets 0.
 */
package com.cyvorio.teacher.modules.common;

import com.cyvorio.teacher.R;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.FragmentAnimationManager;

/**
 * The app's page transitions: pages slide in from the right or from the bottom, or just appear.
 */
public class DefaultAnimationHost implements FragmentAnimationManager.AnimationProvider {

	@Override
	public int getEnterAnimation(int animType) {
		switch (animType) {
			case BaseUIFragment.AnimType.RIGHT_TO_LEFT:
				return R.anim.common_slide_in_right;
			case BaseUIFragment.AnimType.BOTTOM_TO_TOP:
				return R.anim.common_slide_in_bottom;
			default:
				return 0;
		}
	}

	@Override
	public int getExitAnimation(int animType) {
		switch (animType) {
			case BaseUIFragment.AnimType.RIGHT_TO_LEFT:
				// Each exit resource is paired with the enter resource returned for the same type
				// above.
				return R.anim.common_slide_out_right;
			case BaseUIFragment.AnimType.BOTTOM_TO_TOP:
				return R.anim.common_slide_out_bottom;
			default:
				return 0;
		}
	}
}
