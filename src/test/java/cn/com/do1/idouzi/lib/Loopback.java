/*
 * Serves HTTP on a free loopback port: the one root context logs each request into got, lets the
 * test's Rule reply, then closes the exchange. url() addresses that port, and stop() shuts the
 * server down only once.
 */
package cn.com.do1.idouzi.lib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A loopback server that records each request ("METHOD uri|body|cookie") and answers by the test's rule. */
final class Loopback {
	interface Rule {
		void answer(String uri, HttpExchange ex) throws IOException;
	}

	final List<String> got = new CopyOnWriteArrayList<>();
	private final HttpServer http;

	Loopback(Rule rule) throws IOException {
		// Port 0 makes the system choose a free port, which url() reads back.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String uri = ex.getRequestURI().toString();
			got.add(ex.getRequestMethod() + " " + uri + "|" + body + "|" + ex.getRequestHeaders().getFirst("Cookie"));
			rule.answer(uri, ex);
			ex.close();
		});
		http.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		// A length of -1 tells HttpExchange that no body follows, whereas 0 would start a chunked
		// body of unknown size.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}

	private boolean stopped;

	void stop() {
		if (!stopped) {
			http.stop(0);
		}
		stopped = true;
	}
}
