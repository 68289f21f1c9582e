/*
 * Covers starts after the guide has been seen: StartActivity leads to AnotherStart, and a tap on
 * its image hides the image and shows the scanning text. After a wait, HomeActivity opens. With a
 * stored mobile and password it logs in first and takes the member's name; without them, or with a
 * wrong password, Home opens logged out. A fourth test destroys AnotherStart during the wait and
 * expects no activity to be started.
 */
package cn.com.do1.idouzi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.AnotherStart;
import cn.com.do1.idouzi.activity.StartActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;

/** A later start goes to AnotherStart; a tap plays the GIF, logs in when it can, then Home. */
public class LaterStartTest extends AppTestBase {

	private AnotherStart reachAnotherStart() {
		// False means the guide was already seen, so StartActivity opens AnotherStart rather than
		// the guide that FirstStartTest walks through.
		app.saveYinDao(false);
		StartActivity start = open(StartActivity.class);
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		return follow(start, AnotherStart.class);
	}

	@Test
	public void storedCredentialsLogInAutomaticallyAndSetTheName() {
		app.saveMobile("13800138000");
		app.savePassword("123456");
		AnotherStart splash = reachAnotherStart();
		assertFalse(app.isLogin());

		Hands.tap(splash, splash.findViewById(R.id.start_img));
		assertEquals(View.GONE, splash.findViewById(R.id.start_img).getVisibility());
		assertEquals("正在为你扫描......", text(splash, R.id.start_text));

		waitUntil(() -> "小豆".equals(app.getName()));
		assertTrue(app.isLogin());
		assertEquals("13800138000", app.getMobile());
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		follow(splash, HomeActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutStoredCredentialsItWaitsThenOpensHome() {
		AnotherStart splash = reachAnotherStart();
		Hands.tap(splash, splash.findViewById(R.id.start_img));
		long tapped = System.currentTimeMillis();
		assertEquals("正在为你扫描......", text(splash, R.id.start_text));

		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// 2500 ms is a lower bound with slack for the roughly 3 s wait.
		assertTrue("it waits about 3 s", System.currentTimeMillis() - tapped >= 2500);
		HomeActivity home = follow(splash, HomeActivity.class);
		assertFalse(app.isLogin());
		assertNull(app.getName());
		assertEquals("登录/注册", text(home, R.id.logOrRe));
	}

	@Test
	public void leavingDuringTheWaitOpensNothing() {
		// Built directly rather than reached through StartActivity, so the controller can pause,
		// stop and destroy it.
		ActivityController<AnotherStart> left = Robolectric.buildActivity(AnotherStart.class).setup();
		Hands.tap(left.get(), left.get().findViewById(R.id.start_img));
		left.pause().stop().destroy();
		long gone = System.currentTimeMillis();
		// 4 s outlasts the roughly 3 s wait, so a delayed start would have shown up by now.
		waitUntil(() -> System.currentTimeMillis() - gone > 4000);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void wrongStoredPasswordStillOpensHomeLoggedOut() {
		app.saveMobile("13800138000");
		app.savePassword("wrong-password");
		AnotherStart splash = reachAnotherStart();
		Hands.tap(splash, splash.findViewById(R.id.start_img));
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		follow(splash, HomeActivity.class);
		assertFalse(app.isLogin());
	}
}
