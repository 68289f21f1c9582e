/*
 * Robolectric test that the application object is Constants, that it reports the server URL
 * asserted here and a location utility, and that StartActivity, once set up, contains the
 * startLaout view.
 */
package cn.com.do1.idouzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.do1.idouzi.activity.StartActivity;
import cn.com.do1.idouzi.common.Constants;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationReadsItsSettingsAndStartShowsItsLayout() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Constants);
		assertEquals("http://127.0.0.1:18080/", Constants.getServerUrl());
		assertNotNull(Constants.getLocationUtil());
		// setup() runs create, start and resume, so the layout is inflated before the view is
		// looked up.
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNotNull(start.findViewById(R.id.startLaout));
	}
}
