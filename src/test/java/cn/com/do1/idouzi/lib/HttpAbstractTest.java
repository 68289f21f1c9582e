/*
 * Checks HttpAbstract and HttpEngine against a loopback server that records each request as method
 * and path, body and cookie, joined by bars. Caller appends each before, ok and fail callback to
 * `seen`, and `call` runs a request, then waits until the expected number of callbacks has
 * arrived, because answers come back asynchronously. The server answers "n" plus the number of
 * requests it has recorded, so each answer shows which request it belongs to; /login paths also
 * set two cookies and /bad paths fail with status 500.
 */
package cn.com.do1.idouzi.lib;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.com.do1.common.http.HttpAbstract;
import cn.com.do1.common.http.HttpEngine;
import cn.com.do1.idouzi.AppTestBase;

public class HttpAbstractTest extends AppTestBase {
	private final List<String> seen = new ArrayList<>();
	private Loopback web;

	private class Caller extends HttpAbstract {
		protected void requestBefore(int id) {
			seen.add("before " + id);
		}

		public void success(String data, int id) {
			seen.add("ok " + id + " " + data);
		}

		public void failure(String data, int id) {
			seen.add("fail " + id + " " + data);
		}

		public void downloading(int size, int loaded) {
		}
	}

	@Before
	public void startWeb() throws Exception {
		web = new Loopback((uri, ex) -> {
			if (uri.startsWith("/login")) {
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=abc; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "u=9");
			}
			// The request is recorded before this runs, so the first answer is n1.
			Loopback.send(ex, uri.startsWith("/bad") ? 500 : 200, "n" + web.got.size());
		});
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	private void call(Runnable r, int answers) {
		int before = seen.size();
		r.run();
		// Counting from the size before the call makes the wait independent of earlier calls; a
		// Caller request adds a before and an answer, two in all.
		waitUntil(() -> seen.size() == before + answers);
	}

	@Test
	public void getAndPostCarryTheRequestIdAndTheParamsInTheirPlace() {
		Caller c = new Caller();
		// Parameters are URL-encoded into the %s slots, "李 a&b" becoming %E6%9D%8E+a%26b, and
		// requestId=7 is appended.
		call(() -> c.doGetRequest(7, web.url("/q?name=%s&n=%s"), "李 a&b", 3), 2);
		// A POST moves the query into the body and leaves only requestId in the address.
		call(() -> c.doPostRequest(5, web.url("/p?x=%s&y=2"), "a&b"), 2);
		// Once post data is set, it is sent as the body in place of the formatted parameters.
		c.setPostData("raw=1");
		call(() -> c.doPostRequest(6, web.url("/p?x=%s"), "z"), 2);
		assertEquals(Arrays.asList("GET /q?name=%E6%9D%8E+a%26b&n=3&requestId=7||null",
				"POST /p?requestId=5|x=a%26b&y=2|null", "POST /p?requestId=6|raw=1|null"), web.got);
		assertEquals(Arrays.asList("before 7", "ok 7 n1", "before 5", "ok 5 n2", "before 6", "ok 6 n3"), seen);
	}

	@Test
	public void anEngineSendsTheBodyItIsGivenAndStopsRunningOnceTheReplyIsRead() {
		Caller c = new Caller();
		HttpEngine bytes = new HttpEngine(c), text = new HttpEngine(c);
		bytes.setMethod(HttpEngine.Method.POST);
		bytes.setUrl(web.url("/p?requestId=3"));
		// An engine used directly calls no requestBefore, so each request yields one callback.
		call(() -> bytes.request("b=1".getBytes()), 1);
		// The second engine starts only after the first has stopped running.
		waitUntil(() -> !bytes.isRunning());
		text.setMethod(HttpEngine.Method.POST);
		text.setUrl(web.url("/p?requestId=4"));
		text.setPostData("s=2");
		call(text::request, 1);
		assertEquals(Arrays.asList("POST /p?requestId=3|b=1|null", "POST /p?requestId=4|s=2|null"), web.got);
	}

	@Test
	public void aCachedGetIsAnsweredAtOnceWithoutTheServer() {
		Caller c = new Caller();
		c.setUseCache(true);
		call(() -> c.doGetRequest(1, web.url("/c?k=%s"), "v"), 2);
		// The repeated cached GET is answered at once with the first reply n1, with no before and
		// no second request, so there is no wait.
		c.doGetRequest(1, web.url("/c?k=%s"), "v");
		assertEquals(Arrays.asList("before 1", "ok 1 n1", "ok 1 n1"), seen);
		assertEquals(1, web.got.size());
	}

	@Test
	public void theSessionCookieOutlivesRepliesThatSetNone() {
		Caller c = new Caller();
		call(() -> c.doGetRequest(1, web.url("/login")), 2);
		// Both cookies are kept as name=value each followed by ";", their Path attribute dropped.
		assertEquals("JSESSIONID=abc;u=9;", c.getSessionId());
		call(() -> c.doGetRequest(2, Collections.singletonMap("Cookie", c.getSessionId()), web.url("/me")), 2);
		call(() -> c.doGetRequest(3, Collections.singletonMap("Cookie", c.getSessionId()), web.url("/me")), 2);
		// The third request, after /me replies that set no cookie, still carries the session
		// cookie.
		assertEquals("GET /me?requestId=3||JSESSIONID=abc;u=9;", web.got.get(2));
	}

	@Test
	public void aServerErrorOrNoServerReportsTheFailureUnderItsRequestId() {
		Caller c = new Caller();
		call(() -> c.doGetRequest(4, web.url("/bad")), 2);
		String gone = web.url("/x");
		// The server is stopped so the POST cannot connect; a 500 and no server give the same
		// failure text.
		web.stop();
		call(() -> c.doPostRequest(8, gone + "?a=%s", "1"), 2);
		assertEquals(Arrays.asList("before 4", "fail 4 网络连接错误或服务器没有响应!", "before 8",
				"fail 8 网络连接错误或服务器没有响应!"), seen);
	}
}
