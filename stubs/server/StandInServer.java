/*
 * Stand-in for the platform's social server (/social/), its payment server (/payment/) and the
 * game's web server (/game/, /forum), none of which can be reached here. One HTTP server on
 * 127.0.0.1:18765 that keeps everything in memory, starts from stubs/server/seed.json and answers
 * every path the app calls with what it computed from the requests.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
	public static final int PORT = 18765;
	static final long IDLE_MS = 30 * 60 * 1000L;
	static final Object LOCK = new Object();
	static final String FORUM = "<html><head><meta charset=\"utf-8\"><title>Diễn đàn Kiếm Hiệp</title></head>"
			+ "<body><h1>Diễn đàn Kiếm Hiệp</h1><p>Nơi giao lưu của các hiệp khách.</p></body></html>";
	static HttpServer sServer;

	// All state below is guarded by LOCK.
	static JSONObject seed; // servers, goods, products, cards (+ "used"), gifts
	static final Map<Integer, JSONObject> users = new LinkedHashMap<>();
	static final Map<String, long[]> sessions = new HashMap<>(); // sess_id -> {uid or 0, last use}
	static final Set<String> friends = new HashSet<>(); // "a:b", a < b
	static final Set<String> requests = new HashSet<>(); // "from>to"
	static final Set<String> played = new HashSet<>(), likes = new HashSet<>(), giftsUsed = new HashSet<>(),
			orders = new HashSet<>();
	static final List<JSONObject> games = new ArrayList<>(), news = new ArrayList<>(), comments = new ArrayList<>(),
			activities = new ArrayList<>(), notifications = new ArrayList<>(); // notification "uid" 0 = global
	static final Map<String, String> characters = new HashMap<>(); // "uid:game:server" -> character
	static final Map<String, Long> gameCoins = new HashMap<>(); // "uid:game:server" -> xu sent in
	static final Random rnd = new Random();
	static int nextId = 1000;

	static class Fail extends RuntimeException {
		final JSONObject reply;

		Fail(int code, String message) {
			super(message, null, false, false);
			reply = reply(code, message);
		}
	}

	public static synchronized void ensureStarted() {
		if (sServer != null)
			return;
		try {
			String file = System.getProperty("standin.seed", "stubs/server/seed.json");
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
			HttpServer server = bind();
			if (server == null)
				return;
			load(data);
			server.createContext("/", StandInServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the starting thread: daemon, so
			// the server never keeps a JVM alive on its own.
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			sServer = server;
			System.setProperty("standin.running", "true");
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server: " + e, e);
		}
	}

	/**
	 * Binds the port, or gives null when another class loader of this JVM already serves it. While
	 * another process holds it, waits (ten minutes at most) until it is free.
	 */
	static HttpServer bind() throws Exception {
		for (int i = 0;; i++) {
			try {
				return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			} catch (BindException e) {
				if (System.getProperty("standin.running") != null)
					return null;
				if (i == 600)
					throw e;
				Thread.sleep(1000);
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		ensureStarted();
		System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/");
		Thread.sleep(Long.MAX_VALUE);
	}

	static void load(JSONObject s) throws Exception {
		synchronized (LOCK) {
			seed = s;
			for (JSONObject u : list(s.getJSONArray("users")))
				users.put(u.getInt("uid"), u);
			JSONArray f = s.getJSONArray("friends"), r = s.getJSONArray("requests"), p = s.getJSONArray("played");
			for (int i = 0; i < f.length(); i++)
				friends.add(pair(f.getJSONArray(i).getInt(0), f.getJSONArray(i).getInt(1)));
			for (int i = 0; i < r.length(); i++)
				requests.add(r.getJSONArray(i).getInt(0) + ">" + r.getJSONArray(i).getInt(1));
			for (int i = 0; i < p.length(); i++)
				played.add(p.getJSONArray(i).getInt(0) + ":" + p.getJSONArray(i).getInt(1));
			games.addAll(list(s.getJSONArray("games")));
			news.addAll(list(s.getJSONArray("news")));
			notifications.addAll(list(s.getJSONArray("notifications")));
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String type = "application/json; charset=UTF-8", out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			String ip = ex.getRemoteAddress().getAddress().getHostAddress();
			if (path.equals("forum") || path.startsWith("forum/")) {
				type = "text/html; charset=UTF-8";
				out = FORUM;
			} else
				synchronized (LOCK) {
					out = route(path, p, ip).toString();
				}
		} catch (Fail f) {
			out = f.reply.toString();
		} catch (Exception e) {
			out = reply(4, "Dữ liệu không hợp lệ: " + e.getMessage()).toString();
		}
		byte[] b = out.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static Object route(String path, Map<String, String> p, String ip) throws Exception {
		int slash = path.indexOf('/');
		String api = slash < 0 ? "" : path.substring(slash + 1);
		switch (slash < 0 ? path : path.substring(0, slash)) {
		case "social":
			return social(api, p, ip);
		case "payment":
			return payment(api, p, ip);
		case "game":
			return game(api, p);
		}
		throw new Fail(5, "Không tìm thấy đường dẫn /" + path);
	}

	static JSONObject social(String api, Map<String, String> p, String ip) throws Exception {
		if (api.equals("connect")) {
			String id = UUID.randomUUID().toString().replace("-", "");
			sessions.put(id, new long[] { 0, System.currentTimeMillis() });
			return ok().put("sess_id", id).put("IP", ip);
		}
		long[] s = session(p);
		JSONObject r = ok();
		switch (api) {
		case "login": {
			JSONObject u = byName(param(p, "u"), null);
			if (u == null || !u.getString("password").equals(param(p, "p")))
				throw new Fail(2, "Sai tên đăng nhập hoặc mật khẩu");
			s[0] = u.getInt("uid");
			return copy(r, u, "uid", "username", "displayname");
		}
		case "register": {
			String name = param(p, "username").trim(), pass = param(p, "password"), full = param(p, "fullname").trim();
			if (name.isEmpty() || pass.isEmpty())
				throw new Fail(4, "Tên đăng nhập và mật khẩu không được để trống");
			if (byName(name, null) != null)
				throw new Fail(3, "Tên đăng nhập đã có người sử dụng");
			Map<String, String> dev = new HashMap<>();
			parse(param(p, "device_user"), dev);
			JSONObject u = dev.isEmpty() ? newUser(name, "sgame") : users.get(intParam(dev, "userId", 0));
			if (u == null)
				throw new Fail(5, "Không tìm thấy tài khoản cần chuyển đổi");
			u.put("username", name).put("password", pass).put("type", "sgame").put("email", param(p, "email"))
					.put("mobile", param(p, "mobile")).put("displayname", full.isEmpty() ? name : full);
			s[0] = u.getInt("uid");
			return copy(r, u, "uid", "username", "displayname");
		}
		case "login/openid": {
			String id = param(p, "userName").trim(), type = param(p, "accountType").isEmpty() ? "deviceid" : param(p, "accountType");
			if (id.isEmpty())
				throw new Fail(4, "Thiếu mã tài khoản");
			JSONObject u = byName(id, type);
			String pass = "";
			if (u == null) {
				pass = String.format("%08d", rnd.nextInt(100000000));
				u = newUser(id, type).put("password", pass).put("email", param(p, "email"))
						.put("displayname", param(p, "fullName").isEmpty() ? id : param(p, "fullName"));
			}
			s[0] = u.getInt("uid");
			return r.put("userId", u.getInt("uid")).put("userName", id).put("passw", pass);
		}
		case "user/basic_info":
			return r.put("basic_info", info(param(p, "uid").isEmpty() ? me(s) : user(intParam(p, "uid", 0))));
		case "user/up_basic_info": {
			JSONObject u = me(s);
			for (String k : new String[] { "displayname", "status", "avatar" })
				if (p.containsKey(k))
					u.put(k, p.get(k));
			return r.put("basic_info", info(u));
		}
		case "activity/post": {
			JSONObject u = me(s);
			int to = intParam(p, "to", 0);
			if (to != 0)
				user(to);
			JSONObject a = new JSONObject().put("id", ++nextId).put("uid", u.getInt("uid"))
					.put("username", u.getString("username")).put("to", to).put("content", content(p))
					.put("likes", 0).put("comments", 0).put("time", now());
			activities.add(0, a);
			return r.put("id", a.getInt("id"));
		}
		case "activity": {
			int uid = intParam(p, "uid", 0), me = uid == 0 ? me(s).getInt("uid") : 0;
			if (uid != 0)
				user(uid);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : activities) {
				int from = a.getInt("uid"), to = a.getInt("to");
				if (uid != 0 ? to == uid || to == 0 && from == uid
						: from == me || to == me || friends.contains(pair(me, from)))
					l.add(a);
			}
			return r.put("activities", page(l, p));
		}
		case "activity/detail": {
			JSONObject a = activity(intParam(p, "id", 0));
			return r.put("activity", a).put("comments", page(commentsOf(a), p));
		}
		case "comment":
			return r.put("comments", page(commentsOf(activity(intParam(p, "target", 0))), p));
		case "comment/add": {
			JSONObject u = me(s), a = activity(intParam(p, "target", 0));
			JSONObject c = new JSONObject().put("id", ++nextId).put("target", a.getInt("id"))
					.put("uid", u.getInt("uid")).put("username", u.getString("username")).put("content", content(p))
					.put("time", now());
			comments.add(c);
			a.put("comments", a.getInt("comments") + 1);
			return r.put("id", c.getInt("id"));
		}
		case "activity/like": {
			JSONObject u = me(s), a = activity(intParam(p, "target", 0));
			if (likes.add(a.getInt("id") + ":" + u.getInt("uid")))
				a.put("likes", a.getInt("likes") + 1);
			return r.put("likes", a.getInt("likes"));
		}
		case "friend/request":
		case "friend/noconfirm":
		case "friend/confirm":
		case "friend/decline":
		case "friend/cancel":
		case "friend/unfriend": {
			int me = me(s).getInt("uid"), uid = user(intParam(p, "uid", 0)).getInt("uid");
			String pair = pair(me, uid), in = uid + ">" + me, out = me + ">" + uid;
			switch (api) {
			case "friend/request":
			case "friend/noconfirm":
				if (uid == me || friends.contains(pair))
					throw new Fail(4, uid == me ? "Không thể kết bạn với chính mình" : "Hai bạn đã là bạn bè");
				if (api.equals("friend/request")) {
					requests.add(out);
					return r.put("message", "Đã gửi lời mời kết bạn");
				}
				requests.remove(in);
				requests.remove(out);
				friends.add(pair);
				break;
			case "friend/confirm":
				need(requests.remove(in), "Không có lời mời kết bạn này");
				friends.add(pair);
				break;
			case "friend/decline":
				need(requests.remove(in), "Không có lời mời kết bạn này");
				break;
			case "friend/cancel":
				need(requests.remove(out), "Bạn chưa gửi lời mời kết bạn này");
				break;
			default:
				need(friends.remove(pair), "Hai bạn chưa là bạn bè");
			}
			return r;
		}
		case "friend": {
			int me = me(s).getInt("uid"), st = intParam(p, "status", 0);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values()) {
				int uid = u.getInt("uid");
				if (uid != me && matches(u, param(p, "key_word")) && (st == 0 ? friends.contains(pair(me, uid))
						: requests.contains(st == 1 ? uid + ">" + me : me + ">" + uid)))
					l.add(brief(u).put("friend_status", st));
			}
			return r.put("friends", page(l, p));
		}
		case "friend/suggest": {
			int me = me(s).getInt("uid");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values()) {
				int uid = u.getInt("uid");
				if (uid != me && !friends.contains(pair(me, uid)) && !requests.contains(uid + ">" + me)
						&& !requests.contains(me + ">" + uid))
					l.add(brief(u));
			}
			return r.put("users", page(l, p));
		}
		case "user/search": {
			String kw = param(p, "key_word"), field = kw.indexOf(':') > 0 ? kw.substring(0, kw.indexOf(':')) : "";
			boolean byField = field.matches("username|name|email|mobile");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values())
				if (u.getInt("uid") != s[0] && (byField ? contains(u.optString(field.equals("name") ? "displayname" : field),
						kw.substring(field.length() + 1)) : matches(u, kw)))
					l.add(brief(u));
			return r.put("users", page(l, p));
		}
		case "user/samegame":
		case "user/friendnotplayedgame": {
			int me = me(s).getInt("uid");
			boolean same = api.equals("user/samegame");
			int game = intParam(p, same ? "game_play" : "game_played", 0);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values()) {
				int uid = u.getInt("uid");
				if (friends.contains(pair(me, uid)) && played.contains(uid + ":" + game) == same
						&& matches(u, param(p, "key_word")))
					l.add(brief(u));
			}
			return r.put("users", page(l, p));
		}
		case "push_contact": {
			Set<String> d = new HashSet<>();
			for (String x : param(p, "data").split(","))
				d.add(x.trim().toLowerCase());
			d.remove("");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject u : users.values())
				if (d.contains(u.optString("email").toLowerCase()) || d.contains(u.optString("mobile")))
					l.add(brief(u));
			return r.put("users", page(l, p));
		}
		case "news": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject n : news)
				if (contains(n.optString("title"), param(p, "keyword")) || contains(n.optString("summary"), param(p, "keyword")))
					l.add(pick(n, "id", "title", "summary", "image", "time"));
			sort(l, "id", param(p, "orderdir").isEmpty() ? "desc" : param(p, "orderdir"));
			return r.put("news", page(l, p));
		}
		case "news/detail":
			return r.put("news", pick(find(news, "id", intParam(p, "id", 0), "Không tìm thấy tin"), "id", "title", "summary",
					"content", "image", "time"));
		case "game":
		case "game/played": {
			int me = api.equals("game") ? (int) s[0] : me(s).getInt("uid");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject g : games)
				if ((api.equals("game") || played.contains(me + ":" + g.getInt("gameid")))
						&& contains(g.optString("name"), param(p, "keyword")))
					l.add(gameInfo(g, me));
			sort(l, param(p, "orderby"), param(p, "orderdir"));
			return r.put("games", page(l, p));
		}
		case "game/detail":
			return r.put("games", new JSONArray().put(gameInfo(game(intParam(p, "id", intParam(p, "gameid", 0))), (int) s[0])));
		case "game/play":
			played.add(user(intParam(p, "uid", (int) s[0])).getInt("uid") + ":" + game(intParam(p, "id", 0)).getInt("gameid"));
			return r;
		case "invite_game/invite": {
			JSONObject u = me(s), to = user(intParam(p, "uid", 0)), g = game(intParam(p, "game_id", 0));
			String name = g.getString("name");
			notifications.add(new JSONObject().put("id", ++nextId).put("uid", to.getInt("uid"))
					.put("title", u.getString("displayname") + " mời bạn chơi " + name)
					.put("message", u.getString("displayname") + " muốn cùng bạn tham gia " + name + ".")
					.put("link", "market://details?id=" + g.optString("package")).put("game", name).put("type", 2)
					.put("beginTime", now()));
			return r.put("message", "Đã gửi lời mời");
		}
		case "notification/get": {
			int me = me(s).getInt("uid");
			JSONArray a = new JSONArray();
			for (int k = notifications.size() - 1; k >= 0; k--) {
				JSONObject n = notifications.get(k);
				if (n.optInt("uid") == 0 || n.optInt("uid") == me)
					a.put(pick(n, "id", "title", "message", "link", "game", "type", "beginTime"));
			}
			return r.put("notifications", a);
		}
		case "connect/extend": {
			int me = me(s).getInt("uid");
			characters.put(me + ":" + intParam(p, "game_id", 0) + ":" + intParam(p, "server_id", 0), param(p, "character").trim());
			return r;
		}
		}
		throw new Fail(5, "Không tìm thấy đường dẫn /social/" + api);
	}

	static JSONObject payment(String api, Map<String, String> p, String ip) throws Exception {
		JSONObject r = ok();
		if (api.equals("myip"))
			return r.put("IP", ip);
		if (api.equals("Logout")) {
			sessions.remove(param(p, "sess_id"));
			return r;
		}
		JSONObject u = me(session(p));
		int uid = u.getInt("uid");
		switch (api) {
		case "wallet":
			return r.put("cash", u.getLong("cash")).put("IP", ip);
		case "user/update":
			for (String k : new String[] { "mobile", "email", "idcard", "displayname" })
				if (p.containsKey(k))
					u.put(k, p.get(k));
			// fall through: same reply as user
		case "user":
			return copy(r, u, "uid", "username", "displayname", "email", "mobile", "idcard", "cash", "avatar");
		case "AddCardTiket": {
			for (JSONObject c : list(seed.getJSONArray("cards")))
				if (c.getString("serial").equals(param(p, "serial").trim()) && c.getString("pin").equals(param(p, "pincode").trim())
						&& c.getString("type").equalsIgnoreCase(param(p, "typeCard"))) {
					if (c.optBoolean("used"))
						throw new Fail(7, "Thẻ đã được sử dụng");
					c.put("used", true);
					int v = c.getInt("value");
					u.put("cash", u.getLong("cash") + v * 100L);
					return r.put("message", "Nạp thẻ thành công: +" + v + " xu").put("amount", v).put("cash",
							u.getLong("cash"));
				}
			throw new Fail(7, "Thẻ không hợp lệ");
		}
		case "AddCoin": {
			long amount = intParam(p, "amount", 0), cash = u.getLong("cash");
			if (amount <= 0)
				throw new Fail(4, "Số xu không hợp lệ");
			if (cash < amount * 100) {
				Fail f = new Fail(6, "Không đủ xu trong tài khoản");
				f.reply.put("cash", cash);
				throw f;
			}
			u.put("cash", cash - amount * 100);
			gameCoins.merge(uid + ":" + intParam(p, "gameId", 0) + ":" + intParam(p, "gameServerId", 0), amount, Long::sum);
			return r.put("cash", u.getLong("cash")).put("message", "Đã chuyển " + amount + " xu vào game");
		}
		case "Purchase": {
			JSONObject o = new JSONObject(new String(Base64.getMimeDecoder().decode(param(p, "purchase")), UTF_8));
			JSONObject products = seed.getJSONObject("products");
			if (!products.has(o.optString("productId")))
				throw new Fail(5, "Không tìm thấy sản phẩm");
			if (!orders.add(o.optString("orderId")))
				throw new Fail(220, "Giao dịch này đã được cộng xu");
			int xu = products.getInt(o.getString("productId"));
			u.put("cash", u.getLong("cash") + xu * 100L);
			return r.put("message", "Cộng " + xu + " xu thành công").put("amount", xu).put("cash", u.getLong("cash"));
		}
		case "servers": {
			List<JSONObject> l = servers(intParam(p, "gameId", 0));
			for (int k = 0; k < l.size(); k++)
				r.put("name" + k, l.get(k).getString("name")).put("id" + k, l.get(k).getString("id"));
			return r;
		}
		case "gift": {
			int game = intParam(p, "gameId", 0);
			for (JSONObject g : list(seed.getJSONArray("gifts")))
				if (g.getInt("game") == game && g.getString("code").equalsIgnoreCase(param(p, "code").trim())) {
					if (!giftsUsed.add(uid + ":" + game + ":" + g.getString("code")))
						throw new Fail(9, "Bạn đã nhận quà của mã này rồi");
					return r.put("message", "Nhận quà thành công: " + g.getString("items"));
				}
			throw new Fail(5, "Mã quà tặng không tồn tại");
		}
		case "password":
			if (!param(p, "userName").equalsIgnoreCase(u.getString("username"))
					|| !param(p, "oldPass").equals(u.getString("password")))
				throw new Fail(2, "Sai tên đăng nhập hoặc mật khẩu cũ");
			if (param(p, "newPass").length() < 5)
				throw new Fail(4, "Mật khẩu mới phải có ít nhất 5 ký tự");
			u.put("password", param(p, "newPass"));
			return r.put("message", "Đổi mật khẩu thành công");
		}
		throw new Fail(5, "Không tìm thấy đường dẫn /payment/" + api);
	}

	static Object game(String api, Map<String, String> p) throws Exception {
		switch (api) {
		case "serverlist": {
			JSONArray a = new JSONArray();
			for (JSONObject s : servers(47))
				a.put(new JSONObject().put("sid", s.getString("id")).put("name", s.getString("name")).put("centerurl", "login"));
			return a;
		}
		case "goodslist":
			return seed.getJSONArray("goods");
		case "login": {
			int uid = intParam(p, "userId", 0), sid = intParam(p, "serverId", 0);
			boolean known = false;
			for (JSONObject s : servers(47))
				known |= s.getString("id").equals(String.valueOf(sid));
			if (!users.containsKey(uid) || !known)
				throw new Fail(5, "Không tìm thấy tài khoản hoặc máy chủ");
			String ch = characters.get(uid + ":47:" + sid);
			return ok().put("message", "Vào máy chủ thành công").put("userId", uid).put("serverId", String.valueOf(sid))
					.put("character", ch).put("token", UUID.randomUUID().toString().replace("-", ""));
		}
		}
		throw new Fail(5, "Không tìm thấy đường dẫn /game/" + api);
	}

	// Helpers

	static long[] session(Map<String, String> p) {
		long[] s = sessions.get(param(p, "sess_id"));
		long now = System.currentTimeMillis();
		if (s != null && now - s[1] > IDLE_MS) {
			sessions.remove(param(p, "sess_id"));
			s = null;
		}
		if (s == null)
			throw new Fail(-17, "Phiên làm việc đã hết hạn, vui lòng đăng nhập lại");
		s[1] = now;
		return s;
	}

	static JSONObject me(long[] s) {
		JSONObject u = users.get((int) s[0]);
		if (u == null)
			throw new Fail(-20, "Bạn chưa đăng nhập");
		return u;
	}

	static JSONObject user(int uid) {
		JSONObject u = users.get(uid);
		if (u == null)
			throw new Fail(5, "Không tìm thấy người dùng");
		return u;
	}

	static JSONObject game(int id) throws Exception {
		return find(games, "gameid", id, "Không tìm thấy game");
	}

	static JSONObject activity(int id) throws Exception {
		return find(activities, "id", id, "Không tìm thấy bài viết");
	}

	static JSONObject find(List<JSONObject> l, String key, int id, String message) {
		for (JSONObject o : l)
			if (o.optInt(key) == id)
				return o;
		throw new Fail(5, message);
	}

	static JSONObject byName(String name, String type) throws Exception {
		for (JSONObject u : users.values())
			if (u.getString("username").equalsIgnoreCase(name) && (type == null || type.equals(u.getString("type"))))
				return u;
		return null;
	}

	static JSONObject newUser(String name, String type) throws Exception {
		int uid = users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1;
		JSONObject u = new JSONObject().put("uid", uid).put("username", name).put("password", "").put("type", type)
				.put("displayname", name).put("avatar", "").put("status", "").put("email", "").put("mobile", "")
				.put("idcard", "").put("cash", 0);
		users.put(uid, u);
		return u;
	}

	static List<JSONObject> commentsOf(JSONObject a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : comments)
			if (c.getInt("target") == a.getInt("id"))
				l.add(c);
		return l;
	}

	static List<JSONObject> servers(int game) throws Exception {
		JSONArray a = seed.getJSONObject("servers").optJSONArray(String.valueOf(game));
		return a == null ? new ArrayList<>() : list(a);
	}

	static JSONObject gameInfo(JSONObject g, int uid) throws Exception {
		return pick(g, "gameid", "name", "type", "icon", "description", "package").put("played",
				played.contains(uid + ":" + g.getInt("gameid")));
	}

	static JSONObject info(JSONObject u) throws Exception {
		return pick(u, "uid", "username", "displayname", "avatar", "status", "email", "mobile");
	}

	static JSONObject brief(JSONObject u) throws Exception {
		return pick(u, "uid", "username", "displayname", "avatar", "status");
	}

	static boolean matches(JSONObject u, String kw) {
		return contains(u.optString("username"), kw) || contains(u.optString("displayname"), kw);
	}

	static boolean contains(String text, String kw) {
		return text.toLowerCase().contains(kw.trim().toLowerCase());
	}

	static String content(Map<String, String> p) {
		if (param(p, "content").trim().isEmpty())
			throw new Fail(4, "Nội dung không được để trống");
		return param(p, "content");
	}

	static void need(boolean found, String message) {
		if (!found)
			throw new Fail(5, message);
	}

	static void sort(List<JSONObject> l, String by, String dir) {
		if (!by.isEmpty())
			l.sort((a, b) -> {
				Object x = a.opt(by), y = b.opt(by);
				return x instanceof Number && y instanceof Number
						? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
						: String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
			});
		if (dir.equalsIgnoreCase("desc"))
			Collections.reverse(l);
	}

	static JSONArray page(List<JSONObject> l, Map<String, String> p) {
		int from = Math.max(0, intParam(p, "offset", 0)), count = intParam(p, "count", 0);
		int to = count > 0 ? Math.min(l.size(), from + count) : l.size();
		return new JSONArray(from < to ? l.subList(from, to) : new ArrayList<>());
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int k = 0; k < a.length(); k++)
			l.add(a.getJSONObject(k));
		return l;
	}

	static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws Exception {
		for (String k : keys)
			to.put(k, from.opt(k));
		return to;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		return copy(new JSONObject(), from, keys);
	}

	static String pair(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JSONObject ok() throws Exception {
		return reply(1, "Thành công");
	}

	static JSONObject reply(int code, String message) {
		try {
			return new JSONObject().put("code", code).put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String param(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	static int intParam(Map<String, String> p, String k, int def) {
		String v = param(p, k).trim();
		return v.isEmpty() ? def : Integer.parseInt(v);
	}

	static void parse(String q, Map<String, String> p) {
		if (q != null && !q.isEmpty())
			for (String kv : q.split("&")) {
				int e = kv.indexOf('=');
				if (e != 0)
					p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8),
							e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
	}
}
