/*
 * Exercises the settings screens against the test server: clearing the picture cache, switching
 * account, the quit prompts, the update check with its download through UpdateService, and the
 * help and about pages. noDownload puts the shared Constants.downloadStatus back to 0 after every
 * test, since tests set it or run the download that changes it. title() gives the newest
 * AlertDialog's title, or an empty string before any exists, so waitUntil can poll it.
 */
package cn.com.do1.idouzi.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.LoginActivity;
import cn.com.do1.idouzi.activity.setting.AboutUpdateActivity;
import cn.com.do1.idouzi.activity.setting.AboutUseHelpAcitivity;
import cn.com.do1.idouzi.activity.setting.SettingActivity;
import cn.com.do1.idouzi.activity.setting.util.AutoUpdateUtil;
import cn.com.do1.idouzi.activity.setting.util.UpdateService;
import cn.com.do1.idouzi.activity.user.AboutHelpActivity;
import cn.com.do1.idouzi.common.Constants;
import stub.server.StubServer;

public class SettingTest extends AppTestBase {

	@After
	public void noDownload() {
		Constants.downloadStatus = 0;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idles the main looper so the click's posted work runs before the next assert.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Clearing the picture cache says so for an emptied folder and for a missing one. */
	@Test
	public void clearPictureCacheReportsByResult() throws Exception {
		SettingActivity set = open(SettingActivity.class);
		File dir = new File(Constants.imgPath);
		dir.mkdirs();
		Files.write(new File(dir, "a.png").toPath(), new byte[] { 1 });
		// One plain file and one thumbnail-named file; both must be removed.
		Files.write(new File(dir, "b_91x91.png").toPath(), new byte[] { 2 });
		tap(set, R.id.toClear);
		assertEquals("清理完毕", toast());
		assertEquals(0, dir.list().length);
		// With the folder itself removed, the next clear fails and says so.
		dir.delete();
		tap(set, R.id.toClear);
		assertEquals("出错啦，请重新清理", toast());
	}

	/** Switching account logs out and opens the login screen. */
	@Test
	public void switchAccountLogsOutAndOpensLogin() {
		logIn("13800138000", "123456");
		app.saveMobile("13800138000");
		SettingActivity set = open(SettingActivity.class);
		// When logged in, the label reads 会员中心.
		assertEquals("会员中心", text(set, R.id.logOrRe));
		tap(set, R.id.toAnother);
		assertFalse(app.isLogin());
		// Switching also clears the saved mobile to an empty string.
		assertEquals("", app.getMobileFromPreferences());
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	/** Quit asks first, and warns while an update downloads; "否" keeps the app. */
	@Test
	public void quitAsksAndWarnsWhileDownloading() {
		SettingActivity set = open(SettingActivity.class);
		tap(set, R.id.offLogin);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出应用程序?", shadowOf(d).getMessage().toString());
		// The negative button keeps the app: the dialog closes and the screen stays open.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertFalse(set.isFinishing());

		// A value of 3 marks a download in progress, which turns the back-key prompt into the
		// cancel-update warning.
		Constants.downloadStatus = 3;
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载更新，退出程序将取消更新，是否退出？", shadowOf(d).getMessage().toString());
		assertEquals("程序退出确认", shadowOf(d).getTitle().toString());
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(set.isFinishing());
	}

	/** A newer version on the server is offered; "确定" downloads it from the server and opens it. */
	@Test
	public void updateCheckDownloadsAndOpensTheNewVersion() throws Exception {
		SettingActivity set = open(SettingActivity.class);
		tap(set, R.id.toSoftUp);
		AboutUpdateActivity about = follow(set, AboutUpdateActivity.class);
		// The installed version name here is 1.0, below the server's 1.1.
		assertEquals("软件版本：1.0", text(about, R.id.version_no));
		tap(about, R.id.web_view);
		assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

		tap(about, R.id.btn_update);
		// The check finishes after the tap returns, so the test polls for the offer titled with
		// the server's version.
		waitUntil(() -> "1.1版本更新".equals(title()));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("新增商家搜索"));
		press(offer, DialogInterface.BUTTON_POSITIVE);
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		String url = start.getStringExtra("url");
		// The download URL points at the test server, so its bytes can be fetched again below.
		assertTrue(url.startsWith(server.url()));

		// Starting the service sets downloadStatus to 3 at once and back to 0 once the file is
		// written. It then opens the apk with the package-archive type.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		assertEquals(3, Constants.downloadStatus);
		waitUntil(() -> Constants.downloadStatus == 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		File apk = new File(Constants.imgPath + Constants.fileName);
		assertEquals(apk.getAbsolutePath(), open.getData().getPath());
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// Fetching the same URL again gives the bytes to compare with the saved apk.
		try (InputStream in = new URL(url).openStream()) {
			in.transferTo(served);
		}
		assertArrayEquals(served.toByteArray(), Files.readAllBytes(apk.toPath()));
	}

	/** With no newer version the check says the app is up to date. */
	@Test
	public void updateCheckWithoutNewerVersionSaysLatest() {
		// This version equals the server's, so no offer appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
		AboutUpdateActivity about = open(AboutUpdateActivity.class);
		assertEquals("软件版本：1.1", text(about, R.id.version_no));
		tap(about, R.id.btn_update);
		waitUntil(() -> "已经是最新版本，无需更新".equals(toast()));
		assertFalse(title().endsWith("版本更新"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		// For 1.9 against 1.10, a text comparison would put 1.10 first, yet the assert expects the
		// offer, as a part-by-part numeric comparison gives.
		AutoUpdateUtil.update("1.10", about, server.url(), "");
		assertEquals("1.10版本更新", title());
	}

	/** With the server down the check fails and closes its dialog; with it back, a second tap asks again. */
	@Test
	public void updateCheckFailureClosesItsDialogAndLetsTheUserTryAgain() {
		AboutUpdateActivity about = open(AboutUpdateActivity.class);
		server.stop();
		tap(about, R.id.btn_update);
		// The progress dialog shown by the check must close once the request fails.
		Dialog wait = ShadowDialog.getLatestDialog();
		waitUntil(() -> !wait.isShowing());
		// Restarting on the same port keeps valid the URL the app already holds.
		server = StubServer.start(URI.create(server.url()).getPort());
		tap(about, R.id.btn_update);
		waitUntil(() -> "1.1版本更新".equals(title()));
	}

	/** The help and about pages open from the settings and describe the app. */
	@Test
	public void helpAndAboutPagesOpen() {
		SettingActivity set = open(SettingActivity.class);
		tap(set, R.id.toHelp);
		// The decor view's visible text covers the whole help page.
		String help = visibleTexts(follow(set, AboutUseHelpAcitivity.class).getWindow().getDecorView());
		assertTrue(help.contains("使用帮助") && help.contains("提醒："));
		tap(set, R.id.toAbout);
		String about = visibleTexts(follow(set, AboutHelpActivity.class).getWindow().getDecorView());
		assertTrue(about.contains("分享优惠") && about.contains("版本：1.0"));
	}
}
