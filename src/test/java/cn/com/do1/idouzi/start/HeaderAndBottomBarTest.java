/*
 * Checks the home screen's header label and its four-button bottom bar in two states. Logged out,
 * the label reads login/register and opens LoginActivity. Logged in through logIn, it reads member
 * centre and opens UserCenterActivity. Both tests then tap each bar button in turn through
 * tapAndSeeWhatOpens, which taps a view and returns the class name of the activity it started.
 */
package cn.com.do1.idouzi.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.amusement.AmusementActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.setting.SettingActivity;
import cn.com.do1.idouzi.activity.user.PartyRemindActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;

/** The header label and the bottom bar, for a logged-out and a logged-in member. */
public class HeaderAndBottomBarTest extends AppTestBase {

	private String tapAndSeeWhatOpens(Activity screen, int id) {
		Hands.tap(screen, screen.findViewById(id));
		// getNextStartedActivity removes the intent it returns, so each tap in a row sees only the
		// activity it started itself; if nothing was started it returns null and this line throws.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private void bottomBarOpensTheFourTabs(Activity screen) {
		assertEquals(HomeActivity.class.getName(), tapAndSeeWhatOpens(screen, R.id.con_1));
		assertEquals(AmusementActivity.class.getName(), tapAndSeeWhatOpens(screen, R.id.con_2));
		assertEquals(PartyRemindActivity.class.getName(), tapAndSeeWhatOpens(screen, R.id.con_3));
		assertEquals(SettingActivity.class.getName(), tapAndSeeWhatOpens(screen, R.id.con_4));
	}

	@Test
	public void loggedOutTheLabelOffersLoginAndTheBarOpensTheTabs() {
		HomeActivity home = open(HomeActivity.class);
		assertEquals("登录/注册", text(home, R.id.logOrRe));
		assertEquals(LoginActivity.class.getName(), tapAndSeeWhatOpens(home, R.id.logOrRe));
		// the current tab is marked
		assertEquals(R.drawable.icon_1_n, shadowOf(home.findViewById(R.id.con_1).getBackground()).getCreatedFromResId());
		bottomBarOpensTheFourTabs(home);
	}

	@Test
	public void loggedInTheLabelOpensTheMemberCentreAndTheBarOpensTheTabs() {
		logIn("13800138000", "123456");
		HomeActivity home = open(HomeActivity.class);
		assertEquals("会员中心", text(home, R.id.logOrRe));
		assertEquals(UserCenterActivity.class.getName(), tapAndSeeWhatOpens(home, R.id.logOrRe));
		waitUntil(() -> "4".equals(text(home, R.id.txHomeFirstCount))); // the member's home request
		bottomBarOpensTheFourTabs(home);
	}
}
