/*
 * Swaps two child views of a container halfway through a rotation. When the animation it listens
 * to ends, it posts a task that makes one view visible and focused, sets the other to GONE and
 * runs a decelerating 500 ms rotation about the container's centre. A position of 2 brings
 * secondView forward with angles 270 and 360; any other value brings firstView forward with 90 and
 * 0.
 */
package cn.com.do1.common.effects;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * This class listens for the end of the first half of the animation. It then
 * posts a new action that swaps the views and runs the second half of the
 * rotation.
 */
public class TransitionViewByRotate implements Animation.AnimationListener {
	private final int position;
	private final View firstView;
	private final View secondView;
	private final ViewGroup bodyContainer;

	public TransitionViewByRotate(final int position,
			final ViewGroup bodyContainer, final View firstView,
			final View secondView) {
		this.position = position;
		this.bodyContainer = bodyContainer;
		this.firstView = firstView;
		this.secondView = secondView;
	}

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationEnd(final Animation animation) {
		// Each end event posts a fresh task built from the stored position.
		bodyContainer.post(new SwapViews(position));
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(final int position) {
			mPosition = position;
		}

		@Override
		public void run() {
			// Sizes are read when the task runs, so the centre follows the container's current
			// layout.
			final float centerX = bodyContainer.getWidth() / 2.0f;
			final float centerY = bodyContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition == 2) {
				secondView.setVisibility(View.VISIBLE);
				// GONE also takes the hidden view out of layout, not only out of sight.
				firstView.setVisibility(View.GONE);
				secondView.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						310.0f, false);
			} else {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.GONE);
				firstView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
						310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			bodyContainer.startAnimation(rotation);
		}
	}
}
