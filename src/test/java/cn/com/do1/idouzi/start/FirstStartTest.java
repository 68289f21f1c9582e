/*
 * Drives a fresh install's first launch. The test checks that the guide flag starts true, waits
 * for StartActivity to start its next screen, and then checks the delay, that StartActivity
 * finishes and that the flag is now false. It then follows into the guide and swipes through its
 * four pages, checking the current page and, through whiteDot, the single white dot. Last, it taps
 * the start button and expects AnotherStart.
 */
package cn.com.do1.idouzi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.AnotherStart;
import cn.com.do1.idouzi.activity.StartActivity;
import cn.com.do1.idouzi.activity.scoll.MyScrollLayout;
import cn.com.do1.idouzi.activity.scoll.SwitchViewDemoActivity;

/** The first start goes from the start screen through the guide to AnotherStart. */
public class FirstStartTest extends AppTestBase {

	@Test
	public void firstStartShowsTheGuideWhoseDotsFollowThePagesAndWhoseLastButtonGoesOn() {
		assertTrue("a fresh install has not seen the guide", app.getYinDao());
		StartActivity start = open(StartActivity.class);
		long shown = System.currentTimeMillis();
		waitUntil(() -> shadowOf(start).peekNextStartedActivity() != null);
		// 2500 ms is a lower bound with slack for a wait of about 3 s; no upper bound is checked.
		assertTrue("the start screen stays about 3 s", System.currentTimeMillis() - shown >= 2500);
		assertTrue(start.isFinishing());
		assertFalse("the guide is shown only once", app.getYinDao());

		SwitchViewDemoActivity guide = follow(start, SwitchViewDemoActivity.class);
		MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
		assertEquals(4, pages.getChildCount());
		assertEquals(0, whiteDot(guide));
		for (int page = 1; page < 4; page++) {
			Hands.swipeLeft(guide);
			assertEquals(page, pages.getCurScreen());
			assertEquals("the white dot follows the page", page, whiteDot(guide));
		}
		// Index 3 is the last of the four pages, so this fifth swipe has nowhere to go.
		Hands.swipeLeft(guide);
		assertEquals("the last page stays the last", 3, pages.getCurScreen());

		Hands.tap(guide, guide.findViewById(R.id.start));
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(AnotherStart.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/** The index of the one white dot (the others are black). */
	private int whiteDot(SwitchViewDemoActivity guide) {
		LinearLayout dots = guide.findViewById(R.id.llayout);
		int white = -1;
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			if (res == R.drawable.guide_dot_white) {
				// White starts at -1, so a second white dot fails here instead of silently moving
				// the index.
				assertEquals("only one white dot", -1, white);
				white = i;
			} else {
				assertEquals(R.drawable.guide_dot_black, res);
			}
		}
		// Stays -1 when no dot is white, which then fails the caller's equality check against the
		// page.
		return white;
	}
}
