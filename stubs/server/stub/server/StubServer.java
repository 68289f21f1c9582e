// A stand-in for the app's backend server, for tests and local runs: it is not part of the app.
// It answers index.php?act=... (query string and/or form body) from a state that starts with
// stubs/server/seed.json and changes with every request (see Acts), serves the pictures it holds
// at /img/NAME and update files at /apk/NAME, and keeps an SMS outbox instead of sending SMS.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	public static final int PORT = 18080;
	private final HttpServer http;
	private final String base;
	private final Acts acts;
	private final Map<String, byte[]> files = new HashMap<>();
	private final List<String> outbox = new ArrayList<>();

	/** Starts a server on 127.0.0.1:port (0 picks a free port) with the seed state. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start on port " + port, e);
		}
	}

	private StubServer(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		acts = new Acts(this, Files.readString(Path.of("stubs/server/seed.json")));
		http.createContext("/", this::serve);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The base URL, e.g. http://127.0.0.1:18080/ */
	public String url() {
		return base;
	}

	/** The last verification code sent by SMS to this mobile, or null. */
	public String lastCode(String mobile) {
		synchronized (acts) {
			String[] c = acts.codes.get(mobile);
			return c == null ? null : c[0];
		}
	}

	/** Every SMS sent so far, as "mobile: text". */
	public synchronized List<String> outbox() {
		return new ArrayList<>(outbox);
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("stub server listening at " + s.url());
		Thread.currentThread().join();
	}

	synchronized void sms(String mobile, String text) {
		outbox.add(mobile + ": " + text);
		System.out.println("[SMS to " + mobile + "] " + text);
	}

	/** Keeps the bytes as a picture and returns its URL (the name is derived from the content). */
	synchronized String store(byte[] b, String ext) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(b);
			String name = String.format("u%016x.%s", new java.math.BigInteger(1, Arrays.copyOf(d, 8)), ext);
			files.put("img/" + name, b);
			return base + "img/" + name;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small solid-colour PNG for a seed colour like "#3366cc"; returns its URL. */
	synchronized String colour(String hex) {
		String name = "img/c" + hex.substring(1).toLowerCase() + ".png";
		if (!files.containsKey(name)) try {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.decode(hex));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(name, out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return base + name;
	}

	/** The update package of a version (a small zip naming the version); returns its URL. */
	synchronized String apk(String version) throws IOException {
		String name = "apk/update-" + version + ".apk";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("version.txt"));
			z.write(version.getBytes(StandardCharsets.UTF_8));
		}
		files.put(name, out.toByteArray());
		return base + name;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("img/") || path.startsWith("apk/")) {
				byte[] f;
				synchronized (this) {
					// a size suffix such as _91x91 before the extension asks for the same picture
					f = files.getOrDefault(path, files.get(path.replaceAll("_\\d+x\\d+(\\.\\w+)$", "$1")));
				}
				String type = path.endsWith(".apk") ? "application/vnd.android.package-archive"
						: path.endsWith(".jpg") ? "image/jpeg" : "image/png";
				send(ex, f == null ? 404 : 200, type, f == null ? "not found".getBytes() : f);
				return;
			}
			if (!path.equals("index.php") && !path.isEmpty()) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			form(new String(body, StandardCharsets.UTF_8), p);
			JSONObject reply;
			try {
				reply = acts.handle(p);
			} catch (Exception e) {
				e.printStackTrace();
				reply = Acts.fail("服务器错误：" + e);
			}
			System.out.println("[stub] " + p.getOrDefault("act", "?") + " -> " + reply.optString("return")
					+ (reply.has("info") ? " " + reply.optString("info") : ""));
			send(ex, 200, "application/json; charset=utf-8", texts(reply).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The app reads every value as text, so every scalar goes out as a JSON string. */
	static Object texts(Object v) {
		try {
			if (v instanceof JSONObject) {
				JSONObject o = (JSONObject) v, r = new JSONObject();
				for (Iterator<String> i = o.keys(); i.hasNext();) {
					String k = i.next();
					r.put(k, texts(o.get(k)));
				}
				return r;
			}
			if (v instanceof JSONArray) {
				JSONArray a = (JSONArray) v, r = new JSONArray();
				for (int i = 0; i < a.length(); i++) r.put(texts(a.get(i)));
				return r;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
	}
}
