/*
 * Drives the account screens against the per-test StubServer from AppTestBase. The tests cover
 * login and its local checks, registration by SMS code, the quick registration dialog, and the
 * prompt shown when logged out. They also cover the user centre's signature, avatar and points,
 * exchanging goods, the gift and point record lists, and deleting collected items. Tests fill
 * fields with the type helpers and click with tap. They wait on toasts or list loads with
 * waitToast and rows. They read the server's side through outbox and lastCode, and call it
 * directly through ask to seed an exchange or a favourite. Expected names and numbers come from
 * the server's seed data.
 */
package cn.com.do1.idouzi.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.activity.meeting.MyCollectionActivity;
import cn.com.do1.idouzi.activity.meeting.MyDuiHuanLiPinActivity;
import cn.com.do1.idouzi.activity.user.DynamicIntegralActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.activity.user.ScoreListActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;

/** Login, registration, the user centre, points, gifts and the collection. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the text directly, without key events; the cast fails if the id is not an EditText.
	 */
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Same as the activity version, but looks the id up in a dialog's content, such as the quick
	 * registration or exchange dialog.
	 */
	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/**
	 * Runs the main looper after the click, so work the click posted has run before the test
	 * checks results.
	 */
	private void tap(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Waits instead of asserting at once, because these toasts follow a background request; only
	 * the latest toast is compared.
	 */
	private void waitToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows of a screen's list once it has loaded n of them (the list view laid out as on a phone). */
	private ListView rows(Activity a, int n) {
		// The view is cast to PaginationListView, whose inner ListView holds the rows.
		ListView list = ((PaginationListView) a.findViewById(R.id.listview)).getListView();
		// The adapter count includes footer views, so n is compared after adding them; with one
		// footer, four goods need a count of 5. A child count above zero means rows are laid out,
		// so getChildAt returns rows.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + list.getFooterViewsCount()
				&& list.getChildCount() > 0);
		return list;
	}

	/** A server request made the way another screen would, to set up the stand-in's data. */
	private String ask(String query) throws Exception {
		// Reads the whole reply as UTF-8; the query is sent as given, so its values must already
		// be URL-encoded, as they are in EXCHANGE.
		try (InputStream in = new URL(server.url() + "index.php?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void loginRefusesShortPasswordThenLogsInAndRemembersTheAccount() {
		// Set before the login, so the later assertFalse shows that logging in keeps this value
		// rather than resetting it.
		app.saveYinDao(false); // the guide was seen at the first start
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.userName, "13800138000");
		// Five characters are refused on the phone before any request, as the toast and the still
		// logged-out state show.
		type(login, R.id.password, "12345");
		tap(login, R.id.login);
		assertEquals("密码不能小于6位，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin());

		type(login, R.id.password, "123456");
		tap(login, R.id.login);
		// The screen finishes once the server accepts, so isFinishing marks the end of the
		// background login.
		waitUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800138000", app.getMobile());
		// The name comes from the server's reply, not from anything typed.
		assertEquals("小豆", app.getName());
		// kept for the next start: the automatic login reads these, the guide stays seen
		assertEquals("13800138000", app.getMobileFromPreferences());
		assertEquals("123456", app.getPassWordFromPreferences());
		assertFalse(app.getYinDao());
		// A fresh login screen is prefilled with the remembered mobile.
		assertEquals("13800138000", text(open(LoginActivity.class), R.id.userName));
	}

	@Test
	public void smsCodeAndRegistrationLandOnHomeLoggedIn() {
		LoginActivity login = open(LoginActivity.class);
		// Seven digits fail the mobile check, and the empty outbox shows that no SMS was sent.
		type(login, R.id.phone, "1370013");
		tap(login, R.id.codeSubmit);
		assertEquals("手机号码输入有误，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.outbox().isEmpty());

		type(login, R.id.phone, "13700137000");
		tap(login, R.id.codeSubmit);
		waitToast("验证码已发送到13700137000");
		// lastCode reads the code the server sent to that number, as a person would read it off
		// the SMS.
		type(login, R.id.codeText, server.lastCode("13700137000"));
		type(login, R.id.userNamep, "豆芽");
		type(login, R.id.pwd, "abc123");
		type(login, R.id.rePwd, "abc123");
		tap(login, R.id.regeSubmit);
		waitUntil(login::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// Registration goes straight to the home screen and logs the new member in with the typed
		// password and name.
		assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13700137000", app.getMobile());
		assertEquals("abc123", app.getPassword());
		assertEquals("豆芽", app.getName());
	}

	@Test
	public void quickRegistrationGivesThePasswordAndTheHeaderTurnsToMemberCentre() {
		// Saving a reminder when logged out offers the quick registration.
		RemindSettingActivity screen = open(RemindSettingActivity.class);
		// The header is checked here and again at the end to see it follow the login state.
		assertEquals("登录/注册", text(screen, R.id.logOrRe));
		tap(screen, R.id.save);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.send_mobile, "13600136000");
		type(d, R.id.send_mode, "123456");
		tap(d, R.id.send_bt);
		// A code typed before any was requested is refused, and the dialog stays open.
		assertEquals("注册失败，请重新注册", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		tap(d, R.id.send_mode_bt);
		waitToast("验证码已发送到13600136000");
		type(d, R.id.send_mode, server.lastCode("13600136000"));
		tap(d, R.id.send_bt);
		// The dialog closes as soon as the code is accepted, but the login completes in the
		// background, hence the wait that follows.
		assertFalse(d.isShowing());
		waitUntil(app::isLogin);
		assertEquals("注册成功，密码已发送到您的手机", ShadowToast.getTextOfLatestToast());
		assertEquals("13600136000", app.getMobile());
		// The server made up the password and sent it by SMS; the app must hold the same password
		// and keep it in preferences.
		assertTrue(server.outbox().contains("13600136000: 您的登录密码是" + app.getPassword()));
		assertEquals(app.getPassword(), app.getPassWordFromPreferences());
		assertEquals("会员中心", text(screen, R.id.logOrRe));
	}

	@Test
	public void memberActionWhenLoggedOutAsksToLogInAndReturnsLoggedIn() {
		// The controller is kept so the centre can be paused and resumed after the login returns.
		ActivityController<UserCenterActivity> c = Robolectric.buildActivity(UserCenterActivity.class).setup();
		UserCenterActivity center = c.get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("您尚未登录，是否要进行登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The prompt starts the login for a result, so the centre can act when the login comes
		// back.
		Intent pick = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), pick.getComponent().getClassName());

		// The login screen is built from the exact intent the centre sent, as the system would
		// build it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, pick).setup().get();
		type(login, R.id.userName, "13900139000");
		tap(login, R.id.login);
		assertEquals("密码不能为空，请确认密码是否输入！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.password, "654321");
		tap(login, R.id.login);
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

		// Pausing and resuming brings the centre back to the front the way a finished login would,
		// so it reloads the member, whose server name is 阿杰.
		c.pause().resume();
		waitUntil(() -> "阿杰".equals(text(center, R.id.ucUserName)));
	}

	@Test
	public void userCentreShowsTheMemberAndTakesANewSignatureAndAvatar() throws Exception {
		// A wrong password for a known mobile gets the server's 请先登录 reply when the centre loads.
		logIn("13800138000", "654321");
		open(UserCenterActivity.class);
		waitUntil(() -> ShadowToast.showedToast("请先登录"));
		logIn("13800138000", "123456");
		UserCenterActivity center = open(UserCenterActivity.class);
		waitUntil(() -> "小豆".equals(text(center, R.id.ucUserName)));
		// mainThreadNetwork is filled by AppTestBase's proxy selector and must stay empty: a
		// connection from the main thread would crash on a device.
		assertEquals("[]", mainThreadNetwork.toString()); // the avatar loads in the background
		assertEquals("爱吃爱玩", text(center, R.id.ucUserInfo));
		assertEquals("40", text(center, R.id.ucUserCount));
		// userIconPoint shows the member's collection count; it becomes 3 after the extra
		// favourite in the collection test.
		assertEquals("2", text(center, R.id.userIconPoint));

		tap(center, R.id.ucUserInfo);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("修改签名", ((android.widget.TextView) d.findViewById(R.id.dicount_dialog_title)).getText().toString());
		type(d, R.id.discount_dialog_content, "周末去爬山");
		tap(d, R.id.discount_send);
		waitToast("个性签名已修改");
		assertEquals("周末去爬山", text(center, R.id.ucUserInfo));

		// a gallery that answers with no picture is refused, then a picture is uploaded
		tap(center, R.id.ucUserAvatar);
		// Item 0 of the avatar menu starts a picker with ACTION_GET_CONTENT for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A null result intent carries no picture, so the centre refuses it with a toast.
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, null);
		assertEquals("头像图片不能为空", ShadowToast.getTextOfLatestToast());

		// A real 40x40 PNG file is written so the centre has a decodable picture to upload from a
		// file URI.
		File png = File.createTempFile("avatar", ".png");
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		tap(center, R.id.ucUserAvatar);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		gallery = shadowOf(center).getNextStartedActivityForResult().intent;
		shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The upload earns 10 points: 40 becomes 50, and the +10 label shows the gain.
		waitUntil(() -> "50".equals(text(center, R.id.ucUserCount)));
		assertEquals("+10", text(center, R.id.scoreId));
		assertEquals("周末去爬山", text(center, R.id.ucUserInfo)); // read back from the server
		// ask fetches the member's record directly; JSON may escape slashes as \/, so they are
		// unescaped before looking for the uploaded image path.
		assertTrue(ask("act=u&i_type=2&email=13800138000&pwd=123456").replace("\\/", "/").contains("/img/u"));
	}

	@Test
	public void exchangeGoodsRefusesABadPostcodeThenSpendsThePoints() throws Exception {
		logIn("15800158000", "888888");
		UserCenterActivity center = open(UserCenterActivity.class);
		tap(center, R.id.ucUserBt);
		ScoreListActivity goods = follow(center, ScoreListActivity.class);
		ListView list = rows(goods, 4);
		assertTrue(visibleTexts(list).contains("精美马克杯\n"));
		// performItemClick is given the laid-out child for position 0, which is why rows waits for
		// children.
		list.performItemClick(list.getChildAt(0), 0, 0); // 精美马克杯, 100 points
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.consignee, "晴天");
		type(d, R.id.adress, "深圳市南山区科技园南路8号");
		type(d, R.id.code, "51805");
		type(d, R.id.mobliePhone, "15800158000");
		tap(d, R.id.dialogImg);
		// Five digits fail the postcode check before any request, so the dialog stays open.
		assertEquals("邮编号码输入格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		type(d, R.id.code, "518057");
		tap(d, R.id.dialogImg);
		// Six digits pass, the server takes 100 points, and the toast reports the deduction.
		waitToast("兑换成功，扣除100积分");
		assertFalse(d.isShowing());

		// the server refuses what the points no longer cover, and says so
		list.performItemClick(list.getChildAt(3), 3, 3); // 移动电源, 500 points; 220 are left
		Dialog d2 = ShadowDialog.getLatestDialog();
		type(d2, R.id.consignee, "晴天");
		type(d2, R.id.adress, "深圳市南山区科技园南路8号");
		type(d2, R.id.code, "518057");
		type(d2, R.id.mobliePhone, "15800158000");
		tap(d2, R.id.dialogImg);
		// The shortfall, 500 - 220 = 280, comes in the server's message; the dialog closes even on
		// this refusal.
		waitToast("积分不足，还差280积分");
		assertFalse(d2.isShowing());
	}

	/**
	 * An exchange request for goods 2 with its address and consignee already URL-encoded, sent
	 * through ask to give the member one exchange before any screen opens.
	 */
	private static final String EXCHANGE = "act=scorechange&email=15800158000&pwd=888888&goods_id=2&phone=15800158000"
			+ "&address=%E6%B7%B1%E5%9C%B3&postcode=518057&consignee=%E6%99%B4%E5%A4%A9";

	@Test
	public void myGiftsShowsTheSummaryAndTheExchange() throws Exception {
		ask(EXCHANGE); // 电影兑换券 for 200 points
		logIn("15800158000", "888888");
		UserCenterActivity center = open(UserCenterActivity.class);
		tap(center, R.id.ucIcon7);
		MyDuiHuanLiPinActivity gifts = follow(center, MyDuiHuanLiPinActivity.class);
		ListView list = rows(gifts, 1);
		assertEquals("VIP会员", text(gifts, R.id.userGroupl));
		assertEquals("高手", text(gifts, R.id.userLevel));
		// The summary adds up: a total of 520 is 400 used plus 120 unused.
		assertEquals("520", text(gifts, R.id.countIntegral));
		assertEquals("400", text(gifts, R.id.useIntegral));
		assertEquals("120", text(gifts, R.id.unuseIntegral));
		assertEquals("电影兑换券", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.lipinName)).getText().toString());
		assertEquals("200", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.lipinCount)).getText().toString());
	}

	@Test
	public void scoreRecordsShowTheSummaryAndWhatEachPointCameFrom() throws Exception {
		ask(EXCHANGE);
		logIn("15800158000", "888888");
		UserCenterActivity center = open(UserCenterActivity.class);
		tap(center, R.id.ucIcon5);
		DynamicIntegralActivity records = follow(center, DynamicIntegralActivity.class);
		ListView list = rows(records, 1);
		// The summary loads separately from the rows, so it is waited for on its own.
		waitUntil(() -> "120".equals(text(records, R.id.unuseIntegral)));
		assertEquals("400", text(records, R.id.useIntegral));
		String row = visibleTexts(list.getChildAt(0));
		// The row text starts with the exchange's title and ends with the points spent as a
		// negative number.
		assertTrue(row, row.startsWith("兑换：电影兑换券\n") && row.endsWith("-200\n"));
	}

	@Test
	public void collectAShareThenTickItInMyCollectionAndDeleteIt() throws Exception {
		// Favouriting topic 5 through the server raises the member's count to 3, which the
		// centre's badge must then show.
		assertTrue(ask("act=sendfav&i_type=2&r_type=1&email=13800138000&pwd=123456&topic_id=5").contains("\"count\":\"3\""));
		logIn("13800138000", "123456");
		UserCenterActivity center = open(UserCenterActivity.class);
		waitUntil(() -> "3".equals(text(center, R.id.userIconPoint)));
		tap(center, R.id.ucIcon4);
		MyCollectionActivity mine = follow(center, MyCollectionActivity.class);
		ListView list = rows(mine, 3);
		assertTrue(visibleTexts(list.getChildAt(0)).contains("甜品店满50减15"));

		tap(mine, R.id.edit);
		// colletionTrue confirms the delete in the dialog that the edit button opens; with nothing
		// ticked, the delete is refused.
		tap(ShadowDialog.getLatestDialog(), R.id.colletionTrue);
		assertEquals("请确实是否选择了要删除的选项", ShadowToast.getTextOfLatestToast());

		list.getChildAt(1).findViewById(R.id.box).performClick(); // ticked by mistake, then unticked
		list.getChildAt(1).findViewById(R.id.box).performClick();
		list.getChildAt(0).findViewById(R.id.box).performClick();
		app.setPassword("654321"); // a refused delete keeps the selection for the next try
		tap(mine, R.id.edit);
		tap(ShadowDialog.getLatestDialog(), R.id.colletionTrue);
		// With the wrong password the server refuses the delete; the tick survives, so the retry
		// below deletes the row without ticking it again.
		waitToast("请先登录");
		app.setPassword("123456");
		tap(mine, R.id.edit);
		tap(ShadowDialog.getLatestDialog(), R.id.colletionTrue);
		waitToast("已删除1条收藏");
		// After the delete the list reloads with two rows.
		ListView after = rows(mine, 2);
		// A row is built with no convert view and ticked, then handed back as the convert view for
		// position 1, checking that the adapter clears the box when it reuses a row.
		View row = after.getAdapter().getView(0, null, after);
		row.findViewById(R.id.box).performClick(); // ticked, then the row is reused for the next one
		assertFalse(((CheckBox) after.getAdapter().getView(1, row, after).findViewById(R.id.box)).isChecked());
		assertFalse(visibleTexts(after).contains("甜品店满50减15"));
		assertTrue(visibleTexts(after).contains("南山新开的咖啡馆"));
		after.getChildAt(1).findViewById(R.id.box).performClick(); // ticked, then the screen is left
		// A new screen opened after the tick starts with nothing selected, so its delete is
		// refused.
		MyCollectionActivity again = open(MyCollectionActivity.class);
		tap(again, R.id.edit);
		tap(ShadowDialog.getLatestDialog(), R.id.colletionTrue);
		assertEquals("请确实是否选择了要删除的选项", ShadowToast.getTextOfLatestToast());

		// A tap on the row body, not on its box, opens the detail screen for the collected item,
		// here id 2.
		after.getChildAt(0).findViewById(R.id.collection_linear).performClick();
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserRequestActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
	}
}
