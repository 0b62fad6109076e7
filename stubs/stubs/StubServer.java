/*
 * stubs.StubServer: a small in-memory stand-in, for tests and the local start, for the two servers
 * that zendetec.Weibo calls: the public microblog REST API (JSON, under /api/) and the maker's media
 * server (XML, under /media/). It keeps real state in memory: accounts, statuses with pictures,
 * comments, reposts, favourites, friendships, voice files and voice statuses. Sign-in is a plain
 * stand-in: an account is made at its first sign-in and keeps that password. MMS/SMS are not sent
 * anywhere; they are recorded in sent(). The media server's part is in MediaServer.java.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** A request that is refused with an HTTP status. */
	static class Refused extends Exception {
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static class Account {
		long id;
		String account, password, screenName, description = "", email, url, location = "",
				gender = "m", province = "11", city = "1";
		Date createdAt = new Date();
		final Set<Long> follows = new LinkedHashSet<Long>();
		final List<Long> favourites = new ArrayList<Long>();
	}

	static class Post {
		long id, uid, retweetId = -1;
		String text, pic;
		Double lat, lon;
		Date createdAt = new Date();
	}

	static class Reply {
		long id, statusId, uid, replyTo = -1;
		String text;
		Date createdAt = new Date();
	}

	private final HttpServer http;
	private final MediaServer media = new MediaServer(this);
	private long nextId = 1001;
	final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	private final Set<String> requestTokens = new LinkedHashSet<String>();
	final TreeMap<Long, Post> posts = new TreeMap<Long, Post>();
	final TreeMap<Long, Reply> replies = new TreeMap<Long, Reply>();
	/** pictures and voice files, served under /files/ */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String baseUrl;

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		Account app = new Account();
		app.id = Long.parseLong(zendetec.Weibo.MwvaahID);
		app.account = app.screenName = "mwuaah";
		accounts.put(app.id, app);
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", png);
		files.put("avatar", png.toByteArray());
	}

	/** Binds a free loopback port and points zendetec.api.url and zendetec.media.url at it. */
	public static StubServer start() throws IOException {
		StubServer s = new StubServer();
		s.http.start();
		s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
		System.setProperty("zendetec.api.url", s.baseUrl + "api/");
		System.setProperty("zendetec.media.url", s.baseUrl + "media/");
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** MMS and SMS that the media server was asked to send, oldest first. */
	public List<MediaServer.Sent> sent() {
		return media.sent;
	}

	public MediaServer media() {
		return media;
	}

	synchronized long newId() {
		return nextId++;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> parts = new HashMap<String, byte[]>();
			readParams(ex, p, parts);
			if (path.startsWith("/files/")) {
				out = files.get(path.substring(7));
				if (out == null)
					throw new Refused(404, "no such file");
				type = "application/octet-stream";
			} else if (path.startsWith("/media/")) {
				out = media.handle(path.substring(7), p, parts, caller(ex)).getBytes(StandardCharsets.UTF_8);
				type = "text/xml; charset=utf-8";
			} else if (path.startsWith("/api/oauth/")) {
				out = oauth(path.substring(11), p).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			} else if (path.startsWith("/api/")) {
				Long me = caller(ex);
				if (me == null)
					throw new Refused(401, "token needed");
				out = api(path.substring(5), p, parts, accounts.get(me)).getBytes(StandardCharsets.UTF_8);
			} else
				throw new Refused(404, "not found");
		} catch (Refused r) {
			code = r.code;
			out = ("{\"error\":\"" + r.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The account whose access token came with the request, or null. */
	private Long caller(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		// Everything after "OAuth " is looked up as the access token, and no signature is checked.
		// Under OAuth 1.0, the Authorization header carries the token among other comma-separated
		// parameters, with a signature that the server verifies.
		return auth == null ? null : tokens.get(auth.replaceFirst("^OAuth ", ""));
	}

	private static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> parts)
			throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			form(q, p);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0)
			buf.write(b, 0, n);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null)
			return;
		if (ct.startsWith("multipart/form-data")) {
			String body = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
			String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
			for (String part : body.split(boundary)) {
				int head = part.indexOf("\r\n\r\n");
				int ni = part.indexOf("name=\"");
				if (head < 0 || ni < 0)
					continue;
				String name = part.substring(ni + 6, part.indexOf('"', ni + 6));
				byte[] data = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, head).contains("filename="))
					parts.put(name, data);
				else
					p.put(name, new String(data, StandardCharsets.UTF_8));
			}
		} else
			form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
	}

	private static void form(String s, Map<String, String> p) {
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	// ---------------- sign-in stand-in ----------------

	private String oauth(String path, Map<String, String> p) throws Refused {
		if (path.equals("request_token")) {
			// Only checks that a consumer key is present. OAuth 1.0 servers also require a known
			// consumer key and verify the request's signature, which this stub never reads.
			if (empty(p.get("oauth_consumer_key")))
				throw new Refused(401, "consumer key needed");
			String t = UUID.randomUUID().toString();
			requestTokens.add(t);
			return "oauth_token=" + t + "&oauth_token_secret=" + UUID.randomUUID();
		}
		if (path.equals("access_token")) {
			String name = p.get("x_auth_username"), pw = p.get("x_auth_password");
			if (empty(p.get("oauth_consumer_key")) || empty(name) || empty(pw))
				throw new Refused(400, "name and password needed");
			Account a = null;
			for (Account x : accounts.values())
				if (name.equals(x.account))
					a = x;
			if (a == null) {
				a = new Account();
				a.id = newId();
				a.account = name;
				a.password = pw;
				a.screenName = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
				accounts.put(a.id, a);
			} else if (!pw.equals(a.password))
				throw new Refused(403, "wrong password");
			String t = UUID.randomUUID().toString();
			tokens.put(t, a.id);
			return "oauth_token=" + t + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + a.id;
		}
		throw new Refused(404, "not found");
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	// ---------------- the public REST API ----------------

	private String api(String path, Map<String, String> p, Map<String, byte[]> parts, Account me)
			throws Refused, JSONException {
		switch (path) {
		case "users/show.json":
			return user(account(p.get("user_id")), me).toString();
		case "statuses/show.json":
			return status(post(p.get("id")), me).toString();
		case "statuses/friends_timeline.json":
			return timeline(p, me, s -> s.uid == me.id || me.follows.contains(s.uid));
		case "statuses/mentions.json":
			return timeline(p, me, s -> s.text.contains("@" + me.screenName));
		case "statuses/user_timeline.json": {
			long uid = p.containsKey("user_id") ? account(p.get("user_id")).id : me.id;
			return timeline(p, me, s -> s.uid == uid);
		}
		case "search/topics.json": {
			String topic = "#" + String.valueOf(p.get("q")).replaceAll("^#|#$", "") + "#";
			return timeline(p, me, s -> s.text.contains(topic));
		}
		case "favorites.json": {
			List<Post> list = new ArrayList<Post>();
			for (int i = me.favourites.size() - 1; i >= 0; i--)
				if (posts.containsKey(me.favourites.get(i)))
					list.add(posts.get(me.favourites.get(i)));
			return statuses(page(list, p), me);
		}
		case "statuses/comments_to_me.json":
			return comments(p, me, c -> posts.get(c.statusId).uid == me.id && c.uid != me.id);
		case "statuses/comments.json": {
			long sid = post(p.get("id")).id;
			return comments(p, me, c -> c.statusId == sid);
		}
		case "statuses/counts.json": {
			JSONArray a = new JSONArray();
			for (String id : String.valueOf(p.get("ids")).split(",")) {
				Post s = post(id);
				a.put(new JSONObject().put("id", s.id).put("comments", count(c -> c.statusId == s.id))
						.put("rt", posts.values().stream().filter(x -> x.retweetId == s.id).count()));
			}
			return a.toString();
		}
		case "statuses/update.json":
		case "statuses/upload.json":
			return status(newPost(me, p, parts.get("pic"), -1), me).toString();
		case "statuses/repost.json": {
			Post s = post(p.get("id"));
			long root = s.retweetId == -1 ? s.id : s.retweetId;
			for (Post x : posts.values())
				if (x.uid == me.id && x.retweetId == root)
					throw new Refused(400, "already reposted");
			Post r = newPost(me, p, null, root);
			int flag = p.containsKey("is_comment") ? Integer.parseInt(p.get("is_comment")) : 0;
			if ((flag & 1) != 0)
				newReply(me, s.id, r.text, -1);
			if ((flag & 2) != 0 && root != s.id)
				newReply(me, root, r.text, -1);
			return status(r, me).toString();
		}
		case "statuses/comment.json": {
			Post s = post(p.get("id"));
			String text = p.get("comment");
			if (empty(text))
				throw new Refused(400, "empty comment");
			if (count(c -> c.statusId == s.id && c.uid == me.id && c.text.equals(text)) > 0)
				throw new Refused(400, "already commented");
			long cid = -1;
			if (p.get("cid") != null) {
				Reply to = replies.get(number(p.get("cid")));
				if (to == null)
					throw new Refused(400, "no such comment");
				cid = to.id;
			}
			return comment(newReply(me, s.id, text, cid), me).toString();
		}
		case "statuses/destroy.json": {
			Post s = post(p.get("id"));
			if (s.uid != me.id)
				throw new Refused(403, "not yours");
			JSONObject j = status(s, me);
			posts.remove(s.id);
			replies.values().removeIf(c -> c.statusId == s.id);
			return j.toString();
		}
		case "favorites/create.json": {
			Post s = post(p.get("id"));
			if (me.favourites.contains(s.id))
				throw new Refused(400, "already a favourite");
			me.favourites.add(s.id);
			return status(s, me).toString();
		}
		case "favorites/destroy.json": {
			Post s = post(p.get("id"));
			if (!me.favourites.remove(Long.valueOf(s.id)))
				throw new Refused(400, "not a favourite");
			return status(s, me).toString();
		}
		case "friendships/create.json": {
			Account a = account(p.get("user_id"));
			if (a.id == me.id || !me.follows.add(a.id))
				throw new Refused(400, "already followed");
			return user(a, me).toString();
		}
		case "friendships/destroy.json": {
			Account a = account(p.get("user_id"));
			if (!me.follows.remove(a.id))
				throw new Refused(400, "not followed");
			return user(a, me).toString();
		}
		case "friendships/exists.json":
			return new JSONObject().put("friends",
					account(p.get("user_a")).follows.contains(account(p.get("user_b")).id)).toString();
		case "account/update_profile.json":
			if (p.get("name") != null)
				me.screenName = p.get("name");
			if (p.get("email") != null)
				me.email = p.get("email");
			if (p.get("url") != null)
				me.url = p.get("url");
			if (p.get("location") != null)
				me.location = p.get("location");
			if (p.get("description") != null)
				me.description = p.get("description");
			return user(me, me).toString();
		case "statuses/followers.json":
		case "statuses/friends.json": {
			Account a = p.containsKey("user_id") ? account(p.get("user_id")) : me;
			List<Account> list = new ArrayList<Account>();
			for (Account x : accounts.values())
				if (path.contains("friends") ? a.follows.contains(x.id) : x.follows.contains(a.id))
					list.add(x);
			int cursor = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "-1")));
			int count = Integer.parseInt(p.getOrDefault("count", "20"));
			JSONArray users = new JSONArray();
			for (int i = cursor; i < list.size() && i < cursor + count; i++)
				users.put(user(list.get(i), me));
			return new JSONObject().put("users", users)
					.put("next_cursor", cursor + count < list.size() ? cursor + count : 0)
					.put("previous_cursor", Math.max(0, cursor - count)).toString();
		}
		case "provinces.json":
			return "[{\"id\":11,\"name\":\"北京\"},{\"id\":31,\"name\":\"上海\"},{\"id\":44,\"name\":\"广东\"}]";
		}
		throw new Refused(404, "not found");
	}

	Account account(String id) throws Refused {
		Account a = accounts.get(number(id));
		if (a == null)
			throw new Refused(400, "no such user");
		return a;
	}

	private static long number(String id) throws Refused {
		try {
			return Long.parseLong(String.valueOf(id).trim());
		} catch (NumberFormatException e) {
			throw new Refused(400, "bad id: " + id);
		}
	}

	Post post(String id) throws Refused {
		Post s = posts.get(number(id));
		if (s == null)
			throw new Refused(400, "no such status");
		return s;
	}

	private Post newPost(Account me, Map<String, String> p, byte[] pic, long retweetId) throws Refused {
		String text = p.getOrDefault("status", "");
		if (retweetId == -1 && empty(text))
			throw new Refused(400, "empty status");
		Map.Entry<Long, Post> last = null;
		for (Map.Entry<Long, Post> e : posts.entrySet())
			if (e.getValue().uid == me.id)
				last = e;
		if (retweetId == -1 && last != null && last.getValue().text.equals(text))
			throw new Refused(400, "repeated content");
		Post s = new Post();
		s.id = newId();
		s.uid = me.id;
		s.text = text;
		s.retweetId = retweetId;
		if (p.containsKey("lat")) {
			s.lat = Double.valueOf(p.get("lat"));
			s.lon = Double.valueOf(p.get("long"));
		}
		if (pic != null) {
			s.pic = "pic" + s.id;
			files.put(s.pic, pic);
		}
		posts.put(s.id, s);
		return s;
	}

	private Reply newReply(Account me, long statusId, String text, long replyTo) {
		Reply c = new Reply();
		c.id = newId();
		c.statusId = statusId;
		c.uid = me.id;
		c.text = text;
		c.replyTo = replyTo;
		replies.put(c.id, c);
		return c;
	}

	private long count(java.util.function.Predicate<Reply> f) {
		return replies.values().stream().filter(f).count();
	}

	/** since_id: newer than; max_id: not newer than; then page and count, newest first */
	private String timeline(Map<String, String> p, Account me, java.util.function.Predicate<Post> f)
			throws JSONException {
		List<Post> list = new ArrayList<Post>();
		for (Post s : posts.descendingMap().values())
			if (f.test(s) && inRange(s.id, p))
				list.add(s);
		return statuses(page(list, p), me);
	}

	private String comments(Map<String, String> p, Account me, java.util.function.Predicate<Reply> f)
			throws JSONException {
		List<Reply> list = new ArrayList<Reply>();
		for (Reply c : replies.descendingMap().values())
			if (f.test(c) && inRange(c.id, p))
				list.add(c);
		JSONArray a = new JSONArray();
		for (Reply c : page(list, p))
			a.put(comment(c, me));
		return a.toString();
	}

	private static boolean inRange(long id, Map<String, String> p) {
		return (!p.containsKey("since_id") || id > Long.parseLong(p.get("since_id")))
				&& (!p.containsKey("max_id") || id <= Long.parseLong(p.get("max_id")));
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int count = Integer.parseInt(p.getOrDefault("count", "20"));
		int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * count;
		return list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()));
	}

	private String statuses(List<Post> list, Account me) throws JSONException {
		JSONArray a = new JSONArray();
		for (Post s : list)
			a.put(status(s, me));
		return a.toString();
	}

	static String date(Date d) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US).format(d);
	}

	JSONObject status(Post s, Account me) throws JSONException {
		JSONObject j = new JSONObject().put("id", s.id).put("text", s.text)
				.put("created_at", date(s.createdAt)).put("source", "mwuaah")
				.put("favorited", me.favourites.contains(s.id)).put("truncated", false)
				.put("user", user(accounts.get(s.uid), me));
		if (s.pic != null) {
			String url = baseUrl + "files/" + s.pic;
			j.put("thumbnail_pic", url).put("bmiddle_pic", url).put("original_pic", url);
		}
		if (s.lat != null)
			j.put("geo", new JSONObject().put("type", "Point")
					.put("coordinates", new JSONArray().put(s.lat).put(s.lon)));
		if (s.retweetId != -1 && posts.containsKey(s.retweetId))
			j.put("retweeted_status", status(posts.get(s.retweetId), me));
		return j;
	}

	JSONObject user(Account a, Account me) throws JSONException {
		int followers = 0, statuses = 0;
		Post latest = null;
		for (Account x : accounts.values())
			if (x.follows.contains(a.id))
				followers++;
		for (Post s : posts.values())
			if (s.uid == a.id) {
				statuses++;
				latest = s;
			}
		JSONObject j = new JSONObject().put("id", a.id).put("screen_name", a.screenName)
				.put("name", a.screenName).put("province", a.province).put("city", a.city)
				.put("location", a.location).put("description", a.description)
				.put("profile_image_url", baseUrl + "files/avatar").put("domain", "")
				.put("gender", a.gender).put("followers_count", followers)
				.put("friends_count", a.follows.size()).put("statuses_count", statuses)
				.put("favourites_count", a.favourites.size()).put("created_at", date(a.createdAt))
				.put("following", me.follows.contains(a.id)).put("verified", false)
				.put("allow_all_act_msg", true).put("geo_enabled", true);
		if (a.url != null)
			j.put("url", a.url);
		if (latest != null)
			j.put("status", new JSONObject().put("id", latest.id).put("text", latest.text));
		return j;
	}

	JSONObject comment(Reply c, Account me) throws JSONException {
		JSONObject j = new JSONObject().put("id", c.id).put("text", c.text)
				.put("created_at", date(c.createdAt)).put("user", user(accounts.get(c.uid), me))
				.put("status", status(posts.get(c.statusId), me));
		if (c.replyTo != -1 && replies.containsKey(c.replyTo))
			j.put("reply_comment", new JSONObject().put("id", c.replyTo));
		return j;
	}
}
