/*
 * Checks that three rotation listener classes each swap a container between two child views.
 * Position 2 hides the first view and shows the second, position 1 reverses that, and each swap
 * leaves a Rotate3dAnimation on the container. turn() ends the first half-turn by calling
 * onAnimationEnd directly, then idles the main looper so the posted swap runs before the asserts.
 */
package cn.com.do1.idouzi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.do1.common.effects.Rotate3dAnimation;
import cn.com.do1.common.effects.TransitionViewByRotate;

@RunWith(RobolectricTestRunner.class)
public class RotationTest {

	/** Ends the first half of the turn and lets the posted swap run, as the animation would. */
	private static void turn(FrameLayout body, Animation.AnimationListener half) {
		// The argument is the container's current animation, which is null on the first turn,
		// before any has been set.
		half.onAnimationEnd(body.getAnimation());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachRotationSwapsToTheSecondViewAndBack() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout body = new FrameLayout(screen);
		View first = new TextView(screen);
		View second = new TextView(screen);
		second.setVisibility(View.GONE);
		body.addView(first);
		body.addView(second);
		screen.setContentView(body);
		// Each round ends with the first view shown and the second GONE, so every kind starts from
		// the same state.
		for (int kind = 0; kind < 3; kind++) {
			final int k = kind;
			IntFunction<Animation.AnimationListener> at = pos -> k == 0
					? new TransitionViewByRotate(pos, body, first, second)
					: k == 1 ? new cn.com.do1.common.anim.DisplayNextView(pos, body, first, second)
							: new cn.com.do1.idouzi.util.DisplayNextView(pos, body, first, second);
			turn(body, at.apply(2));
			assertEquals(View.GONE, first.getVisibility());
			assertEquals(View.VISIBLE, second.getVisibility());
			assertTrue(body.getAnimation() instanceof Rotate3dAnimation);
			// After clearing, the next assert can only pass on a new rotation started by the
			// second turn.
			body.clearAnimation();
			turn(body, at.apply(1));
			assertEquals(View.VISIBLE, first.getVisibility());
			assertEquals(View.GONE, second.getVisibility());
			assertTrue(body.getAnimation() instanceof Rotate3dAnimation);
		}
	}
}
