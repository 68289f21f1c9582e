/*
 * Tests the amusement tab against the StubServer. With no location, the tab lists the city's
 * merchants in seed order without distances. With a last known GPS fix, it lists them nearest
 * first, with distances and with more merchants. A keyword narrows the list and is offered again
 * on a later visit. The area screen returns the ids of the ticked areas, which then filter the
 * list. defaultCity resets the static city and preference fields before each test, because static
 * fields can outlive a screen. The helpers at the end reach the ListView inside CommonListView and
 * build rows through the adapter's getView, so row texts can be read whether or not the rows are
 * laid out.
 */
package cn.com.do1.idouzi.amusement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.activity.amusement.AmusementActivity;
import cn.com.do1.idouzi.activity.amusement.NearLocationActivity;
import cn.com.do1.idouzi.activity.user.RemindSettingActivity;
import cn.com.do1.idouzi.common.Constants;
import cn.com.do1.idouzi.util.CommonListView;

/** The amusement tab (merchants near the phone, keyword, area filter) and its area screen. */
public class AmusementTest extends AppTestBase {
	/** The seed's 深圳 merchants in seed order. */
	static final List<String> SHENZHEN = Arrays.asList("老街火锅", "海岸咖啡馆", "星光KTV", "甜心甜品屋", "乐活健身中心", "云顶影城", "罗湖书吧");

	@Before
	public void defaultCity() {
		Constants.city_id = "15";
		Constants.city_name = "";
		Constants.merchant_perfrence.clear();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void merchantsNearThePhoneKeywordSearchAndReminder() {
		// No location on the phone: the city's merchants, no distances.
		AmusementActivity tab = open(AmusementActivity.class);
		assertEquals(SHENZHEN, waitForRows(tab, 7));
		assertEquals("", rowText(tab, 0, R.id.merchantPoi));
		// Loading the list caches the city's preference entries, three of them under the key city.
		assertEquals(3, Constants.merchant_perfrence.get("city").size());

		// A tap on a merchant opens a reminder prefilled with it.
		list(tab).performItemClick(row(tab, 2), 2, 2);
		Intent remind = shadowOf(tab).getNextStartedActivity();
		assertEquals(RemindSettingActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals("星光KTV", remind.getStringExtra(RemindSettingActivity.MERCHANT_INFO_NAME));
		assertEquals("深圳市罗湖区东门中路120号", remind.getStringExtra(RemindSettingActivity.MERCHANT_INFO_ADDRESS));
		assertEquals("0755-82003003", remind.getStringExtra(RemindSettingActivity.MERCHANT_INFO_TEL));

		// Keyword search (E: empty), then the keyword is remembered.
		tap(tab, R.id.soso_btn);
		// An empty search box is refused on the phone.
		assertEquals("搜索输入不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		((TextView) tab.findViewById(R.id.search_txt)).setText("火锅");
		tap(tab, R.id.soso_btn);
		assertEquals(Arrays.asList("老街火锅"), waitForRows(tab, 1));
		tab.finish();

		// Next visit, with a location near 罗湖书吧 (114.12, 22.54): nearest first, with distances.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The fix is 0.001° north and east of 罗湖书吧, about 111 m and 103 m, giving the 151 m shown
		// on the first row.
		fix.setLongitude(114.121);
		fix.setLatitude(22.541);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		AmusementActivity again = open(AmusementActivity.class);
		// With a location the list holds nine merchants: the seven of the city plus two further
		// away.
		List<String> near = waitForRows(again, 9);
		assertEquals(Arrays.asList("罗湖书吧", "星光KTV", "老街火锅", "甜心甜品屋", "云顶影城", "海岸咖啡馆", "乐活健身中心",
				"珠江茶楼", "越秀小馆"), near);
		assertEquals(114.121, Constants.userlon, 1e-9);
		// Distances under a kilometre show whole metres, longer ones show kilometres to one
		// decimal, for example 3.6公里.
		assertEquals("151米", rowText(again, 0, R.id.merchantPoi));
		assertEquals("805米", rowText(again, 1, R.id.merchantPoi));
		assertEquals("3.6公里", rowText(again, 2, R.id.merchantPoi));
		assertEquals("104.9公里", rowText(again, 7, R.id.merchantPoi));
		// the row's picture comes from the server in place of the default one
		ImageView picture = (ImageView) row(again, 0).findViewById(R.id.merchantImg);
		Drawable placeholder = picture.getDrawable();
		// The placeholder drawable is kept so the wait ends once a different drawable, the
		// server's picture, is set.
		waitUntil(() -> picture.getDrawable() != placeholder);
		// The pixel colour is checked so that the default image cannot pass.
		assertEquals(0xFF5D4037, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(1, 1));

		// ... and the earlier keyword is offered in the search box.
		ListAdapter offered = ((android.widget.AutoCompleteTextView) again.findViewById(R.id.search_txt)).getAdapter();
		// Only one suggestion is offered, the keyword searched earlier; the refused empty search
		// was not kept.
		assertEquals(1, offered.getCount());
		assertEquals("火锅", offered.getItem(0));
	}

	@Test
	public void areaScreenFiltersTheListAndSaysWhenACityHasNoAreas() {
		AmusementActivity tab = open(AmusementActivity.class);
		waitForRows(tab, 7);
		tap(tab, R.id.btn_3);
		// peek leaves the intent queued so follow can still take it; asked later delivers the
		// result back to the tab.
		Intent asked = shadowOf(tab).peekNextStartedActivity();
		NearLocationActivity areas = follow(tab, NearLocationActivity.class);
		ListView areaList = (ListView) areas.findViewById(R.id.listview);
		waitUntil(() -> areaList.getAdapter().getCount() == 4);
		assertEquals("深圳", text(areas, R.id.city_name));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			names.add(((TextView) areaList.getAdapter().getView(i, null, areaList).findViewById(R.id.city_quan_name)).getText().toString());
		}
		assertEquals(Arrays.asList("福田", "罗湖", "南山", "宝安"), names);

		// (E) nothing ticked
		tap(areas, R.id.send_btn);
		assertEquals("请选择相关地区", ShadowToast.getTextOfLatestToast());
		assertFalse(areas.isFinishing());

		// tick 罗湖 and 南山 (a tap on the row ticks its box), send
		areaList.getAdapter().getView(1, null, areaList).performClick();
		areaList.getAdapter().getView(2, null, areaList).performClick();
		tap(areas, R.id.send_btn);
		assertTrue(areas.isFinishing());
		// The result code is 2, not RESULT_OK, and the tab is fed the same code below.
		assertEquals(2, shadowOf(areas).getResultCode());
		Intent result = shadowOf(areas).getResultIntent();
		// 罗湖 and 南山, at positions 1 and 2, come back as ids 2 and 3, joined by a comma.
		assertEquals("2,3", result.getStringExtra("ids"));

		// the list now holds only merchants of those areas
		shadowOf(tab).receiveResult(asked, 2, result);
		// Four of the seven merchants remain, still in seed order.
		assertEquals(Arrays.asList("海岸咖啡馆", "星光KTV", "云顶影城", "罗湖书吧"), waitForRows(tab, 4));

		// a city without areas says so
		tap(tab, R.id.btn_3);
		NearLocationActivity again = follow(tab, NearLocationActivity.class);
		waitUntil(() -> ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount() == 4);
		// A tap on nea_location_list opens a picker of three cities.
		tap(again, R.id.nea_location_list);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("深圳", "广州", "珠海"), Arrays.asList(shadowOf(cities).getItems()));
		// Item 2 is 珠海, which has no areas.
		shadowOf(cities).clickOnItem(2);
		waitUntil(() -> again.findViewById(R.id.messageView).getVisibility() == View.VISIBLE);
		assertEquals("暂无该城市地区信息", text(again, R.id.messageView));
		assertEquals("珠海", text(again, R.id.city_name));
		// With no areas the list and the send button are hidden, and only the message shows.
		assertEquals(View.GONE, again.findViewById(R.id.listview).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.send_btn).getVisibility());
	}

	static CommonListView commonList(AmusementActivity tab) {
		return (CommonListView) tab.findViewById(R.id.listview);
	}

	static ListView list(AmusementActivity tab) {
		return commonList(tab).getListView();
	}

	/**
	 * Builds a fresh row with no convert view, so it works for any position and leaves the
	 * laid-out children alone.
	 */
	static View row(AmusementActivity tab, int position) {
		ListView l = list(tab);
		return l.getAdapter().getView(position, null, l);
	}

	static String rowText(AmusementActivity tab, int position, int id) {
		return ((TextView) row(tab, position).findViewById(id)).getText().toString();
	}

	/** Waits until the list shows `count` merchant rows, returns their names. */
	List<String> waitForRows(AmusementActivity tab, int count) {
		// Footer views are left out of the count, and the list must also be visible, so a loaded
		// but hidden list does not count.
		waitUntil(() -> list(tab).getAdapter() != null && list(tab).getAdapter().getCount() - list(tab).getFooterViewsCount() == count
				&& list(tab).getVisibility() == View.VISIBLE);
		List<String> names = new ArrayList<String>();
		// Names are read from fresh rows built by getView, in adapter order.
		for (int i = 0; i < count; i++) {
			names.add(rowText(tab, i, R.id.merchantName));
		}
		return names;
	}
}
