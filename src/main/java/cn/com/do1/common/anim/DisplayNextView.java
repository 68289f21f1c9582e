/*
 * Animation listener that, once a first rotation ends, queues a task on the container that shows
 * one of two views, hides the other, gives the shown one focus and starts a second 500 ms rotation
 * about the container's centre. The position given to the constructor picks the outcome: 2 brings
 * secondView forward, and any other value brings firstView forward.
 */
package cn.com.do1.common.anim;

import android.view.View;
import cn.com.do1.common.effects.Rotate3dAnimation;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * This class listens for the end of the first half of the animation. It then posts a new action that swaps the views
 * and runs the second half of the rotation.
 */
public class DisplayNextView implements Animation.AnimationListener {
	private final int position;
	private final View firstView;
	private final View secondView;
	private final ViewGroup bodyContainer;

	public DisplayNextView(final int position, final ViewGroup bodyContainer, final View firstView, final View secondView) {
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
		// post defers the swap to the container's message queue instead of changing views inside
		// the ending callback.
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
			// Float division keeps half pixels, so a width of 481 gives a centre of 240.5.
			final float centerX = bodyContainer.getWidth() / 2.0f;
			final float centerY = bodyContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			if (mPosition == 2) {
				secondView.setVisibility(View.VISIBLE);
				firstView.setVisibility(View.GONE);
				secondView.requestFocus();

				rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			} else {
				firstView.setVisibility(View.VISIBLE);
				secondView.setVisibility(View.GONE);
				firstView.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			// Fill-after keeps the final frame of the rotation applied once it ends.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			bodyContainer.startAnimation(rotation);
		}
	}
}
