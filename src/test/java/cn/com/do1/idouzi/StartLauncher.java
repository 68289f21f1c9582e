/*
 * Walks the app from its launcher activity the way a person would. It starts a StubServer on its
 * fixed port, resolves the launcher activity, and then builds each screen in turn from the intent
 * the previous screen started. show prints each screen's visible texts and draws it to a numbered
 * PNG. actAsUser taps or swipes where a screen waits for input. waitFor runs the main looper until
 * the next started intent appears or 20 seconds pass. The walk stops at HomeActivity once its list
 * has rows, or earlier if no screen is started in time.
 */
package cn.com.do1.idouzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.com.do1.idouzi.activity.AnotherStart;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.scoll.MyScrollLayout;
import cn.com.do1.idouzi.activity.scoll.SwitchViewDemoActivity;
import cn.com.do1.idouzi.start.Hands;
import cn.com.do1.idouzi.util.CommonListView;
import stub.server.StubServer;

/** The start command (README "Start"): the host's part, no more. Not in the test run (no Test suffix). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {
	private final File dir = new File("target/screens");
	/**
	 * Counts the pictures drawn, so the file names sort in the order they were taken.
	 */
	private int shots;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(StubServer.PORT);
		try {
			dir.mkdirs();
			// Limiting the intent to this app's package makes resolveActivity find the app's own
			// launcher entry; the explicit class name set next lets the loop load that class by
			// name.
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			Intent next = launch;
			while (next != null) {
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
				Activity screen = controller.get();
				Hands.settle(screen);
				if (screen instanceof HomeActivity) {
					ListView list = ((CommonListView) screen.findViewById(R.id.listview)).getListView();
					// The count must exceed the footer views, so a list that shows only its footer
					// does not count as loaded.
					waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
					Thread.sleep(500); // the row pictures load in the background
					Hands.settle(screen);
					show(screen, "");
					break;
				}
				show(screen, "");
				actAsUser(screen);
				// A one-element array lets the lambda hand the started intent out, since a lambda
				// can only read effectively final locals.
				Intent[] started = new Intent[1];
				// If nothing is started within the wait, next becomes null and the loop ends.
				next = waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null) ? started[0] : null;
				// The screen being left is paused and stopped like a covered activity, and
				// destroyed only if it finished itself.
				controller.pause().stop();
				if (screen.isFinishing()) {
					controller.destroy();
				}
			}
		} finally {
			server.stop();
		}
	}

	/** Where a screen waits for a tap, taps as a person would. */
	private void actAsUser(Activity screen) {
		if (screen instanceof SwitchViewDemoActivity) {
			MyScrollLayout pages = screen.findViewById(R.id.ScrollLayout);
			// Swipes until the last page is current and labels each picture with a 1-based page
			// number; with three pages, two swipes draw "page 2" and "page 3".
			while (pages.getCurScreen() < pages.getChildCount() - 1) {
				Hands.swipeLeft(screen);
				show(screen, "page " + (pages.getCurScreen() + 1));
			}
			Hands.tap(screen, screen.findViewById(R.id.start));
		} else if (screen instanceof AnotherStart) {
			Hands.tap(screen, screen.findViewById(R.id.start_img));
			show(screen, "after the tap");
		}
	}

	/** Lets real time pass (the java.util.Timers) and the main looper run until the condition holds. */
	private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The 50 ms sleep between tries gives timer threads real time to run; after 20 seconds the
		// loop gives up and returns false.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	/** Prints the screen's visible texts and draws it into target/screens/NN-Screen.png. */
	private void show(Activity screen, String state) {
		String name = screen.getClass().getSimpleName();
		View decor = Hands.layOut(screen);
		System.out.println("==== " + name + (state.isEmpty() ? "" : " (" + state + ")"));
		System.out.print(AppTestBase.visibleTexts(decor));
		// The bitmap takes the decor view's laid-out size, so layOut must run before it.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// For example, the third picture, of AnotherStart in the state "after the tap", becomes
		// 03-AnotherStart-after-the-tap.png; each run of other characters turns into a single
		// hyphen.
		File png = new File(dir, String.format("%02d-%s%s.png", ++shots, name,
				state.isEmpty() ? "" : "-" + state.replaceAll("[^A-Za-z0-9]+", "-")));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// A picture that cannot be written stops the run rather than being skipped.
			throw new IllegalStateException(e);
		}
		System.out.println("---- drawn: " + png.getPath());
	}
}
