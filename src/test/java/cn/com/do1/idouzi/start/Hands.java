package cn.com.do1.idouzi.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** What a finger does on a screen: taps and swipes dispatched as touch events to its window. */
public final class Hands {
	private Hands() {
	}

	/** Lays the screen out at the display's size, as the window would before a finger lands. */
	public static View layOut(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		int w = screen.getResources().getDisplayMetrics().widthPixels;
		int h = screen.getResources().getDisplayMetrics().heightPixels;
		// Without this, every view has zero size and position, so the window would route the
		// events to nothing.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		return decor;
	}

	/** A finger down and up on the middle of the view. */
	public static void tap(Activity screen, View view) {
		layOut(screen);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// This is the view's centre in window coordinates: a 200×50 view at (0, 100) is tapped at
		// (100, 125).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(screen, t, t, MotionEvent.ACTION_DOWN, x, y);
		// The 80 ms between down and up is far below the long-press timeout, so this counts as a
		// plain click.
		touch(screen, t, t + 80, MotionEvent.ACTION_UP, x, y);
		settle(screen);
	}

	/** A quick swipe from right to left across the middle of the screen (the next page). */
	public static void swipeLeft(Activity screen) {
		View decor = layOut(screen);
		// The finger crosses 60% of the width in 120 ms; on a 1080 px screen it goes from 864 to
		// 216.
		float y = decor.getHeight() / 2f, from = decor.getWidth() * 0.8f, to = decor.getWidth() * 0.2f;
		long t = SystemClock.uptimeMillis();
		touch(screen, t, t, MotionEvent.ACTION_DOWN, from, y);
		for (int i = 1; i <= 5; i++) {
			// Five moves 20 ms apart, each a fifth of the way; the fifth lands on `to`.
			touch(screen, t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y);
		}
		touch(screen, t, t + 120, MotionEvent.ACTION_UP, to, y);
		settle(screen);
	}

	/** A slow drag upwards over the view, from near its bottom to near its top (scrolls a list on). */
	public static void dragUp(Activity screen, View view) {
		layOut(screen);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, from = at[1] + view.getHeight() * 0.9f, to = at[1] + view.getHeight() * 0.1f;
		long t = SystemClock.uptimeMillis();
		touch(screen, t, t, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 20; i++) {
			touch(screen, t, t + 50 * i, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20);
		}
		// A last move held still for 500 ms before lifting brings the release speed to about zero,
		// so the list stops where it was dragged instead of flinging.
		touch(screen, t, t + 1500, MotionEvent.ACTION_MOVE, x, to);
		touch(screen, t, t + 1550, MotionEvent.ACTION_UP, x, to);
		settle(screen);
	}

	/**
	 * Every event of one gesture shares the down time. The event is recycled right after dispatch,
	 * so nothing may keep it.
	 */
	private static void touch(Activity screen, long down, long at, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		screen.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Lets the screen's posted work and animations run for a while, drawing a frame every 16 ms as
	 * the display would (scrolling views move on when they are drawn).
	 */
	public static void settle(Activity screen) {
		// Drawing needs a canvas, but the pixels are never read, so 1×1 is enough.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 40 frames of 16 ms advance the main looper by 640 ms per call.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			View decor = screen.getWindow().getDecorView();
			// Only a live screen is drawn. If a view asked for layout since the last frame, it is
			// laid out again first.
			if (!screen.isFinishing()) {
				(decor.isLayoutRequested() ? layOut(screen) : decor).draw(frame);
			}
		}
	}
}
