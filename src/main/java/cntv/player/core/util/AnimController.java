/*
 * Plays one exit animation on a panel and then hides it. Each public method only builds the
 * animation: a shrink to the centre, a slide down or right by the view's own size, or a fade. It
 * then hands that animation to out, which sets the timing and the visibility.
 */
package cntv.player.core.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Animates a panel of the player out and leaves it gone. A view that is absent or not visible is
 * left as it is.
 */
public class AnimController {

	private static AnimController mAnimController;

	public static synchronized AnimController getInstance() {
		if (mAnimController == null) {
			mAnimController = new AnimController();
		}
		return mAnimController;
	}

	public void scaleOut(View view, int duration, int delay) {
		// Both axes scale from 1 to 0 around the view's centre (pivot 0.5, 0.5 of its own size).
		out(view, new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), duration, delay);
	}

	public void slideBottomOut(View view, int duration, int delay) {
		// Moves down by one full view height; slideRightOut moves right by one full view width.
		out(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1), duration, delay);
	}

	public void slideRightOut(View view, int duration, int delay) {
		out(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0), duration, delay);
	}

	public void fadeOut(View view, int duration, int delay) {
		out(view, new AlphaAnimation(1, 0), duration, delay);
	}

	private void out(final View view, Animation animation, int duration, int delay) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		view.startAnimation(animation);
		// The view is marked gone as soon as the animation starts, so a second call on the same
		// view finds it not visible and returns.
		view.setVisibility(View.GONE);
	}
}
