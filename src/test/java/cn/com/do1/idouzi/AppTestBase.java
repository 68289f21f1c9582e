package cn.com.do1.idouzi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.idouzi.common.Constants;
import stub.server.StubServer;

/** Each test gets a fresh server stand-in (seed state, free port) that the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	protected Constants app;
	/** Each address the app connected to on the main thread, which the platform refuses with a crash. */
	protected static final List<String> mainThreadNetwork = new CopyOnWriteArrayList<>();

	static {
		// Installed once when the class loads. It does not change the route, and records
		// connections made on the main looper thread so tests can assert there were none.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper() != null && Looper.getMainLooper().isCurrentThread()) {
					mainThreadNetwork.add(uri.toString());
				}
				// Always direct, so requests to the local stub server never go through a proxy.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@Before
	public void startServer() {
		// The list is static and shared, so it is emptied before each test.
		mainThreadNetwork.clear();
		// Port 0 lets the system choose a free port, so tests never collide on one.
		server = StubServer.start(0);
		Constants.serverUrl = server.url();
		// Cleared so nothing cached from an earlier test's server carries over.
		HttpAbstract.clearCache();
		app = (Constants) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, letting background requests answer, until the condition holds. */
	protected void waitUntil(BooleanSupplier condition) {
		// About 15 seconds of wall time. The 20 ms sleeps give background requests time to answer
		// between looper runs.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Logs in as the member the way the app keeps a login. */
	protected void logIn(String mobile, String password) {
		// Only sets the fields. No request is made, so a wrong password shows only when a screen
		// uses it.
		app.setMobile(mobile);
		app.setPassword(password);
		app.setName(mobile);
	}

	protected <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Opens the screen that the activity asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		// Only the class name is compared. The intent with its extras is what the new screen
		// receives.
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + " instead of " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	protected void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a person sees in the view tree, one per line. */
	public static String visibleTexts(View view) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty texts add no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
