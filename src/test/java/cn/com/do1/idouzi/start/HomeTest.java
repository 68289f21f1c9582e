/*
 * Exercises the home screen against the seeded server data. It covers the board headers with their
 * counts and top tags, and a share list loaded ten rows at a time and extended by dragging. A row
 * tap must open UserRequestActivity with that row's id and name, the two board buttons must open
 * their boards, and Back must raise a quit dialog. openHome waits until the list holds at least
 * one share row before any test looks at it, and rows counts adapter items minus the list footer.
 */
package cn.com.do1.idouzi.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.home.HelpMoreActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.activity.share.ShareActivity;
import cn.com.do1.idouzi.util.CommonListView;

/** The home screen's board headers, its paged share list, a row's detail, the boards, Back. */
public class HomeTest extends AppTestBase {

	private HomeActivity openHome() {
		HomeActivity home = open(HomeActivity.class);
		waitUntil(() -> rows(home) > 0);
		return home;
	}

	private static ListView list(HomeActivity home) {
		return ((CommonListView) home.findViewById(R.id.listview)).getListView();
	}

	/** The share rows in the list (without its footer). */
	private static int rows(HomeActivity home) {
		ListAdapter a = list(home).getAdapter();
		// The adapter is null until the first page arrives, which counts as 0. The footer is
		// subtracted because a ListView with footers counts them as adapter items: 10 shares and
		// one footer give an adapter count of 11, and this returns 10.
		return a == null ? 0 : a.getCount() - list(home).getFooterViewsCount();
	}

	@Test
	public void headersShowTheBoardsFromTheServer() {
		HomeActivity home = openHome();
		// seed: 4 help requests, 12 shares; their most used tags
		assertEquals("求助", text(home, R.id.homeDiscount));
		assertEquals("4", text(home, R.id.txHomeFirstCount));
		assertEquals("美食 火锅 亲子", text(home, R.id.textTop));
		assertEquals("共享", text(home, R.id.homeShare));
		assertEquals("12", text(home, R.id.txHomeSecondCount));
		assertEquals("咖啡 电影 甜品", text(home, R.id.textButtom));
	}

	@Test
	public void shareListIsPagedByScrollingAndARowOpensItsDetail() {
		HomeActivity home = openHome();
		assertEquals("the first page", 10, rows(home));
		String first = visibleTexts(list(home));
		assertTrue(first, first.contains("咖啡豆买两袋送一袋"));
		assertTrue(first, first.contains("小豆"));

		// Each drag scrolls the list on so it can ask for page 2; the loop stops once all 12 rows
		// are in, or after 10 drags.
		for (int i = 0; i < 10 && rows(home) < 12; i++) {
			Hands.dragUp(home, list(home));
			waitUntil(() -> true);
		}
		waitUntil(() -> rows(home) == 12);
		@SuppressWarnings("unchecked")
		Map<String, Object> last = (Map<String, Object>) list(home).getAdapter().getItem(11);
		assertEquals("the oldest share comes on page 2", "福田那家火锅店周三半价，两个人吃了不到一百块", last.get("share_content"));

		// a person taps a visible row
		ListView lv = list(home);
		// ListView children are only the visible rows, so child 1 is the row at the first visible
		// position plus 1, however far the list has scrolled.
		TextView content = lv.getChildAt(1).findViewById(R.id.helpContent);
		int position = lv.getFirstVisiblePosition() + 1;
		@SuppressWarnings("unchecked")
		Map<String, Object> row = (Map<String, Object>) lv.getAdapter().getItem(position);
		assertEquals(row.get("share_content"), content.getText().toString());
		Hands.tap(home, lv.getChildAt(1));
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertNotNull("a tap on a row opens its detail", detail);
		assertEquals(UserRequestActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row.get("id"), detail.getStringExtra("id"));
		assertEquals("sharedetail", detail.getStringExtra("flag"));
		assertEquals(row.get("user_name"), detail.getStringExtra("name"));
	}

	@Test
	public void theBoardsOpenTheHelpBoardAndTheShareBoard() {
		HomeActivity home = openHome();
		Hands.tap(home, home.findViewById(R.id.discount));
		assertEquals(HelpMoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		Hands.tap(home, home.findViewById(R.id.sharing));
		assertEquals(ShareActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backAsksToQuit() {
		HomeActivity home = openHome();
		// Back is sent as a down event and then an up event, as a real key press produces.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("Back asks first", dialog);
		assertTrue(dialog.isShowing());
		assertEquals("是否退出应用程序?", shadowOf(dialog).getMessage().toString());
		assertTrue("the app stays", !home.isFinishing());
		// "否" keeps the app (never "是": it ends the JVM)
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> true);
		assertTrue(!dialog.isShowing());
	}
}
