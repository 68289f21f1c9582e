/*
 * Drives the party-reminder screens against the test server and a contacts provider backed by
 * CONTACTS. It covers listing, opening and deleting a reminder, composing one from picked contacts
 * with a date and time, sending one at once from shared or merchant text, and the two contact-list
 * screens. Contacts answers the screens' contacts queries and records each cursor in CURSORS, and
 * phoneContacts refills both lists and registers the provider before every test. rows, list, press
 * and waitToast read the screens' lists and drive their dialogs and toasts.
 */
package cn.com.do1.idouzi.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.user.AddrBkActivity;
import cn.com.do1.idouzi.activity.user.AddressBookActivity;
import cn.com.do1.idouzi.activity.user.PartyRemindActivity;
import cn.com.do1.idouzi.activity.user.PartyRemindDetailActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.CommonListView;

public class RemindTest extends AppTestBase {
	/** The phone's contacts: {id, name, numbers...}. */
	static final List<String[]> CONTACTS = new ArrayList<>();
	/**
	 * Holds every cursor query() returned, in order, so a test can check that each was closed.
	 */
	static final List<Cursor> CURSORS = new ArrayList<>();

	/** The contacts provider as the screens query it: the contacts, one contact, its phone rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Answers by URI path. A path starting with /contacts gives {_id, display_name,
		 * has_phone_number} rows: every contact for exactly /contacts, otherwise the one whose id
		 * ends the path. Any other path is read as the phone table and gives one {contact_id,
		 * data1} row per number of the contact the selection names. For example, /contacts/2 gives
		 * one row for 晴天, and the selection "contact_id = 2" gives her two numbers.
		 */
		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] a, String o) {
			String path = uri.getPath();
			MatrixCursor c;
			if (path.startsWith("/contacts")) {
				c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				// has_phone_number is 1 only when an entry has a number after its id and name, so
				// 无号码 gets 0. The "/" + id suffix keeps /contacts/12 from matching id 2.
				for (String[] x : CONTACTS)
					if (path.equals("/contacts") || path.endsWith("/" + x[0])) c.addRow(new Object[] { x[0], x[1], x.length > 2 ? 1 : 0 });
			} else {
				// Spaces are stripped before comparing, so "contact_id = 1" also matches; this
				// branch needs a non-null selection.
				c = new MatrixCursor(new String[] { "contact_id", "data1" });
				for (String[] x : CONTACTS)
					for (int i = 2; i < x.length; i++)
						if (sel.replace(" ", "").equals("contact_id=" + x[0])) c.addRow(new Object[] { x[0], x[i] });
			}
			CURSORS.add(c);
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * CONTACTS and CURSORS are static, so they are emptied before refilling. Contact 2 has two
	 * numbers, one in +86 form, and contact 3 has none. Registering under
	 * ContactsContract.AUTHORITY routes the screens' contacts queries to Contacts.
	 */
	@Before
	public void phoneContacts() {
		CONTACTS.clear();
		CURSORS.clear();
		CONTACTS.add(new String[] { "1", "阿杰", "13900139000" });
		CONTACTS.add(new String[] { "2", "晴天", "15800158000", "+8618612345678" });
		CONTACTS.add(new String[] { "3", "无号码" });
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static List<String> rows(ListView list) {
		List<String> l = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		// Reading the wrapped adapter leaves header and footer views out. Each item is rendered
		// with getView and its visible text flattened to one line; null views are skipped, and a
		// missing adapter gives an empty list.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			android.view.View v = a.getView(i, null, list);
			if (v != null) l.add(visibleTexts(v).trim().replace('\n', ' '));
		}
		return l;
	}

	static ListView list(Activity a) {
		// The ListView sits inside the CommonListView found under R.id.listview.
		return ((CommonListView) a.findViewById(R.id.listview)).getListView();
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void press(Dialog d, int which) {
		((android.app.AlertDialog) d).getButton(which).performClick();
		// Idling the main looper runs the work the click posted before the caller's next assert.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void waitToast(String msg) {
		waitUntil(() -> msg.equals(toast()));
	}

	/** The saved reminder shows with its time, opens its detail, and is gone after a confirmed delete. */
	@Test
	public void reminderListOpensDetailAndDeletesAfterConfirm() {
		logIn("13800138000", "123456");
		PartyRemindActivity list = open(PartyRemindActivity.class);
		waitUntil(() -> rows(list(list)).size() == 1);
		// The row joins the content, the reminder-time label and two timestamps, with its newlines
		// flattened to spaces.
		assertEquals("周六晚上七点福田老街火锅聚餐 提醒时间： 2024-03-16 19:00 2024-03-09 10:00", rows(list(list)).get(0));
		ListView lv = list(list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		PartyRemindDetailActivity detail = follow(list, PartyRemindDetailActivity.class);
		assertEquals("13900139000,15800158000", text(detail, R.id.mobile));
		assertEquals("周六晚上七点福田老街火锅聚餐", text(detail, R.id.mobileContent));
		assertEquals("2024-03-16 19:00", text(detail, R.id.partyActTime));

		tap(detail, R.id.del);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// colletionFalse dismisses the dialog and leaves the detail open; the second tap then
		// confirms with colletionTrue.
		confirm.findViewById(R.id.colletionFalse).performClick();
		assertTrue(!confirm.isShowing() && !detail.isFinishing());
		tap(detail, R.id.del);
		ShadowDialog.getLatestDialog().findViewById(R.id.colletionTrue).performClick();
		waitToast("提醒已删除");
		PartyRemindActivity after = follow(detail, PartyRemindActivity.class);
		assertTrue(detail.isFinishing());
		// A second detail screen built from the same intent still names the deleted reminder, so
		// confirming its delete is refused with 该提醒不存在.
		PartyRemindDetailActivity stale = Robolectric.buildActivity(PartyRemindDetailActivity.class, detail.getIntent()).setup().get();
		tap(stale, R.id.del);
		ShadowDialog.getLatestDialog().findViewById(R.id.colletionTrue).performClick();
		waitToast("该提醒不存在");
		waitUntil(() -> visibleTexts(after.findViewById(R.id.listview)).contains("暂无相关内容"));
		assertEquals(0, rows(list(after)).size());
	}

	/** Build a reminder from a phone contact, refused for a bad mobile and a missing date, saved for later. */
	@Test
	public void newReminderWithContactDateAndTimeIsSavedForLater() {
		logIn("13800138000", "123456");
		PartyRemindActivity list = open(PartyRemindActivity.class);
		tap(list, R.id.build);
		RemindSettingActivity set = follow(list, RemindSettingActivity.class);

		// Save checks run in order (contact, its format, content, date, time), and each toast
		// names the first check that fails. Ten digits fail the format check.
		tap(set, R.id.save);
		assertEquals("联系人不能为空", toast());
		type(set, R.id.people, "1390013900");
		tap(set, R.id.save);
		assertEquals("联系人输入格式不对", toast());

		type(set, R.id.people, "");
		for (String id : new String[] { "1", "2" }) {
			tap(set, R.id.remindName);
			// Each tap on remindName starts an ACTION_PICK for a result. The reply carries the
			// contact URI for id 1, then id 2, which the screen resolves through Contacts.
			Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(set).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
		}
		// Picks are joined with commas; of 晴天's two numbers, the +86 one is filled in.
		assertEquals("13900139000,+8618612345678", text(set, R.id.people));
		// The field is replaced with two plain 11-digit numbers before the remaining checks run.
		type(set, R.id.people, "13900139000,18612345678");
		tap(set, R.id.save);
		assertEquals("内容不能为空", toast());
		type(set, R.id.remindContent, "周五晚上八点看电影");
		tap(set, R.id.save);
		assertEquals("日期设置不能为空", toast());

		tap(set, R.id.date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 4 is May, matching 2030-05-17 in the saved toast.
		date.updateDate(2030, 4, 17);
		press(date, DialogInterface.BUTTON_POSITIVE);
		tap(set, R.id.save);
		assertEquals("时间设置不能为空", toast());
		tap(set, R.id.time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(20, 5);
		press(time, DialogInterface.BUTTON_POSITIVE);

		tap(set, R.id.save);
		ShadowDialog.getLatestDialog().findViewById(R.id.colletionTrue).performClick();
		waitToast("已保存，将于2030-05-17 20:05发送提醒");
		PartyRemindActivity after = follow(set, PartyRemindActivity.class);
		waitUntil(() -> rows(list(after)).size() == 2);
		assertTrue(rows(list(after)).get(0).startsWith("周五晚上八点看电影 提醒时间： 2030-05-17 20:05"));
		// A reminder for later sends nothing at save time, so the server's outbox stays empty.
		assertTrue(server.outbox().isEmpty());
	}

	/** Send now, prefilled from a share's text; a merchant's text; logged out offers registration. */
	@Test
	public void sendNowPrefilledTextsAndLoggedOutRegistration() {
		logIn("13800138000", "123456");
		Intent share = new Intent(app, RemindSettingActivity.class).putExtra("content", "这家店周末打八折");
		RemindSettingActivity set = Robolectric.buildActivity(RemindSettingActivity.class, share).setup().get();
		assertEquals("这家店周末打八折", text(set, R.id.remindContent));
		// The space after the comma is tolerated: both numbers receive the text prefixed with
		// 小豆提醒您：.
		type(set, R.id.people, "13900139000, 15800158000");
		tap(set, R.id.nowsendbt);
		waitToast("提醒已发送");
		assertEquals(List.of("13900139000: 小豆提醒您：这家店周末打八折", "15800158000: 小豆提醒您：这家店周末打八折"),
				server.outbox());
		follow(set, PartyRemindActivity.class);

		// The merchant's name, address and phone are joined with Chinese commas and closed with a
		// full stop.
		Intent shop = new Intent(app, RemindSettingActivity.class).putExtra(RemindSettingActivity.MERCHANT_INFO_NAME, "老街火锅")
				.putExtra(RemindSettingActivity.MERCHANT_INFO_ADDRESS, "福田老街8号")
				.putExtra(RemindSettingActivity.MERCHANT_INFO_TEL, "0755-1234567");
		app.logout();
		RemindSettingActivity fromShop = Robolectric.buildActivity(RemindSettingActivity.class, shop).setup().get();
		assertEquals("老街火锅，福田老街8号，0755-1234567。", text(fromShop, R.id.remindContent));
		tap(fromShop, R.id.nowsendbt);
		// Logged out, sending now opens a dialog with a send_mobile field instead of sending.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.send_mobile));
	}

	/** Both contact lists show the phone's contacts, one row a number; back goes to the reminder. */
	@Test
	public void contactListsShowThePhonesContacts() {
		AddrBkActivity bk = open(AddrBkActivity.class);
		// There is one row per number: 阿杰 has one, 晴天 has two, and 无号码 has none.
		List<String> expected = List.of("阿杰 13900139000", "晴天 15800158000", "晴天 +8618612345678");
		assertEquals(expected, rows((ListView) bk.findViewById(R.id.listview)));
		tap(bk, R.id.toback);
		assertEquals(RemindSettingActivity.class.getName(), shadowOf(bk).getNextStartedActivity().getComponent().getClassName());
		AddressBookActivity book = open(AddressBookActivity.class);
		assertEquals(expected, rows((ListView) book.findViewById(R.id.listview)));
		tap(book, R.id.toback);
		follow(book, RemindSettingActivity.class);
		// Both screens must close every cursor the provider handed out.
		assertTrue(CURSORS.stream().allMatch(Cursor::isClosed));
		for (ListView lv : new ListView[] { (ListView) bk.findViewById(R.id.listview), (ListView) book.findViewById(R.id.listview) }) {
			Constants.myList.clear();
			android.view.View row = lv.getAdapter().getView(0, null, lv);
			// Ticking, unticking and ticking again must leave one selected entry, not two.
			for (int i = 0; i < 3; i++) row.findViewById(R.id.box).performClick(); // ticked, unticked, ticked again
			assertEquals(1, Constants.myList.size());
			// Passing the row back as convertView for position 1 must clear the tick left from
			// position 0.
			assertFalse(((CheckBox) lv.getAdapter().getView(1, row, lv).findViewById(R.id.box)).isChecked()); // reused for 晴天
		}

		CONTACTS.clear();
		assertEquals(0, rows((ListView) open(AddrBkActivity.class).findViewById(R.id.listview)).size());
		assertEquals(0, rows((ListView) open(AddressBookActivity.class).findViewById(R.id.listview)).size());
	}
}
