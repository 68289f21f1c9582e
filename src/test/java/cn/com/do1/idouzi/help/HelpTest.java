/*
 * Drives the help-request screens end to end under Robolectric against the server that
 * `server.url()` points at: the board of requests, a request's detail with its paged replies, the
 * text and picture reply screens reached through the reply-kind dialog, and a member's own
 * requests. Each test opens a screen, waits on the main looper until its list or fields fill, then
 * follows the intent that screen started to reach the next one. The helpers find the ListView
 * inside the screen's listview container, build rows through its adapter and flatten their visible
 * texts, so whole rows compare as one string. Logging in changes what the detail offers, and the
 * picture test also fetches the stored image back over HTTP.
 */
package cn.com.do1.idouzi.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.home.DiscountImageAcitivity;
import cn.com.do1.idouzi.activity.home.DiscountReplyActivity;
import cn.com.do1.idouzi.activity.home.HelpMoreActivity;
import cn.com.do1.idouzi.activity.home.HomeActivity;
import cn.com.do1.idouzi.activity.home.UserDiscountDetailActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.activity.meeting.MyHelpActivity;
import cn.com.do1.idouzi.common.Constants;

/** The help board, a request's detail with its replies, text and picture replies, my help requests. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest extends AppTestBase {

	@Test
	public void helpBoardListsTheHelpRequestsAndOpensOne() {
		HomeActivity home = open(HomeActivity.class);
		tap(home, R.id.discount);
		HelpMoreActivity board = follow(home, HelpMoreActivity.class);
		// Waits for exactly four rows, footers not counted, and joins their texts; each text ends
		// in a newline, so a row reads asker, text, time, the reply label and the reply count.
		String rows = waitForRows(board, 4);
		// newest first, each with its asker, text, time and reply count
		assertTrue(rows, rows.startsWith("阿杰\n哪里有适合加班后吃的宵夜？\n2024-03-13 23:10\n回应 \n0\n小豆\n有没有人知道哪里的火锅比较地道？"));
		assertTrue(rows, rows.contains("求推荐罗湖适合聚会的KTV，十个人左右\n2024-03-04 18:00\n回应 \n1"));

		// Position 1 is the second request on the board, the one from 小豆.
		tapRow(board, 1);
		UserDiscountDetailActivity detail = follow(board, UserDiscountDetailActivity.class);
		// The detail fills in after its request is answered, so the content field stays empty
		// until then.
		waitUntil(() -> text(detail, R.id.discountContent).length() > 0);
		assertEquals("求助详情", text(detail, R.id.titleTx));
		assertEquals("小豆", text(detail, R.id.discountDetailName));
		assertEquals("有没有人知道哪里的火锅比较地道？", text(detail, R.id.discountContent));
		assertEquals("2024-03-08 19:30", text(detail, R.id.discountTime));
		// A help request without a picture hides the detail image.
		assertEquals(View.GONE, detail.findViewById(R.id.userDiscountDetailImg).getVisibility());
		assertTrue(waitForRows(detail, 1).startsWith("试试福田那家老火锅，汤底很香\n2024-03-08 20:02"));
		// a picture reply carries the picture mark
		assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.userDiscountIcon).getVisibility());
	}

	@Test
	public void detailShowsRepliesAndOffersTheReplyKindsToMembersOnly() {
		// a share's detail pages its replies as well, its picture on the picture background
		UserDiscountDetailActivity share = detail("share", "2");
		// A share's reply row ends with the "使用" label rather than a reply count.
		assertEquals("昨天去了，拿铁很不错\n2024-03-11 09:00\n使用\n", waitForRows(share, 1));
		assertEquals(View.VISIBLE, share.findViewById(R.id.userDiscountDetailImg).getVisibility());

		// a request without replies says so
		UserDiscountDetailActivity help = detail("helpdetail", "6");
		// With no rows to wait on, the test searches every visible text in the window for the
		// empty-list message.
		waitUntil(() -> visibleTexts(help.getWindow().getDecorView()).contains("暂无相关内容"));

		// logged out, "request" asks for a login
		tap(help, R.id.tlRequest);
		assertEquals("您尚未登录，是否要进行登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// a reply row opens the reply's own detail as a help detail
		UserDiscountDetailActivity asked = detail("helpdetail", "4");
		waitForRows(asked, 1);
		// Tapping a reply row does not open the reply screens; it starts another detail for the
		// reply's own id.
		tapRow(asked, 0);
		Intent next = shadowOf(asked).getNextStartedActivity();
		assertEquals(UserRequestActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7", next.getStringExtra("id"));
		assertEquals("helpdetail", next.getStringExtra("flag"));

		// logged in, it offers text, camera and picture replies; the camera one opens the camera
		logIn("13800138000", "123456");
		// After login the reply row's request button is clicked, and waitUntil holds the test
		// until the icon_point badge reads 3 for this member.
		row(asked, 0).findViewById(R.id.discountDetailRequest).performClick(); // 晴天's reply, with this login
		waitUntil(() -> "3".equals(text(asked, R.id.icon_point)));
		tap(asked, R.id.tlRequest);
		Dialog kinds = ShadowDialog.getLatestDialog();
		assertEquals("文字回应\n拍照回应\n图片回应\n", visibleTexts(kinds.getWindow().getDecorView()));
		// discountSecond is the camera kind; picking it opens the picture screen and finishes the
		// detail.
		kinds.findViewById(R.id.discountSecond).performClick();
		DiscountImageAcitivity camera = follow(asked, DiscountImageAcitivity.class);
		assertTrue(asked.isFinishing());
		tap(camera, R.id.discountImg);
		// On the camera path the picture screen asks for an image capture, where the gallery path
		// in the next test asks for content.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
	}

	@Test
	public void textReplyIsRefusedEmptyThenSentAndListed() {
		logIn("13800138000", "123456");
		// discountFirst is the text kind of reply.
		DiscountReplyActivity reply = pick(detail("helpdetail", "6"), R.id.discountFirst, DiscountReplyActivity.class);
		tap(reply, R.id.replyBt);
		assertEquals("请输入回应信息", ShadowToast.getTextOfLatestToast());
		// An empty reply is stopped with a toast and starts no screen.
		assertNull(shadowOf(reply).getNextStartedActivity());

		((EditText) reply.findViewById(R.id.replyContent)).setText("海洋公园周末有亲子票");
		tap(reply, R.id.replyBt);
		// A text reply earns +2; afterScore waits for the float, which finishes the reply screen
		// and reopens the detail.
		UserDiscountDetailActivity again = afterScore(reply, "+2", UserDiscountDetailActivity.class);
		assertEquals("求助详情", text(again, R.id.titleTx));
		assertTrue(waitForRows(again, 1).startsWith("海洋公园周末有亲子票\n"));
		// The new reply carries no picture mark, unlike a picture reply.
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.userDiscountIcon).getVisibility());
	}

	@Test
	public void pictureReplyFromTheGalleryIsRefusedWithoutTextThenSentAndServedBack() throws Exception {
		logIn("13900139000", "654321");
		DiscountImageAcitivity reply = pick(detail("helpdetail", "6"), R.id.discountThird, DiscountImageAcitivity.class);
		// Picking the gallery kind leaves the static Constants.flag at 1, and tapping the image
		// then asks for content instead of a capture.
		assertEquals(1, Constants.flag);
		tap(reply, R.id.discountImg);
		Intent gallery = shadowOf(reply).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real 200x150 green PNG is written so that the native graphics mode has an actual image
		// to decode.
		File photo = File.createTempFile("photo", ".png");
		Bitmap green = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file back as if the gallery had returned it; the idle runs the main-thread
		// work the result sets off.
		shadowOf(reply).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idle();

		tap(reply, R.id.discountImgBt);
		// A picture without a description is refused.
		assertEquals("描述不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) reply.findViewById(R.id.discountImgCount)).setText("欢乐谷的亲子区很适合");
		tap(reply, R.id.discountImgBt);
		// A picture reply earns +4, twice the score of a text reply.
		UserDiscountDetailActivity again = afterScore(reply, "+4", UserDiscountDetailActivity.class);
		assertTrue(waitForRows(again, 1).startsWith("欢乐谷的亲子区很适合\n"));
		assertEquals(View.VISIBLE, row(again, 0).findViewById(R.id.userDiscountIcon).getVisibility());

		// the server keeps the picture and serves it back
		String detail = fetch(server.url() + "index.php?act=helpdetail&page=1&topic_id=6");
		// The leading greedy .* makes this take the last "img" value in the JSON; JSON's escaped
		// "\/" is then turned back into "/".
		String img = detail.replaceAll("(?s).*\"img\":\"([^\"]+)\".*", "$1").replace("\\/", "/");
		HttpURLConnection c = (HttpURLConnection) new URL(img).openConnection();
		// The stored picture comes back as a PNG with status 200.
		assertEquals(200, c.getResponseCode());
		assertEquals("image/png", c.getContentType());
	}

	@Test
	public void myHelpRequestsListsTheMembersOwnAndOpensOne() {
		logIn("13900139000", "654321");
		MyHelpActivity mine = open(MyHelpActivity.class);
		String rows = waitForRows(mine, 2);
		// Only 阿杰's two requests are listed, newest first.
		assertTrue(rows, rows.startsWith("阿杰\n哪里有适合加班后吃的宵夜？\n2024-03-13 23:10\n回应 \n0\n阿杰\n求推荐罗湖"));
		// 小豆's hotpot request, which is on the board, must not appear among this member's own.
		assertFalse(rows, rows.contains("火锅"));
		tapRow(mine, 1);
		UserDiscountDetailActivity detail = follow(mine, UserDiscountDetailActivity.class);
		waitUntil(() -> text(detail, R.id.discountContent).equals("求推荐罗湖适合聚会的KTV，十个人左右"));
		assertTrue(waitForRows(detail, 1).startsWith("东门那家KTV晚场有团购，挺划算"));
		row(detail, 0).findViewById(R.id.discountDetailRequest).performClick(); // 晴天's reply
		// For this member the same kind of click leaves the badge at 2.
		waitUntil(() -> "2".equals(text(detail, R.id.icon_point)));
		// The base class's mainThreadNetwork record must print as an empty list after this whole
		// flow.
		assertEquals("[]", mainThreadNetwork.toString());
	}

	// ---- helpers

	private UserDiscountDetailActivity detail(String flag, String id) {
		// Builds by hand the id and flag extras that a reply-row tap is seen to send, so a detail
		// can open for any flag and id without a list.
		Intent it = new Intent(app, UserDiscountDetailActivity.class).putExtra("flag", flag).putExtra("id", id)
				.putExtra("flagName", "求助详情");
		UserDiscountDetailActivity d = Robolectric.buildActivity(UserDiscountDetailActivity.class, it).setup().get();
		// Returns only once the content is loaded, so callers see a filled detail.
		waitUntil(() -> text(d, R.id.discountContent).length() > 0);
		return d;
	}

	/** Taps "request" on the detail and picks a reply kind from its dialog. */
	private <T extends Activity> T pick(UserDiscountDetailActivity detail, int kind, Class<T> screen) {
		tap(detail, R.id.tlRequest);
		// The latest dialog is the reply-kind dialog that tapping tlRequest just opened.
		ShadowDialog.getLatestDialog().findViewById(kind).performClick();
		return follow(detail, screen);
	}

	/** Waits for the score the server gave to float up, then opens the screen the float ends on. */
	private <T extends Activity> T afterScore(Activity screen, String score, Class<T> next) {
		waitUntil(() -> text(screen, R.id.scoreId).length() > 0);
		assertEquals(score, text(screen, R.id.scoreId));
		// Four seconds of main-looper time let the score float run its delayed steps; after that
		// the screen must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(screen.isFinishing());
		return follow(screen, next);
	}

	private static ListView list(Activity a) {
		// The listview id names a container whose first child is the ListView itself.
		return (ListView) ((ViewGroup) a.findViewById(R.id.listview)).getChildAt(0);
	}

	private static View row(Activity a, int i) {
		ListView l = list(a);
		// A null convertView makes the adapter build a fresh row, so rows off screen can be read
		// as well.
		return l.getAdapter().getView(i, null, l);
	}

	/** Waits for the rows of the screen's list and returns their texts. */
	private String waitForRows(Activity a, int n) {
		// The adapter's count includes footers, so they are subtracted: with one footer a count of
		// 5 passes for n = 4.
		waitUntil(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() - list(a).getFooterViewsCount() == n);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(visibleTexts(row(a, i)));
		}
		return sb.toString();
	}

	private static void tapRow(Activity a, int i) {
		ListView l = list(a);
		ListAdapter ad = l.getAdapter();
		// The click is given the freshly built row, its position and its item id, then the looper
		// idles so the activity it starts is recorded before follow runs.
		l.performItemClick(row(a, i), i, ad.getItemId(i));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			// The whole reply body is read and decoded as UTF-8.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
