/*
 * Walks the sharing screens against the test server: the share board with its coloured tag labels
 * and keyword search, tag search and the use button with its score badge, a share's detail, and
 * posting text and picture shares for score. It also covers the local photo grid and the user's
 * own shares. list, row and rows take the first child under R.id.listview as the ListView and
 * flatten each real item's visible text to one line. Some tests stop the server part way to check
 * the offline path, and mainThreadNetwork is compared across network steps to show it stays empty
 * or unchanged.
 */
package cn.com.do1.idouzi.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.SearchActivity;
import cn.com.do1.idouzi.activity.home.UserRequestActivity;
import cn.com.do1.idouzi.activity.share.LocalImageActivity;
import cn.com.do1.idouzi.activity.share.MyShareActivity;
import cn.com.do1.idouzi.activity.share.ShareActivity;
import cn.com.do1.idouzi.activity.share.ShareImgActivity;
import cn.com.do1.idouzi.activity.share.ShareTxActivity;
import cn.com.do1.idouzi.activity.share.YouHuiDetailActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.activity.user.UserCenterActivity;
import cn.com.do1.idouzi.common.CondimentDialog;

/** The share board, search, detail, posting a share, the photo grid, my shares. */
public class ShareTest extends AppTestBase {

	/** 小豆 (13800138000) as LoginActivity leaves the login: the name is the server's nickname. */
	private void logInXiaoDou() {
		logIn("13800138000", "123456");
		app.setName("小豆");
	}

	private static ListView list(Activity a) {
		// The ListView is the first child of the view under R.id.listview.
		return (ListView) ((ViewGroup) a.findViewById(R.id.listview)).getChildAt(0);
	}

	private static View row(Activity a, int i) {
		ListView lv = list(a);
		// Builds a fresh row for position i on each call instead of reading the one on screen.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The texts of the list's rows, one row a line. */
	private static String rows(Activity a) {
		ListAdapter ad = list(a).getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			// Negative view types mark header and footer items, which HeaderViewListAdapter
			// reports as -2, so only real rows are read.
			if (ad.getItemViewType(i) >= 0) {
				sb.append(visibleTexts(row(a, i)).trim().replace('\n', ' ')).append('\n');
			}
		}
		return sb.toString();
	}

	private void openRow(Activity a, int i) {
		list(a).performItemClick(row(a, i), i, 0);
	}

	private ShareActivity boardWithTags() {
		ShareActivity board = open(ShareActivity.class);
		// Waits for text in text12, the last tag label read, and for rows, so both the tags and
		// the shares have loaded.
		waitUntil(() -> text(board, R.id.text12).length() > 0 && rows(board).length() > 0);
		return board;
	}

	/** The custom toast of ToastView (sendfav's answer). */
	private static String toastViewText() {
		Toast t = ShadowToast.getLatestToast();
		// ToastView puts its text in R.id.toast_text of a custom view, not in the standard toast
		// text.
		return ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void boardShowsSharesAndColouredTagsAndSearchesByKeyword() {
		ShareActivity board = boardWithTags();
		// A row reads name, time, content, the 使用 label and a count.
		assertTrue(rows(board).startsWith("小豆 2024-03-17 08:20 咖啡豆买两袋送一袋 使用 0"));
		// text1 and text12 hold the first and last tag names.
		assertEquals("美食", text(board, R.id.text1));
		assertEquals("旅游", text(board, R.id.text12));
		assertEquals(Color.rgb(60, 90, 200), ((TextView) board.findViewById(R.id.text3)).getCurrentTextColor());

		tap(board, R.id.search);
		// An empty keyword is refused with a toast and opens nothing.
		assertEquals("搜索输入不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(board).getNextStartedActivity());

		((EditText) board.findViewById(R.id.shareSearch)).setText(" 咖啡 ");
		tap(board, R.id.search);
		SearchActivity found = follow(board, SearchActivity.class);
		waitUntil(() -> rows(found).length() > 0);
		assertEquals("小豆 2024-03-17 08:20 咖啡豆买两袋送一袋 使用 0\n晴天 2024-03-02 09:30 南山新开的咖啡馆第二杯半价，环境很安静 使用 1\n",
				rows(found));

		tap(board, R.id.myShare); // logged out: the login dialog guards it
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(board).getNextStartedActivity());
		logInXiaoDou();
		tap(board, R.id.myShare);
		follow(board, MyShareActivity.class);

		server.stop(); // no tags come: a tag label opens nothing
		ShareActivity offline = open(ShareActivity.class);
		tap(offline, R.id.text1);
		assertNull(shadowOf(offline).getNextStartedActivity());
	}

	@Test
	public void tagSearchRowOpensDetailAndUseUpdatesBadge() {
		logInXiaoDou();
		ShareActivity board = boardWithTags();
		tap(board, R.id.text3); // 电影
		SearchActivity tag = follow(board, SearchActivity.class);
		waitUntil(() -> rows(tag).length() > 0);
		assertEquals("阿杰 2024-03-16 19:45 电影院新片首映送爆米花 使用 0\n小豆 2024-03-03 20:15 电影票周二特惠，会员价只要二十元 使用 1\n",
				rows(tag));
		assertEquals("[]", mainThreadNetwork.toString()); // the pictures load in the background

		ImageView poster = row(tag, 0).findViewById(R.id.score_img); // the picture is its background, nothing drawn over it
		assertTrue(poster.getDrawable() == null && poster.getBackground() != null);
		TextView badge = tag.findViewById(R.id.icon_point);
		// The badge stays hidden until a use succeeds. The first use shows 3, and a second use of
		// the same share is refused.
		assertEquals(View.GONE, badge.getVisibility());
		row(tag, 0).findViewById(R.id.scoreUseBt).performClick();
		waitUntil(() -> "3".equals(badge.getText().toString()));
		assertEquals("使用成功，已加入我的收藏", toastViewText());
		assertEquals("[]", mainThreadNetwork.toString());
		row(tag, 0).findViewById(R.id.scoreUseBt).performClick();
		waitUntil(() -> "已经使用过了".equals(toastViewText()));

		openRow(tag, 1);
		Intent detail = shadowOf(tag).getNextStartedActivity();
		// Row 1 opens the detail screen for share id 3 with the flag sharedetail.
		assertEquals("3", detail.getStringExtra("id"));
		assertEquals("sharedetail", detail.getStringExtra("flag"));

		String before = mainThreadNetwork.toString();
		row(board, 2).findViewById(R.id.scoreUseBt).performClick(); // 晴天's share, used from the board
		waitUntil(() -> "4".equals(text(board, R.id.icon_point)));
		// Using from the board raises the badge to 4 and leaves mainThreadNetwork as it was.
		assertEquals(before, mainThreadNetwork.toString());
	}

	private UserRequestActivity detail(String id) {
		Intent i = new Intent(app, UserRequestActivity.class).putExtra("id", id).putExtra("flag", "sharedetail");
		UserRequestActivity d = Robolectric.buildActivity(UserRequestActivity.class, i).setup().get();
		// Waits for the content text, the sign that the share's detail has loaded.
		waitUntil(() -> text(d, R.id.discountDetailContent).length() > 0);
		return d;
	}

	@Test
	public void detailShowsSharePictureAndUsesOnlyOthersShares() {
		logInXiaoDou();
		UserRequestActivity other = detail("5");
		assertEquals("甜品店满50减15，芒果班戟很好吃", text(other, R.id.discountDetailContent));
		assertEquals("2024-03-05 15:40", text(other, R.id.discountDetailTime));
		ImageView picture = other.findViewById(R.id.userRequestImg);
		// Another user's share shows its picture and can be used.
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitUntil(() -> picture.getDrawable() != null
				&& ((ImageView) other.findViewById(R.id.discountDetail_img)).getDrawable() != null);

		// Tapping the picture opens it in a CondimentDialog, which its close button dismisses.
		tap(other, R.id.userRequestImg);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof CondimentDialog && big.isShowing());
		big.findViewById(R.id.close).performClick();
		assertFalse(big.isShowing());

		tap(other, R.id.discountDetailRequest);
		// Use from the detail raises the badge to 3, with the same toast as from a list row.
		waitUntil(() -> "3".equals(text(other, R.id.icon_point)));
		assertEquals("使用成功，已加入我的收藏", toastViewText());
		assertEquals("[]", mainThreadNetwork.toString());

		// Share 3 is 小豆's own: it shows no picture, and use is refused at once with a toast and no
		// badge.
		UserRequestActivity own = detail("3");
		assertEquals(View.GONE, own.findViewById(R.id.userRequestImg).getVisibility());
		tap(own, R.id.discountDetailRequest);
		assertEquals("不能使用自己的共享", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, own.findViewById(R.id.icon_point).getVisibility());

		tap(own, R.id.toshare);
		follow(own, MyShareActivity.class);

		server.stop(); // the detail never comes; "use" still asks the server
		// The screen is built without waiting, since the detail never loads; use then fails with
		// 网络连接错误.
		UserRequestActivity offline = Robolectric.buildActivity(UserRequestActivity.class,
				new Intent(app, UserRequestActivity.class).putExtra("id", "5").putExtra("flag", "sharedetail")).setup().get();
		tap(offline, R.id.discountDetailRequest);
		waitUntil(() -> "网络连接错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Lets the score float up (3 s) and returns the dialog that follows. */
	private Dialog scoreFloatsThenDialog(Activity a, String score) {
		waitUntil(() -> score.equals(text(a, R.id.scoreId)));
		// Four seconds of main-looper time runs past the 3 s float, with a second to spare, before
		// the dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d.findViewById(R.id.score_share));
		return d;
	}

	@Test
	public void textAndPictureSharesEarnScoreAndShowInMyShares() throws Exception {
		logInXiaoDou();
		MyShareActivity my = open(MyShareActivity.class);
		tap(my, R.id.toYouHui);
		ShareTxActivity tx = follow(my, ShareTxActivity.class);
		((EditText) tx.findViewById(R.id.shareContent)).setText("   ");
		tap(tx, R.id.shareBt);
		assertEquals("请输入您要共享内容", ShadowToast.getTextOfLatestToast());
		((EditText) tx.findViewById(R.id.shareContent)).setText("KTV周一全天半价");
		tap(tx, R.id.shareBt);
		// A text share earns +5; score_share then starts RemindSettingActivity with the content
		// and finishes this screen.
		scoreFloatsThenDialog(tx, "+5").findViewById(R.id.score_share).performClick();
		Intent remind = shadowOf(tx).getNextStartedActivity();
		assertEquals(RemindSettingActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("KTV周一全天半价", remind.getStringExtra("content"));
		assertTrue(tx.isFinishing());

		my = open(MyShareActivity.class);
		tap(my, R.id.local);
		ShareImgActivity img = follow(my, ShareImgActivity.class);
		// A picture share without a title is refused, even before any picture is chosen.
		tap(img, R.id.yhImgBt);
		assertEquals("请为共享卡写一个标题吧", ShadowToast.getTextOfLatestToast());
		tap(img, R.id.yhImg);
		Intent pick = shadowOf(img).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 200x150 red PNG in the cache folder is returned as the picked image's file URI.
		File photo = new File(app.getCacheDir(), "gallery.png");
		Bitmap bmp = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(img).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertNotNull(((ImageView) img.findViewById(R.id.yhImg)).getDrawable());
		((EditText) img.findViewById(R.id.yhTitle)).setText("火锅店周末送饮料");
		tap(img, R.id.yhImgBt);
		// A picture share earns +10; score_quite goes to the user center.
		scoreFloatsThenDialog(img, "+10").findViewById(R.id.score_quite).performClick();
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(img).getNextStartedActivity().getComponent().getClassName());

		YouHuiDetailActivity mine = open(YouHuiDetailActivity.class);
		waitUntil(() -> rows(mine).length() > 0);
		String[] lines = rows(mine).split("\n");
		// The newest share, the picture one with count 0, comes first, and only it shows the
		// picture icon.
		assertTrue(lines[0], lines[0].startsWith("火锅店周末送饮料 ") && lines[0].endsWith(" 0"));
		assertTrue(lines[1], lines[1].startsWith("KTV周一全天半价 "));
		assertEquals(View.VISIBLE, row(mine, 0).findViewById(R.id.shareDetailImgIcon).getVisibility());
		assertEquals(View.GONE, row(mine, 1).findViewById(R.id.shareDetailImgIcon).getVisibility());
	}

	@Test
	public void shareRefusedByTheServerShowsItsReason() {
		logIn("13800138000", "changed"); // the stored password no longer matches
		ShareTxActivity tx = open(ShareTxActivity.class);
		((EditText) tx.findViewById(R.id.shareContent)).setText("KTV周一全天半价");
		tap(tx, R.id.shareBt);
		// The server's refusal reason appears as the toast, and no score is shown.
		waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, tx.findViewById(R.id.scoreId).getVisibility());
	}

	@Test
	public void photoGridListsThePhotoFolderAndReturnsTheTappedPath() throws Exception {
		// Two PNGs written to the external DCIM/Camera folder make up the grid's contents.
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		for (String name : new String[] { "a.png", "b.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		LocalImageActivity grid = open(LocalImageActivity.class);
		GridView gv = grid.findViewById(R.id.local_img);
		// Exactly the two files written appear.
		assertEquals(2, gv.getAdapter().getCount());
		View cell = gv.getAdapter().getView(1, null, gv);
		assertNotNull(((ImageView) cell.findViewById(R.id.image_item)).getDrawable());
		// Each grid item is a map whose fname holds the file path returned on tap.
		String path = (String) ((java.util.Map<?, ?>) gv.getAdapter().getItem(1)).get("fname");
		// Tapping finishes the grid with RESULT_OK and that path as imagePath.
		gv.performItemClick(cell, 1, 1);
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		assertEquals(path, shadowOf(grid).getResultIntent().getStringExtra("imagePath"));
		assertTrue(new File(path).getParentFile().equals(dir));
	}

	@Test
	public void myShareRowOpensItsDetail() {
		logInXiaoDou();
		YouHuiDetailActivity mine = open(YouHuiDetailActivity.class);
		waitUntil(() -> rows(mine).length() > 0);
		// Four own shares are listed, newest first, each with its time and use count.
		assertEquals("咖啡豆买两袋送一袋 2024-03-17 08:20 0\n亲子乐园工作日门票买一送一 2024-03-14 10:30 0\n"
				+ "商场周末购物满300送100代金券 2024-03-09 14:00 0\n电影票周二特惠，会员价只要二十元 2024-03-03 20:15 1\n",
				rows(mine));
		// Row 1 opens its detail, which shows a picture.
		openRow(mine, 1);
		UserRequestActivity d = follow(mine, UserRequestActivity.class);
		waitUntil(() -> text(d, R.id.discountDetailContent).length() > 0);
		assertEquals("亲子乐园工作日门票买一送一", text(d, R.id.discountDetailContent));
		assertEquals(View.VISIBLE, d.findViewById(R.id.userRequestImg).getVisibility());
	}
}
