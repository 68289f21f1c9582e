// Part of the stand-in for the app's backend server (see StubServer): the stored state and the
// actions ("act") of index.php. Every reply is computed from the request and this state.
package stub.server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Acts {
	static final int PAGE_SIZE = 10;
	static final String[] TABLES = { "members", "topics", "favs", "tags", "goods", "exchanges", "records",
			"reminders", "cities", "areas", "merchants" };
	final StubServer srv;
	final JSONObject conf;
	final Map<String, List<JSONObject>> db = new HashMap<>();
	/** mobile -> {code, sessionid} of the last SMS code sent */
	final Map<String, String[]> codes = new HashMap<>();
	final Random rnd = new Random();

	Acts(StubServer srv, String seed) throws JSONException {
		this.srv = srv;
		conf = new JSONObject(seed);
		for (String name : TABLES) {
			List<JSONObject> rows = new ArrayList<>();
			JSONArray a = conf.optJSONArray(name);
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject r = a.getJSONObject(i);
				for (String f : new String[] { "avatar", "img", "picture" })
					if (r.optString(f).startsWith("#")) r.put(f, srv.colour(r.getString(f)));
				rows.add(r);
			}
			db.put(name, rows);
		}
	}

	synchronized JSONObject handle(Map<String, String> p) throws Exception {
		String act = arg(p, "act");
		JSONObject m = me(p);
		String mob = m == null ? "" : m.optString("mobile");
		Predicate<JSONObject> mine = x -> x.optString("mobile").equals(mob);
		switch (act) {
		case "login":
			return m == null ? fail("账号或密码错误") : ok("info", "登录成功", "user_name", m.optString("name"));
		case "sendsms": {
			String to = arg(p, "email").trim();
			if (!to.matches("1\\d{10}")) return fail("手机号码格式错误");
			String code = String.format("%06d", rnd.nextInt(1000000)), sid = Long.toHexString(rnd.nextLong());
			codes.put(to, new String[] { code, sid });
			srv.sms(to, "您的验证码是" + code);
			return ok("info", "验证码已发送到" + to, "sessionid", sid);
		}
		case "register": return register(p);
		case "index": {
			JSONArray advs = new JSONArray();
			String[] kinds = { "help", "share" };
			for (int i = 0; i < 2; i++) {
				List<JSONObject> l = topics(kinds[i], null);
				advs.put(o("name", conf.getJSONArray("boards").optString(i), "count", l.size(), "tags", hotTags(l)));
			}
			return page(p, topics("help", null), this::topicRow).put("advs", advs);
		}
		case "sharelist": {
			String tag = arg(p, "tag"), kw = arg(p, "keyword").trim().toLowerCase();
			JSONArray tags = new JSONArray();
			for (JSONObject x : db.get("tags")) tags.put(x);
			return page(p, topics("share", x -> (tag.isEmpty() || tagsOf(x).contains(tag))
					&& (kw.isEmpty() || x.optString("text").toLowerCase().contains(kw))), this::topicRow).put("tags", tags);
		}
		case "sharedetail": case "helpdetail": {
			JSONObject x = find("topics", arg(p, "topic_id"));
			if (x == null) return fail("该内容不存在");
			int id = x.optInt("id");
			return page(p, topics("reply", y -> y.optInt("parent") == id), this::topicRow).put("detail", topicRow(x));
		}
		case "scorelist":
			return page(p, rows("goods", x -> true, false), x -> o("id", x.opt("id"), "sub_name", x.opt("name"),
					"score", x.opt("score"), "img", x.opt("img"),
					"count", rows("exchanges", e -> e.optInt("goods") == x.optInt("id"), false).size()));
		case "check_update": {
			JSONObject v = conf.getJSONObject("version");
			String max = v.getString("max");
			if (compareVersions(max, arg(p, "version")) <= 0) return fail("已经是最新版本");
			return ok("maxVersion", max, "android_url", srv.apk(max), "content", v.optString("content"));
		}
		case "all_area_type_list": {
			String cid = arg(p, "city_id");
			JSONObject c = find("cities", cid);
			if (c == null) return fail("没有该城市");
			return ok("city_name", c.opt("name"), "quan",
					arr(rows("areas", x -> x.optString("city").equals(cid), false), x -> o("id", x.opt("id"), "name", x.opt("name"))));
		}
		case "near_merchant_list": case "keyword_search_list": case "area_search_list":
			return merchants(act, p);
		}
		if (!Arrays.asList("sendfav", "sendshare", "sendreply", "usharelist", "uhelplist", "u", "avatar", "scorechange",
				"uscorelist", "uscore_record", "ufavlist", "delfav", "upartylist", "delmsg", "sendmsg").contains(act))
			return fail("未知的操作：" + act);
		if (m == null) return fail("请先登录");
		switch (act) {
		case "sendfav": {
			JSONObject x = find("topics", arg(p, "topic_id"));
			if (x == null) return fail("该内容不存在");
			if (x.optString("author").equals(mob)) return fail("不能使用自己的共享");
			if (!rows("favs", mine.and(f -> f.optInt("topic") == x.optInt("id")), false).isEmpty())
				return fail("已经使用过了");
			add("favs", o("mobile", mob, "topic", x.optInt("id"), "time", now()));
			return ok("info", "使用成功，已加入我的收藏", "count", rows("favs", mine, false).size());
		}
		case "sendshare": case "sendreply": {
			boolean reply = act.equals("sendreply");
			String text = arg(p, "content").trim();
			JSONObject parent = find("topics", arg(p, "topic_id"));
			if (text.isEmpty()) return fail("内容不能为空");
			if (reply && parent == null) return fail("该内容不存在");
			String img = picture(arg(p, "pic"));
			if (img == null) return fail("图片数据无法识别");
			JSONArray tags = new JSONArray();
			for (JSONObject t : db.get("tags"))
				if (text.toLowerCase().contains(t.optString("name").toLowerCase())) tags.put(t.optString("name"));
			add("topics", o("kind", reply ? "reply" : "share", "parent", reply ? parent.optInt("id") : 0, "author", mob,
					"text", text, "time", now(), "tags", tags, "img", img));
			int pts = conf.getJSONObject("points").optInt(act + (img.isEmpty() ? "" : "_pic"));
			earn(m, pts, (reply ? "回应：" : "共享：") + text);
			return ok("info", (reply ? "回应成功" : "共享成功") + "，获得" + pts + "积分", "score", pts);
		}
		case "usharelist": case "uhelplist":
			return page(p, topics(act.equals("usharelist") ? "share" : "help", x -> x.optString("author").equals(mob)), this::topicRow);
		case "u":
			if (!p.containsKey("my_intro")) return ok("user", user(m, false));
			m.put("intro", arg(p, "my_intro"));
			return ok("info", "个性签名已修改");
		case "avatar": {
			String img = picture(arg(p, "pic"));
			if (img == null || img.isEmpty()) return fail("请选择一张头像图片");
			m.put("avatar", img);
			int pts = conf.getJSONObject("points").optInt("avatar");
			earn(m, pts, "更换头像");
			return ok("info", "头像已更换，获得" + pts + "积分", "score", pts, "user_avatar", img);
		}
		case "scorechange": {
			JSONObject g = find("goods", arg(p, "goods_id"));
			if (g == null) return fail("该礼品不存在");
			for (String k : new String[] { "consignee", "address", "postcode", "phone" })
				if (arg(p, k).trim().isEmpty()) return fail("请填写完整的收货信息");
			int cost = g.optInt("score"), left = m.optInt("total") - m.optInt("used");
			if (cost > left) return fail("积分不足，还差" + (cost - left) + "积分");
			m.put("used", m.optInt("used") + cost);
			JSONObject e = o("mobile", mob, "goods", g.opt("id"), "score", cost, "time", now());
			for (String k : new String[] { "consignee", "address", "postcode", "phone" }) e.put(k, arg(p, k).trim());
			add("exchanges", e);
			add("records", o("mobile", mob, "text", "兑换：" + g.optString("name"), "time", now(), "score", "-" + cost));
			return ok("info", "兑换成功，扣除" + cost + "积分");
		}
		case "uscorelist":
			return page(p, rows("exchanges", mine, true), x -> {
				JSONObject g = find("goods", x.optString("goods"));
				return o("id", x.opt("id"), "name", g.opt("name"), "img", g.opt("img"), "score", x.opt("score"),
						"create_time", x.opt("time"));
			}).put("user", user(m, true));
		case "uscore_record":
			return page(p, rows("records", mine, true), x -> o("id", x.opt("id"), "share_content", x.opt("text"),
					"create_time", x.opt("time"), "score", x.opt("score"))).put("user", user(m, true));
		case "ufavlist":
			return page(p, rows("favs", mine, true), f -> {
				JSONObject r = topicRow(find("topics", f.optString("topic")));
				return set(r, "fav_id", r.opt("id"), "id", f.opt("id"));
			});
		case "delfav": {
			Set<String> ids = new HashSet<>(Arrays.asList(arg(p, "ids").replace(" ", "").split(",")));
			int n = remove("favs", mine.and(f -> ids.contains(f.optString("id"))));
			return n == 0 ? fail("没有可删除的收藏")
					: ok("info", "已删除" + n + "条收藏", "count", rows("favs", mine, false).size());
		}
		case "upartylist":
			return page(p, rows("reminders", mine, true), x -> o("id", x.opt("id"), "share_content", x.opt("text"),
					"send_mobile", x.opt("mobiles"), "create_time", x.opt("time"), "act_time", x.opt("act_time")));
		case "delmsg":
			return remove("reminders", mine.and(x -> x.optString("id").equals(arg(p, "id")))) == 0
					? fail("该提醒不存在") : ok("info", "提醒已删除");
		default: // sendmsg
			return sendmsg(p, m);
		}
	}

	JSONObject register(Map<String, String> p) throws JSONException {
		String mob = arg(p, "email").trim();
		boolean auto = "auto".equals(arg(p, "type"));
		String[] sent = codes.get(mob);
		if (member(mob) != null) return fail("该手机号码已注册");
		if (sent == null) return fail("请先获取验证码");
		if (!sent[0].equals(arg(p, "code").trim()) || !sent[1].equals(arg(p, "sessionid"))) return fail("验证码错误");
		String pwd = auto ? String.format("%06d", rnd.nextInt(1000000)) : arg(p, "pwd").trim();
		String name = auto ? mob : arg(p, "user_name").trim();
		if (name.isEmpty()) return fail("昵称不能为空");
		if (pwd.length() < 6) return fail("密码不能少于6位");
		JSONObject nc = conf.getJSONObject("newcomer");
		add("members", o("mobile", mob, "pwd", pwd, "name", name, "intro", "", "group", nc.opt("group"),
				"avatar", srv.colour(nc.getString("avatar")), "total", 0, "used", 0));
		if (!auto) return ok("info", "注册成功", "user_name", name);
		srv.sms(mob, "您的登录密码是" + pwd);
		return ok("info", "注册成功，密码已发送到您的手机", "user_name", name, "user_pwd", pwd);
	}

	JSONObject sendmsg(Map<String, String> p, JSONObject m) throws JSONException {
		String text = arg(p, "content").trim(), time = arg(p, "time").trim();
		List<String> to = new ArrayList<>();
		for (String s : arg(p, "mobiles").split("[,，;\\s]+"))
			if (!s.isEmpty()) to.add(s);
		if (text.isEmpty()) return fail("内容不能为空");
		if (to.isEmpty()) return fail("联系人不能为空");
		for (String s : to)
			if (!s.matches("1\\d{10}")) return fail("联系人号码格式错误：" + s);
		boolean now = time.isEmpty() || time.equals("0");
		String when = now();
		if (!now) try {
			when = stamp(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(time));
		} catch (ParseException e) {
			return fail("提醒时间格式错误");
		}
		add("reminders", o("mobile", m.optString("mobile"), "text", text, "time", now(), "act_time", when,
				"mobiles", String.join(",", to)));
		if (!now) return ok("info", "已保存，将于" + when + "发送提醒");
		for (String s : to) srv.sms(s, m.optString("name") + "提醒您：" + text);
		return ok("info", "提醒已发送");
	}

	JSONObject merchants(String act, Map<String, String> p) throws JSONException {
		String cid = arg(p, "city_id"), kw = arg(p, "keyword").trim();
		Set<String> ids = new HashSet<>(Arrays.asList(arg(p, "ids").replace(" ", "").split(",")));
		double lon = number(arg(p, "lon")), lat = number(arg(p, "lat"));
		boolean near = act.startsWith("near") && (lon != 0 || lat != 0), byArea = act.startsWith("area");
		if (act.startsWith("keyword") && kw.isEmpty()) return fail("请输入关键字");
		List<JSONObject> l = rows("merchants", x -> byArea ? ids.contains(x.optString("area"))
				: (near || cid.isEmpty() || x.optString("city").equals(cid))
						&& (x.optString("name") + x.optString("address")).contains(kw), false);
		if (near) l.sort(Comparator.comparingDouble(x -> distance(lon, lat, x.optDouble("lon"), x.optDouble("lat"))));
		return page(p, l, x -> o("id", x.opt("id"), "name", x.opt("name"), "address", x.opt("address"), "tel", x.opt("tel"),
				"lon", x.opt("lon"), "lat", x.opt("lat"), "picture", x.opt("picture"), "city_id", x.opt("city"),
				"area_id", x.opt("area")))
				.put("city", arr(db.get("cities"), x -> o("id", x.opt("id"), "name", x.opt("name"))));
	}

	// ---- rows and replies

	JSONObject topicRow(JSONObject x) {
		JSONObject a = member(x.optString("author"));
		int id = x.optInt("id");
		int uses = rows("favs", f -> f.optInt("topic") == id, false).size();
		return o("id", id, "user_name", a == null ? "" : a.opt("name"), "user_avatar", a == null ? "" : a.opt("avatar"),
				"share_content", x.opt("text"), "create_time", x.opt("time"), "img", x.optString("img"),
				"tags", String.join(" ", tagsOf(x)), "count", uses, "fav_count", uses,
				"relay_count", topics("reply", y -> y.optInt("parent") == id).size());
	}

	/** The member summary; the exchange and record screens read "score" as the points spent. */
	JSONObject user(JSONObject m, boolean spent) {
		int total = m.optInt("total"), used = m.optInt("used");
		String level = "";
		JSONArray levels = conf.optJSONArray("levels");
		for (int i = 0; i < levels.length(); i++)
			if (total >= levels.optJSONArray(i).optInt(0)) level = levels.optJSONArray(i).optString(1);
		String mob = m.optString("mobile");
		return o("user_name", m.opt("name"), "my_intro", m.opt("intro"), "user_avatar", m.opt("avatar"),
				"group_name", m.opt("group"), "level_name", level, "total_score", total, "score", spent ? used : total - used,
				"fav_count", rows("favs", f -> f.optString("mobile").equals(mob), false).size());
	}

	JSONObject page(Map<String, String> p, List<JSONObject> rows, Function<JSONObject, JSONObject> f) {
		int n = rows.size(), pages = (n + PAGE_SIZE - 1) / PAGE_SIZE, pg = Math.max(1, (int) number(arg(p, "page")));
		List<JSONObject> part = rows.subList(Math.min(n, (pg - 1) * PAGE_SIZE), Math.min(n, pg * PAGE_SIZE));
		// An empty list asked for by page goes out as "0" with desc: the app's list shows desc then
		// (the home/help board request also carries the board headers, so it stays "1").
		if (n == 0 && p.containsKey("page") && !arg(p, "act").equals("index")) return fail("暂无相关内容");
		return ok("page", o("page_total", pages, "page", pg, "total", n), "item", arr(part, f));
	}

	String hotTags(List<JSONObject> l) {
		Map<String, Integer> n = new LinkedHashMap<>();
		for (JSONObject x : l)
			for (String t : tagsOf(x)) n.merge(t, 1, Integer::sum);
		List<String> t = new ArrayList<>(n.keySet());
		t.sort((a, b) -> n.get(b) - n.get(a));
		return String.join(" ", t.subList(0, Math.min(3, t.size())));
	}

	List<String> tagsOf(JSONObject x) {
		List<String> l = new ArrayList<>();
		JSONArray a = x.optJSONArray("tags");
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	/** Base64 picture text -> its URL on this server; "" for none, null when it is no PNG/JPEG. */
	String picture(String b64) {
		if (b64.isEmpty() || b64.equals("null")) return "";
		try {
			byte[] b = Base64.getMimeDecoder().decode(b64.replaceAll("\\s", ""));
			boolean png = b.length > 8 && b[0] == (byte) 0x89 && b[1] == 'P', jpg = b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
			return png || jpg ? srv.store(b, png ? "png" : "jpg") : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	void earn(JSONObject m, int pts, String why) throws JSONException {
		m.put("total", m.optInt("total") + pts);
		add("records", o("mobile", m.optString("mobile"), "text", why, "time", now(), "score", "+" + pts));
	}

	// ---- tables

	JSONObject me(Map<String, String> p) {
		JSONObject m = member(arg(p, "email").trim());
		return m != null && m.optString("pwd").equals(arg(p, "pwd")) ? m : null;
	}

	JSONObject member(String mobile) {
		for (JSONObject m : db.get("members"))
			if (m.optString("mobile").equals(mobile)) return m;
		return null;
	}

	JSONObject find(String table, String id) {
		for (JSONObject x : db.get(table))
			if (x.optString("id").equals(id.trim())) return x;
		return null;
	}

	List<JSONObject> topics(String kind, Predicate<JSONObject> f) {
		return rows("topics", x -> x.optString("kind").equals(kind) && (f == null || f.test(x)), true);
	}

	List<JSONObject> rows(String table, Predicate<JSONObject> f, boolean newestFirst) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject x : db.get(table))
			if (f.test(x)) l.add(x);
		if (newestFirst) Collections.reverse(l);
		return l;
	}

	void add(String table, JSONObject r) throws JSONException {
		int max = 0;
		for (JSONObject x : db.get(table)) max = Math.max(max, x.optInt("id"));
		db.get(table).add(r.put("id", max + 1));
	}

	int remove(String table, Predicate<JSONObject> f) {
		int n = db.get(table).size();
		db.get(table).removeIf(f);
		return n - db.get(table).size();
	}

	// ---- small helpers

	static String arg(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Double.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) return d;
		}
		return 0;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String now() {
		return stamp(new Date());
	}

	static String stamp(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	static JSONArray arr(List<JSONObject> l, Function<JSONObject, JSONObject> f) {
		JSONArray a = new JSONArray();
		for (JSONObject x : l) a.put(f.apply(x));
		return a;
	}

	static JSONObject ok(Object... kv) {
		return set(o("return", "1"), kv);
	}

	static JSONObject fail(String msg) {
		return o("return", "0", "info", msg, "desc", msg);
	}

	static JSONObject o(Object... kv) {
		return set(new JSONObject(), kv);
	}

	static JSONObject set(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
			return j;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
