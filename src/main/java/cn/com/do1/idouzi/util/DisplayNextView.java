/*
 * Handles the second half of a 3D flip between two views. When the first half ends, a swap is
 * posted to the container. The swap shows one view, hides the other, and starts a rotation back to
 * face-on. Position 2 shows secondView with a 270 to 360 degree turn. Any other value shows
 * firstView with a 90 to 0 degree turn.
 */
package cn.com.do1.idouzi.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import cn.com.do1.common.effects.Rotate3dAnimation;

public class DisplayNextView implements Animation.AnimationListener {
	private final int position;
	private final ViewGroup bodyContainer;
	private final View firstView;
	private final View secondView;

	public DisplayNextView(int position, ViewGroup bodyContainer, View firstView, View secondView) {
		this.position = position;
		this.bodyContainer = bodyContainer;
		this.firstView = firstView;
		this.secondView = secondView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posting makes the swap run later on the UI thread, after this callback has returned.
		bodyContainer.post(new SwapViews(position));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		@Override
		public void run() {
			// Turns about the container's centre, so a width of 480 gives a centreX of 240.
			final float centerX = bodyContainer.getWidth() / 2.0f;
			final float centerY = bodyContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Only the exact value 2 picks secondView. Any other position, including 0 or 1, picks
			// firstView.
			if (mPosition == 2) {
				secondView.setVisibility(View.VISIBLE);
				firstView.setVisibility(View.GONE);
				secondView.requestFocus();

				// Starts edge-on at 270 degrees, so the newly shown view turns into sight.
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.GONE);
				firstView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			// The return turn takes three seconds and stays at its end state.
			rotation.setDuration(3000);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			bodyContainer.startAnimation(rotation);
		}
	}
}
