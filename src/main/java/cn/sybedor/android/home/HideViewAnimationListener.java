/*
 * When the animation it listens to ends, removes the space info text from the layout and detaches
 * the animation from that view; start and repeat events are ignored.
 */
package cn.sybedor.android.home;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener
		implements Animation.AnimationListener {

	final HomeActivity activity;

	HideViewAnimationListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.spaceInfoText.setVisibility(View.GONE);
		activity.spaceInfoText.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
