/*
 * Drives the library's paging list views against a loopback server serving rows r1 to r5 three
 * ways: /page by page number with a page_total of 3, /sub by start offset with a total of 5, and
 * any other path as a feed continued after a given tid with a left_count. Each test wires a
 * listener whose callbacks increment `answered`, then scrolls to the end or taps a footer and
 * waits until `answered` reaches the expected count. `rows` backs the adapters and names() reads
 * it back, while requested() cuts the server's log to each path and first parameter, so both what
 * is shown and what is asked for are checked. emptyBoard and failPage2 switch the /page answers.
 */
package cn.com.do1.idouzi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.do1.common.listview.PaginationGridView;
import cn.com.do1.common.listview.PaginationListView;
import cn.com.do1.common.listview.PaginationListView1;
import cn.com.do1.common.listview.PaginationListener;
import cn.com.do1.common.listview.SubsectionListView;
import cn.com.do1.common.util.SimpleAdapterAdvance;
import cn.com.do1.idouzi.AppTestBase;
import cn.com.do1.idouzi.R;
import cn.com.do1.idouzi.util.CommonListView;
import cn.com.do1.idouzi.util.CommonListView1;
import cn.com.do1.idouzi.util.CommonPageListViewListener;
import cn.com.do1.idouzi.util.CommonPageListViewListener1;

/** Rows r1..r5; /page answers by page number (2 a page), /sub by offset, /feed after the last tid. */
public class ListPagingTest extends AppTestBase {
	private Loopback web;
	private Activity screen;
	private final List<Map<String, Object>> rows = new ArrayList<>();
	private boolean emptyBoard, failPage2;
	private volatile int answered;

	private static int arg(String uri, String name) {
		// The value may carry an "r" prefix, as tids do: "tid=r2" gives 2, and an empty value or a
		// missing name gives 0.
		Matcher m = Pattern.compile("[?&]" + name + "=r?(\\d*)").matcher(uri);
		return m.find() && !m.group(1).isEmpty() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static String items(int from, int to) {
		StringBuilder sb = new StringBuilder();
		// Rows stop at r5: items(5, 6) gives only r5, and items(6, 7) gives "[]".
		for (int i = from; i <= Math.min(to, 5); i++) {
			sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":\"r" + i + "\",\"tid\":\"r" + i + "\"}");
		}
		return "[" + sb + "]";
	}

	@Before
	public void startWeb() throws Exception {
		web = new Loopback((uri, ex) -> {
			String reply;
			if (uri.startsWith("/page")) {
				int p = arg(uri, "page");
				reply = emptyBoard ? "{\"return\":\"0\",\"desc\":\"暂无相关内容\"}"
						: "{\"return\":\"1\",\"page\":{\"page_total\":3},\"item\":" + items(2 * p - 1, 2 * p) + "}";
				// Only the first request for page 2 fails, because the switch is cleared as it
				// fires.
				if (p == 2 && failPage2) {
					failPage2 = false;
					Loopback.send(ex, 500, "");
					return;
				}
			} else if (uri.startsWith("/sub")) {
				int start = arg(uri, "start");
				reply = "{\"total\":5,\"item\":" + items(start, start + 1) + "}";
			} else {
				int after = arg(uri, "tid");
				// left_count is 3 minus the last tid, never below 0: after tid r2 it is 1, after
				// r4 it is 0.
				reply = "{\"result_code\":\"200\",\"left_count\":" + Math.max(0, 3 - after) + ",\"data\":"
						+ items(after + 1, after + 2) + "}";
			}
			Loopback.send(ex, 200, reply);
		});
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	private String names() {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> r : rows) {
			sb.append(r.get("name")).append(' ');
		}
		return sb.toString().trim();
	}

	/** Scrolls to the last row and stops there, then waits for the requests to be answered. */
	private void scrollToEnd(AbsListView.OnScrollListener list, ListView lv, int requests) {
		// Reports the last row visible and then an idle scroll state, which the lists take as a
		// request for the next page.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitUntil(() -> answered == requests);
	}

	private String requested() {
		StringBuilder sb = new StringBuilder();
		for (String g : web.got) {
			// Keeps the text between the first '/' and the first '&': "GET /page?page=1&act=..."
			// becomes "page?page=1".
			sb.append(g.substring(g.indexOf('/') + 1, g.indexOf('&'))).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void byPageNumberAFailedPageIsRetriedFromTheFooterAndPagingStopsAtTheLast() {
		CommonListView list = new CommonListView(screen, null);
		screen.setContentView(list);
		SimpleAdapter adapter = new SimpleAdapter(screen, rows, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 });
		list.setOnPageListViewListener(new CommonPageListViewListener(list, rows, adapter) {
			public void requestSuccess(AdapterView<?> v, String data, boolean add) {
				super.requestSuccess(v, data, add);
				answered++;
			}

			public void requestFailure(AdapterView<?> v, String data, boolean add) {
				super.requestFailure(v, data, add);
				answered++;
			}

			public void requestSuccessXML(AdapterView<?> v, String r, boolean add, int no, int count) {
			}

			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			}
		});
		failPage2 = true;
		list.doGetRequest(web.url("/page?page=%s&act=%s"), 1, "李");
		waitUntil(() -> answered == 1);
		ListView lv = list.getListView();
		// Scrolling asks for page 2, which the server fails, so the footer shows the retry
		// message.
		scrollToEnd(list, lv, 2);
		View footer = list.findViewById(R.id.message);
		assertEquals("网络错误，请重试！", ((TextView) footer).getText().toString());
		// The footer's row view is the message's grandparent; tapping it at position 2 retries
		// page 2.
		lv.performItemClick((View) footer.getParent().getParent(), 2, 0);
		waitUntil(() -> answered == 3);
		scrollToEnd(list, lv, 4);
		// Page 3 is the last of page_total 3, so the second scroll makes no request and the count
		// stays at 4.
		scrollToEnd(list, lv, 4);
		assertEquals("r1 r2 r3 r4 r5", names());
		assertEquals("page?page=1 page?page=2 page?page=2 page?page=3", requested());
		// The keyword stays encoded in the address of later pages.
		assertTrue(web.got.get(3), web.got.get(3).contains("&act=%E6%9D%8E&"));
		assertEquals(5, adapter.getCount());

		// A "return" of 0 hides the list and shows the server's desc text instead.
		emptyBoard = true;
		list.doGetRequest(web.url("/page?page=%s&act=%s"), 1, "list");
		waitUntil(() -> answered == 5);
		assertEquals(View.GONE, lv.getVisibility());
		assertEquals("暂无相关内容", AppTestBase.visibleTexts(list).trim());

		// A POST with a raw body still gets its requestId, here 0, in the address.
		list.doPostRequest(web.url("/page"), "page=3&act=list");
		waitUntil(() -> answered == 6);
		assertEquals("POST /page?requestId=0|page=3&act=list|null", web.got.get(5));
	}

	@Test
	public void aGridShowsItsFooterWhileItLoadsAPageAndAFooterGivenAsAViewLoadsOneOnATap() {
		PaginationListener pages = new PaginationListener() {
			public void requestSuccess(AdapterView<?> v, String resp, boolean add) {
				answered++;
			}

			public void requestSuccessXML(AdapterView<?> v, String resp, boolean add, int no, int count) {
			}

			public void requestFailure(AdapterView<?> v, String resp, boolean add) {
			}

			public int getTotalPage(AdapterView<?> v, boolean add) {
				return 3;
			}

			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			}
		};
		PaginationGridView grid = new PaginationGridView(screen, null);
		screen.setContentView(grid);
		grid.setOnPageGridViewListener(pages);
		grid.doGetRequest(web.url("/page?page=%s&size=%s&k=%s"), 1, 2, "李");
		waitUntil(() -> answered == 1);
		// Loading the next page by hand shows the loading footer while that page is being fetched.
		grid.loadData();
		assertEquals("正在加载更多数据...", AppTestBase.visibleTexts(grid).trim());
		waitUntil(() -> answered == 2);
		assertTrue(web.got.get(1), web.got.get(1).contains("page=2&size=2&k=%E6%9D%8E&"));

		PaginationListView list = new PaginationListView(screen, null);
		// The footer is an inner class of the list it belongs to; init gives its layout and
		// message view, and tapping it loads the next page.
		PaginationListView.FootViewLinearLayout own = list.new FootViewLinearLayout(screen);
		own.init(R.layout.common_footerview, R.id.message);
		list.addFooterView(own);
		list.setOnPageListViewListener(pages);
		list.doGetRequest(web.url("/page?page=%s&size=%s"), 1, 2);
		waitUntil(() -> answered == 3);
		list.getListView().performItemClick(own, 2, 0);
		waitUntil(() -> answered == 4);

		PaginationListView1 list1 = new PaginationListView1(screen, null);
		PaginationListView1.FootViewLinearLayout own1 = list1.new FootViewLinearLayout(screen);
		own1.init(R.layout.common_footerview, R.id.message);
		list1.addFooterView(own1);
		list1.setOnPageListViewListener(pages);
		// The feed's first request passes an empty tid.
		list1.doGetRequest(web.url("/feed?page=%s&size=%s&type=%s&tid=%s"), 1, 2, "hot", "");
		waitUntil(() -> answered == 5);
		list1.getListView().performItemClick(own1, 2, 0);
		waitUntil(() -> answered == 6);

		SubsectionListView sub = new SubsectionListView(screen, null);
		SubsectionListView.FootViewLinearLayout ownSub = sub.new FootViewLinearLayout(screen);
		ownSub.init(R.layout.common_footerview, R.id.message);
		sub.addFooterView(ownSub);
		sub.setOnSubListViewListener(new SubsectionListView.OnSubListViewListener() {
			public void requestSuccess(String response, boolean more) {
				answered++;
			}

			public void requestFailure(String response, boolean more) {
			}

			public int getTotalSize(boolean more) {
				return 5;
			}

			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			}
		});
		sub.doGetRequest(web.url("/sub?start=%s&size=%s&k=%s"), 1, 2, "李 a");
		waitUntil(() -> answered == 7);
		((ListView) sub.getChildAt(0)).performItemClick(ownSub, 2, 0);
		waitUntil(() -> answered == 8);
		// Offsets move by the size: 1, then 3.
		assertEquals("GET /sub?start=3&size=2&k=%E6%9D%8E+a&requestId=1||null", web.got.get(7));
		assertEquals("page?page=1 page?page=2 page?page=1 page?page=2 feed?page=1 feed?page=2 sub?start=1 sub?start=3",
				requested());
	}

	@Test
	public void byOffsetARefreshStartsOverAtTheGivenOffset() {
		SubsectionListView list = new SubsectionListView(screen, null);
		screen.setContentView(list);
		list.setOnSubListViewListener(new SubsectionListView.OnSubListViewListener() {
			public void requestSuccess(String response, boolean more) {
				// more is false for a fresh load, so the earlier rows are cleared first.
				if (!more) {
					rows.clear();
				}
				try {
					JSONArray a = new org.json.JSONObject(response).getJSONArray("item");
					for (int i = 0; i < a.length(); i++) {
						Map<String, Object> r = new HashMap<>();
						r.put("name", a.getJSONObject(i).getString("name"));
						rows.add(r);
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				answered++;
			}

			public void requestFailure(String response, boolean more) {
			}

			public int getTotalSize(boolean more) {
				return 5;
			}

			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			}
		});
		ListView lv = (ListView) list.getChildAt(0);
		list.doGetRequest(web.url("/sub?start=%s&size=%s"), 1, 2);
		waitUntil(() -> answered == 1);
		scrollToEnd(list, lv, 2);
		scrollToEnd(list, lv, 3);
		// Offset 5 already reached the total of 5, so this scroll makes no request.
		scrollToEnd(list, lv, 3);
		assertEquals("r1 r2 r3 r4 r5", names());
		// Starting again resets the offset to 1: the rows are cleared, and one more page gives r1
		// to r4.
		list.doGetRequest(web.url("/sub?start=%s&size=%s"), 1, 2);
		waitUntil(() -> answered == 4);
		scrollToEnd(list, lv, 5);
		assertEquals("r1 r2 r3 r4", names());
		assertEquals("sub?start=1 sub?start=3 sub?start=5 sub?start=1 sub?start=3", requested());
	}

	@Test
	public void byCursorTheNextPageStartsAfterTheLastRowsTid() {
		CommonListView1 list = new CommonListView1(screen, null);
		screen.setContentView(list);
		SimpleAdapterAdvance adapter = new SimpleAdapterAdvance(screen, rows, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }, new String[0], new int[0]);
		list.setOnPageListViewListener(new CommonPageListViewListener1(list, rows, adapter) {
			public void requestSuccess(AdapterView<?> v, String data, boolean add) {
				super.requestSuccess(v, data, add);
				answered++;
			}

			public void requestSuccessXML(AdapterView<?> v, String r, boolean add, int no, int count) {
			}

			public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
			}
		});
		ListView lv = list.getListView();
		// "热" is sent encoded as %E7%83%AD.
		list.doGetRequest(web.url("/feed?page=%s&size=%s&type=%s&tid=%s"), 1, 2, "热", "");
		waitUntil(() -> answered == 1);
		scrollToEnd(list, lv, 2);
		scrollToEnd(list, lv, 3);
		scrollToEnd(list, lv, 3);
		assertEquals("r1 r2 r3 r4 r5", names());
		// The footer is gone once left_count reaches 0.
		assertEquals(0, lv.getFooterViewsCount());
		// Each next page passes the last row's tid, r2 then r4; the first request carries
		// requestId 0 and the later ones 1, and splitting on a space or a bar keeps just the path.
		assertEquals("[/feed?page=1&size=2&type=%E7%83%AD&tid=&requestId=0, /feed?page=2&size=2&type=%E7%83%AD&tid=r2&requestId=1, "
				+ "/feed?page=3&size=2&type=%E7%83%AD&tid=r4&requestId=1]",
				Arrays.toString(web.got.stream().map(g -> g.split("[ |]")[1]).toArray()));
	}
}
