/*
 * Animation listener that, when the animation ends, hands the order value from the constructor to
 * doAnimationEnd; the start and repeat callbacks do nothing.
 */
package cn.com.do1.common.effects;

import android.app.Activity;
import android.view.animation.Animation;

public class TransitionActivityByRotate implements Animation.AnimationListener {

	private int order;
	private Activity activity;

	public TransitionActivityByRotate(Activity activity, int order) {
		this.activity = activity;
		this.order = order;

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		doAnimationEnd(order);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Public, so it can also be called directly with any order, not only the stored one.
	 */
	public void doAnimationEnd(final int _order) {
		switch (_order) {
		case 1:
			break;
		default:
			break;
		}

	}
}
