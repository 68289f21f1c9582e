/*
 * Checks small app helpers in isolation: MapWrapper's formatting and number reads, LBSUtil's
 * bounding box and distance, ImageLoadUtil's sized image addresses against a loopback server,
 * ContactList reading a fake contacts provider, KeyWordDao's per-title keywords, SpinnerUtil's
 * adapter and AnimateUtil's flipper slides. Each test builds its own inputs: the contacts test
 * registers the nested provider under the contacts authority before reading, and the image test
 * stops its server in a finally block.
 */
package cn.com.do1.idouzi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.com.do1.common.util.ImageLoadUtil;
import cn.com.do1.common.util.MapWrapper;
import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.amusement.tools.KeyWordDao;
import cn.com.do1.idouzi.common.AnimateUtil;
import cn.com.do1.idouzi.util.ContactList;
import cn.com.do1.idouzi.util.LBSComper;
import cn.com.do1.idouzi.util.LBSUtil;
import cn.com.do1.idouzi.util.SpinnerUtil;

public class HelpersTest extends AppTestBase {

	@Test
	public void mapWrapperFormatsPresentValuesAndReadsNumbersOfAnyType() {
		Map<String, Object> m = new HashMap<>();
		m.put("price", 12);
		m.put("rate", 2.5d);
		m.put("count", 7L);
		m.put("name", "Tea");
		MapWrapper w = new MapWrapper(app, m);
		// addFront prefixes the string resource and append adds a suffix; wrapFontColor wraps the
		// value in a font tag; append on the absent key "none" adds nothing.
		w.addFront("name", R.string.app_name).append("name", "!").wrapFontColor("price", "#f00").append("none", "x");
		// The prefix is the app_name resource text, followed by the original value and the
		// appended "!".
		assertEquals("Share deals and remindersTea!", w.getStringValue("name"));
		assertEquals("<font color='#f00'>12</font>", w.getValue("price"));
		assertNull(w.getValue("none"));
		// price now holds the wrapped string, so the raw 12 is put back before reading it as a
		// number.
		w.put("price", 12);
		// An Integer value reads as the double 12.0, just as the Double and Long values below read
		// as float and int.
		assertEquals(12.0, w.getDoubleValue("price"), 0);
		assertEquals(2.5f, w.getFloatValue("rate"), 0);
		assertEquals(7, w.getIntValue("count"));
		// An absent key falls back to the given default.
		assertEquals(3, w.getIntValue("none", 3));
	}

	@Test
	public void theBoxAroundAPointHasItsEdgesTheRadiusAway() {
		// Longitude 116.4, latitude 60 and a 1000 m radius; the east edge and the south edge each
		// lie 1000 m from the centre, within 2 m.
		LBSComper box = LBSUtil.comperLbs(116.4, 60.0, 1000);
		assertEquals(1000, LBSUtil.GetDistance(116.4, 60.0, box.getMaxE(), 60.0), 2);
		assertEquals(1000, LBSUtil.GetDistance(116.4, 60.0, 116.4, box.getMinN()), 2);
		// At latitude 60 a degree of longitude is cos 60 = 0.5 of the equator's roughly 111320 m,
		// giving about 55660 m.
		assertEquals(55660, LBSUtil.GetDistance(116.0, 60.0, 117.0, 60.0), 100);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, so that no disk cache is made up
	public void imagesAreAskedForWithTheSizeBeforeTheFilesExtension() throws Exception {
		// Every request is answered 404; the server only records what it was asked for.
		Loopback web = new Loopback((uri, ex) -> Loopback.send(ex, 404, ""));
		try {
			ImageView view = new ImageView(app);
			ImageLoadUtil.loadDrawable(view, web.url("/pic/a.b/shop1.png"), ImageLoadUtil.IMG_SZIE_91x91, 0);
			ImageLoadUtil.loadDrawable(view, web.url("/pic/shop2"), ImageLoadUtil.IMG_SZIE_91x91, 0);
			ImageLoadUtil.loadDrawable(view, web.url("/pic/shop3.jpg"), 0);
			// A null address makes no request, so three requests are expected.
			ImageLoadUtil.loadDrawable(view, null, ImageLoadUtil.IMG_SZIE_91x91, 0);
			waitUntil(() -> web.got.size() == 3);
			// Entries are method and path, then body and cookie after bars; dropping "||null"
			// leaves "GET /path".
			String got = String.join(" ", web.got).replace("||null", "");
			// The size goes before the extension of the last segment only: the dot in the
			// directory "a.b" is ignored, a name without an extension gets the size at its end,
			// and a call without a size leaves the path as it was.
			for (String path : new String[] { "/pic/a.b/shop1_91x91.png", "/pic/shop2_91x91", "/pic/shop3.jpg" }) {
				assertEquals(got, true, got.contains("GET " + path));
			}
		} finally {
			web.stop();
		}
	}

	/**
	 * A fake contacts provider: the contacts table holds three people, and phone queries are
	 * answered by the id at the end of the selection.
	 */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String where, String[] a, String order) {
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name" });
				c.addRow(new Object[] { 1, "Tom" });
				c.addRow(new Object[] { 2, "Ann" });
				c.addRow(new Object[] { 3, "Bob" });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "data1" });
			// Tom (id 1) has two numbers, Ann (id 2) an empty one and Bob (id 3) one.
			if (where.endsWith("=1")) {
				c.addRow(new Object[] { "+8613800000001" });
				c.addRow(new Object[] { "020-1234" });
			} else if (where.endsWith("=2")) {
				c.addRow(new Object[] { "" });
			} else {
				c.addRow(new Object[] { "13900000003" });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String w, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String w, String[] a) {
			return 0;
		}
	}

	@Test
	public void contactsListEachNumberOnceAndARereadClearsTheChecks() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ContactList.getContact(screen);
		// Tom shows once per number, his "+86" prefix removed, and Ann is left out for her empty
		// number.
		assertEquals("[Tom 13800000001, Tom 020-1234, Bob 13900000003]", Arrays.toString(ContactList.getForShow()));
		ContactList.setChecked(2, true);
		assertEquals("[false, false, true]", Arrays.toString(ContactList.getCheckedArray()));
		assertEquals("13900000003", ContactList.getPhone(2));
		// Reading the contacts again keeps three entries rather than adding to them, and resets
		// every check.
		ContactList.getContact(screen);
		assertEquals(3, ContactList.getForShow().length);
		assertEquals("[false, false, false]", Arrays.toString(ContactList.getCheckedArray()));
	}

	@Test
	public void keywordsAreKeptOncePerTitleAndFoundByAnyPart() {
		KeyWordDao dao = new KeyWordDao(app);
		assertEquals(true, dao.insertRecord("shop", "咖啡馆") > 0);
		// A second insert of the same title and keyword is refused with 0.
		assertEquals(0, dao.insertRecord("shop", "咖啡馆"));
		dao.insertRecord("food", "咖啡豆");
		assertEquals(Arrays.asList("咖啡馆"), dao.getList("shop", "啡"));
		// The search stays within its title, so "豆", which only occurs under "food", finds nothing
		// for "shop".
		assertEquals(Arrays.asList(), dao.getList("shop", "豆"));
	}

	@Test
	public void aSpinnerShowsItsItemsThroughSortItem() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Spinner spinner = new Spinner(screen);
		spinner.setId(R.id.listview);
		screen.setContentView(spinner);
		SpinnerUtil.inflate(screen, R.id.listview, Arrays.asList("近到远", "远到近"));
		TextView row = (TextView) spinner.getAdapter().getView(1, null, spinner);
		assertEquals("远到近", row.getText().toString());
		// A null list leaves the spinner's earlier two-item adapter in place.
		SpinnerUtil.inflate(screen, R.id.listview, null);
		assertEquals(2, spinner.getAdapter().getCount());
	}

	/** Forward, the next view slides in from the right and the old one out to the left; back, the other way. */
	@Test
	public void aFlipperSlidesTowardsThePageItMovesTo() {
		ViewFlipper flipper = new ViewFlipper(app);
		// With 2 then 1 the in-animation starts a full parent width to the right, and the
		// out-animation has moved a full width to the left by 300 ms; with 0 then 1 both signs
		// flip.
		AnimateUtil.animateviewFlipper(flipper, 2, 1);
		assertEquals(100f, slideX(flipper.getInAnimation(), 0), 0);
		assertEquals(-100f, slideX(flipper.getOutAnimation(), 300), 0);
		AnimateUtil.animateviewFlipper(flipper, 0, 1);
		assertEquals(-100f, slideX(flipper.getInAnimation(), 0), 0);
		assertEquals(100f, slideX(flipper.getOutAnimation(), 300), 0);
	}

	/** How far the animation has moved a view in a 100-wide parent at the given time (ms). */
	private static float slideX(Animation a, long time) {
		// A 50x50 view in a 100x100 parent, so translations given relative to the parent resolve
		// to pixels and one parent width is 100.
		a.initialize(50, 50, 100, 100);
		// With the start at 0, the time passed to getTransformation is the time since start, and
		// the X translation is read from the resulting matrix.
		a.setStartTime(0);
		Transformation t = new Transformation();
		a.getTransformation(time, t);
		float[] v = new float[9];
		t.getMatrix().getValues(v);
		return v[Matrix.MTRANS_X];
	}
}
