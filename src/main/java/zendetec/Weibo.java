/*
 * Builds every HTTP call of the app from name/value string pairs. Public methods pick an endpoint
 * under api or media; get, post or multipart encode the pairs; request sends them with the token
 * from setOAuthAccessToken and turns a non-200 reply into an exception. JSON replies become
 * Status, Comment, User, Count and UserWapper objects. XML replies go whole to the Brinofen*
 * constructors, except the voice listing, which is parsed here and written into the local cache.
 * Base addresses are read from system properties on every call, so the properties must be set
 * before the first request.
 */
package zendetec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import android.content.Context;
import android.util.Log;

import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.beans.TMyVoiceStatus;
import com.brinofen.mwuaah.beans.TProvinceInfo;
import com.brinofen.mwuaah.beans.TVoiceStatus;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.DataHelper;

import zendetec.http.AccessToken;
import zendetec.http.ImageItem;
import zendetec.http.RequestToken;
import zendetec.http.Response;

/**
 * 两个服务器的客户端：公开微博接口（系统属性 zendetec.api.url，回 JSON）和媒体服务器
 * （系统属性 zendetec.media.url，回 XML，由 Brinofen* 类解析）。每次调用都带上访问令牌。
 * 回应不是 200 时抛出带该状态码的 WeiboException，连不上时状态码为 -1。
 */
public class Weibo {
	private static final String LOGTAG = "Weibo";
	public static final String API_URL_PROPERTY = "zendetec.api.url";
	public static final String MEDIA_URL_PROPERTY = "zendetec.media.url";

	public static String CONSUMER_KEY = "mwuaah_android";
	public static String CONSUMER_SECRET = "mwuaah_android_secret";
	/** 本应用在公开微博上的官方账号 */
	public static String MwvaahID = "1000";
	public static String CHANNEL = "0001";
	public static String BRINOFEN_VERSION = "1.0";
	/** 发彩信接口，相对媒体服务器地址 */
	public static String BRINOFEN_MEDIA_SERVER_SEND_MMS = "sendmms";

	/**
	 * Set by setOAuthConsumer and sent as oauth_consumer_key by the two login calls; while it is
	 * null, query drops that pair.
	 */
	private String consumerKey;
	/**
	 * Once set, request sends it in an Authorization header; while null, no header is sent.
	 */
	private String token;

	public Weibo() {
	}

	/** 只有 key 随请求发出，secret 不用 */
	public void setOAuthConsumer(String key, String secret) {
		consumerKey = key;
	}

	/** 只有 token 随请求发出，tokenSecret 不用 */
	public void setOAuthAccessToken(String token, String tokenSecret) {
		this.token = token;
	}

	// ---------------- 登录 ----------------

	public RequestToken getOAuthRequestToken(String callbackUrl) throws WeiboException {
		String[] r = formReply(post(api("oauth/request_token"), "oauth_consumer_key", consumerKey,
				"oauth_callback", callbackUrl));
		return r[0] == null ? null : new RequestToken(r[0], r[1]);
	}

	public AccessToken getXAuthAccessToken(String user, String password, String mode)
			throws WeiboException {
		String[] r = formReply(post(api("oauth/access_token"), "oauth_consumer_key", consumerKey,
				"x_auth_username", user, "x_auth_password", password, "x_auth_mode", mode));
		// A reply without oauth_token gives null rather than an exception.
		if (r[0] == null)
			return null;
		return new AccessToken(r[0], r[1], WeiboResponse.parseId(r[2]));
	}

	/** oauth_token=..&oauth_token_secret=..&user_id=.. */
	private static String[] formReply(Response res) throws WeiboException {
		// Slots are 0 token, 1 secret and 2 user id. A missing key leaves its slot null, a pair
		// without = is skipped, and a repeated key keeps its last value. For example,
		// "oauth_token=a&user_id=7" gives {a, null, 7}.
		String[] r = new String[3];
		for (String pair : res.asString().trim().split("&")) {
			int i = pair.indexOf('=');
			if (i < 0)
				continue;
			// Splits at the first =, so a value may itself contain =; only the value is
			// URL-decoded.
			String k = pair.substring(0, i), v = decode(pair.substring(i + 1));
			if (k.equals("oauth_token"))
				r[0] = v;
			else if (k.equals("oauth_token_secret"))
				r[1] = v;
			else if (k.equals("user_id"))
				r[2] = v;
		}
		return r;
	}

	// ---------------- 公开微博接口（JSON） ----------------

	public User showUser(String uid) throws WeiboException {
		return new User(json(get(api("users/show.json"), "user_id", uid)));
	}

	public Status showStatus(String id) throws WeiboException {
		return new Status(json(get(api("statuses/show.json"), "id", id)));
	}

	public Status showStatus(long id) throws WeiboException {
		return showStatus(String.valueOf(id));
	}

	public List<Status> getFriendsTimeline(Paging paging) throws WeiboException {
		// The paging pairs become the whole query; an empty Paging sends none.
		return statuses(get(api("statuses/friends_timeline.json"), paging.asParams()));
	}

	public List<Status> getMentions(Paging paging) throws WeiboException {
		return statuses(get(api("statuses/mentions.json"), paging.asParams()));
	}

	public List<Status> getUserTimeline(String uid, Paging paging) throws WeiboException {
		// params puts the paging pairs first and the extra pair after, keeping names at even and
		// values at odd positions.
		return statuses(get(api("statuses/user_timeline.json"), params(paging, "user_id", uid)));
	}

	public List<Status> getFavorites(int page) throws WeiboException {
		return statuses(get(api("favorites.json"), "page", String.valueOf(page)));
	}

	/** 话题：第一页不设条件，sinceId 取更新的，maxId 或页码取更早的 */
	public List<Status> searchTopic(String topic, Paging paging) throws WeiboException {
		return statuses(get(api("search/topics.json"), params(paging, "q", topic)));
	}

	public List<Comment> getCommentsToMe(Paging paging) throws WeiboException {
		return comments(get(api("statuses/comments_to_me.json"), paging.asParams()));
	}

	public List<Comment> getComments(String statusId, Paging paging) throws WeiboException {
		return comments(get(api("statuses/comments.json"), params(paging, "id", statusId)));
	}

	public List<Count> getCounts(String ids) throws WeiboException {
		// This endpoint replies with a bare array, so it is read with asJSONArray rather than
		// through json.
		JSONArray array = get(api("statuses/counts.json"), "ids", ids).asJSONArray();
		List<Count> counts = new ArrayList<Count>();
		for (int i = 0; i < array.length(); i++)
			counts.add(new Count(array.optJSONObject(i)));
		return counts;
	}

	public Status updateStatus(String text) throws WeiboException {
		return new Status(json(post(api("statuses/update.json"), "status", text)));
	}

	public Status updateStatus(String text, double lat, double lon) throws WeiboException {
		return new Status(json(post(api("statuses/update.json"), "status", text,
				"lat", String.valueOf(lat), "long", String.valueOf(lon))));
	}

	public Status uploadStatus(String text, File image) throws WeiboException {
		// The whole file is read into memory by readFile before the multipart body is built.
		return new Status(json(multipart(api("statuses/upload.json"), "pic", image.getName(),
				readFile(image), "status", text)));
	}

	public Status uploadStatus(String text, File image, double lat, double lon)
			throws WeiboException {
		return new Status(json(multipart(api("statuses/upload.json"), "pic", image.getName(),
				readFile(image), "status", text, "lat", String.valueOf(lat), "long",
				String.valueOf(lon))));
	}

	public Status repost(String statusId, String text) throws WeiboException {
		return repost(statusId, text, 0);
	}

	/** isComment：1 同时评论这条，2 同时评论原微博，3 两者 */
	public Status repost(String statusId, String text, int isComment) throws WeiboException {
		// is_comment is always sent; the two-argument overload sends 0.
		return new Status(json(post(api("statuses/repost.json"), "id", statusId, "status",
				text, "is_comment", String.valueOf(isComment))));
	}

	/** replyToCommentId 为 null 时是普通评论 */
	public Comment updateComment(String text, String statusId, String replyToCommentId)
			throws WeiboException {
		// A null replyToCommentId drops the cid pair, because query skips null values.
		return new Comment(json(post(api("statuses/comment.json"), "id", statusId, "comment",
				text, "cid", replyToCommentId)));
	}

	public Status destroyStatus(long id) throws WeiboException {
		return new Status(json(post(api("statuses/destroy.json"), "id", String.valueOf(id))));
	}

	public Status createFavorite(long id) throws WeiboException {
		return new Status(json(post(api("favorites/create.json"), "id", String.valueOf(id))));
	}

	public Status destroyFavorite(long id) throws WeiboException {
		return new Status(json(post(api("favorites/destroy.json"), "id", String.valueOf(id))));
	}

	public User createFriendshipByUserid(String uid) throws WeiboException {
		return new User(json(post(api("friendships/create.json"), "user_id", uid)));
	}

	public User destroyFriendshipByUserid(String uid) throws WeiboException {
		return new User(json(post(api("friendships/destroy.json"), "user_id", uid)));
	}

	/** a 是否关注了 b */
	public boolean existsFriendship(String a, String b) throws WeiboException {
		// Only the friends flag of the reply is read; a missing flag reads as false.
		return json(get(api("friendships/exists.json"), "user_a", a, "user_b", b))
				.optBoolean("friends");
	}

	/** null 表示不改 */
	public User updateProfile(String name, String email, String url, String location,
			String description) throws WeiboException {
		// Each null argument is left out of the form by query, so only the given fields are sent.
		return new User(json(post(api("account/update_profile.json"), "name", name, "email",
				email, "url", url, "location", location, "description", description)));
	}

	public UserWapper getFollowersStatuses(String uid, int cursor, int count)
			throws WeiboException {
		return users(get(api("statuses/followers.json"), "user_id", uid, "cursor",
				String.valueOf(cursor), "count", String.valueOf(count)));
	}

	public UserWapper getFriendsStatusesWapper(String uid, int cursor, int count)
			throws WeiboException {
		return users(get(api("statuses/friends.json"), "user_id", uid, "cursor",
				String.valueOf(cursor), "count", String.valueOf(count)));
	}

	/** 当前登录用户的粉丝 */
	public UserWapper getFollowersStatusesByCursor(int cursor, int count) throws WeiboException {
		// Same endpoint as getFollowersStatuses, but without a user_id pair.
		return users(get(api("statuses/followers.json"), "cursor", String.valueOf(cursor),
				"count", String.valueOf(count)));
	}

	public List<TProvinceInfo> getProvinceInfo() throws WeiboException {
		return TProvinceInfo.constructStatuses(get(api("provinces.json")));
	}

	private static JSONObject json(Response res) throws WeiboException {
		return res.asJSONObject();
	}

	private static List<Status> statuses(Response res) throws WeiboException {
		JSONArray array = res.asJSONArray();
		List<Status> list = new ArrayList<Status>();
		for (int i = 0; i < array.length(); i++)
			list.add(new Status(array.optJSONObject(i)));
		return list;
	}

	private static List<Comment> comments(Response res) throws WeiboException {
		JSONArray array = res.asJSONArray();
		List<Comment> list = new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++)
			list.add(new Comment(array.optJSONObject(i)));
		return list;
	}

	private static UserWapper users(Response res) throws WeiboException {
		JSONObject json = res.asJSONObject();
		JSONArray array = json.optJSONArray("users");
		List<User> list = new ArrayList<User>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new User(array.optJSONObject(i)));
		// Missing cursors read as 0, and a missing users array gives an empty list.
		return new UserWapper(list, json.optLong("previous_cursor"), json.optLong("next_cursor"));
	}

	// ---------------- 媒体服务器（XML） ----------------

	/** 媒体服务器地址，以 / 结尾 */
	public String getBrinofenMediaURL() {
		// base adds a trailing slash, so appending BRINOFEN_MEDIA_SERVER_SEND_MMS gives a full
		// address; an unset property gives just "/".
		return base(MEDIA_URL_PROPERTY);
	}

	public BrinofenUserInfo brinofenRegisterMediaServer(Context context, String appVersion)
			throws WeiboException {
		// Even registration goes through auth; identity values that are still null are dropped by
		// query.
		return new BrinofenUserInfo(post(media("register"), auth(context, "ver", appVersion)));
	}

	public BrinofenHardInfo brinofenSendHardInfo(String json) throws WeiboException {
		return new BrinofenHardInfo(post(media("hardinfo"), "info", json));
	}

	public BrinofenUserBehavInfo brinofenSendLauncherInfo(String json) throws WeiboException {
		return new BrinofenUserBehavInfo(post(media("launcher"), "info", json));
	}

	public BrinofenUserBehavInfo brinofenSendDoLauncher(String json) throws WeiboException {
		return new BrinofenUserBehavInfo(post(media("dolauncher"), "info", json));
	}

	public BrinofenUserBehavInfo brinofenSendUserBehav(Context context, String json)
			throws WeiboException {
		return new BrinofenUserBehavInfo(post(media("behav"), auth(context, "info", json)));
	}

	public BrinofenUpdate brinofenSendUpdate(String appVersion) throws WeiboException {
		return new BrinofenUpdate(get(media("update"), "ver", appVersion, "channel", CHANNEL));
	}

	public BrinofenSMSUpdate brinofenSMSUpdate() throws WeiboException {
		return new BrinofenSMSUpdate(get(media("smsnumber")));
	}

	/** text、title 由调用者按 UTF-8 URL 编码好 */
	public BrinofenMMSInfo brinofenSendMMS(Context context, String recvNumber, String text,
			ImageItem image, String voiceUrl, String title) throws WeiboException {
		List<String> p = auth(context, "to", recvNumber, "text", text, "voiceurl", voiceUrl,
				"title", title);
		// The image goes under the form field named by image.getName(), with the fixed filename
		// image.png. multipart writes values without URL-encoding, so the pre-encoded text and
		// title reach the server exactly as given.
		return new BrinofenMMSInfo(multipart(getBrinofenMediaURL() + BRINOFEN_MEDIA_SERVER_SEND_MMS,
				image.getName(), "image.png", image.getContent(), p.toArray(new String[0])));
	}

	/** text 由调用者按 UTF-8 URL 编码好 */
	public BrinofenMMSInfo brinofenSendSMS(Context context, String recvNumber, String text)
			throws WeiboException {
		return new BrinofenMMSInfo(post(media("sendsms"), auth(context, "to", recvNumber,
				"text", text)));
	}

	public BrinofenMediaUrlInfo publishMediaOnBrinofenMediaServer(Context context, File audio,
			long durationMs, String msgType) throws WeiboException {
		// The duration is sent in milliseconds as decimal text, followed by the auth pairs.
		List<String> p = auth(context, "duration", String.valueOf(durationMs), "type", msgType);
		return new BrinofenMediaUrlInfo(multipart(media("publish"), "file", audio.getName(),
				readFile(audio), p.toArray(new String[0])));
	}

	/** 把上传的语音和发出的微博（或评论）连起来；json 是微博或评论的 JSON 原文 */
	public BrinofenMediaUrlId joinMediaIdTOBrinofenMediaServer(Context context, String mediaId,
			String mediaUrl, String id, String json) throws WeiboException {
		return new BrinofenMediaUrlId(post(media("join"), auth(context, "mediaid", mediaId,
				"url", mediaUrl, "id", id, "json", json)));
	}

	/**
	 * 取语音广场：direction "1" 取 anchor 之后更新的（anchor "0" 为最新一页），"0" 取更早的。
	 * 取到的写进缓存：t_voicestatus、当前用户的 t_myvoicestatus，以及微博和作者。
	 */
	public List<TVoiceStatus> brinofenGetVoiceStatus(Context context, String direction,
			String anchorVoiceId, String count) throws WeiboException {
		Response res = get(media("voicestatus"), auth(context, "direction", direction, "anchor",
				anchorVoiceId, "count", count));
		Document doc = res.asDocument();
		// The root element's status child must be "0". Any other value, including a missing child
		// (null), throws with the HTTP code, which is always 200 at this point.
		String result = child(doc.getDocumentElement(), "status");
		if (!"0".equals(result))
			throw new WeiboException("brinofenGetVoiceStatus: status " + result, res.getStatusCode());
		List<TVoiceStatus> list = new ArrayList<TVoiceStatus>();
		DataHelper dh = ConfigHelper.getDataHelper(context);
		// getElementsByTagName searches all descendants, so voice elements at any depth are
		// collected, in document order.
		NodeList voices = doc.getDocumentElement().getElementsByTagName("voice");
		for (int i = 0; i < voices.getLength(); i++) {
			Element e = (Element) voices.item(i);
			TVoiceStatus v = new TVoiceStatus();
			v.setVoiceId(child(e, "voiceid"));
			v.setTitle(child(e, "title"));
			v.setScore(child(e, "score"));
			v.setVoiceURL(child(e, "voiceurl"));
			v.setTimeLen(child(e, "timelen"));
			v.setSid(child(e, "sid"));
			String json = child(e, "json");
			// The status and its author are cached only when sid is not "0" and the json child has
			// text; a null sid also passes this test.
			if (!"0".equals(v.getSid()) && json != null && json.length() > 0) {
				try {
					Status status = new Status(new JSONObject(json));
					dh.SaveStatus(status);
					if (status.getUser() != null)
						dh.SaveUser(status.getUser());
				} catch (JSONException ex) {
					// A malformed json child aborts the whole listing, but voices handled before
					// it stay saved in the cache.
					throw new WeiboException(ex);
				}
			}
			dh.saveVoiceStatus(v);
			// Adds a row owned by ConfigHelper.LoginUserID only when none exists for this sid, so
			// repeated fetches neither duplicate it nor touch an existing row's iscomment.
			if (!dh.haveMyVoiceStatus(v.getSid())) {
				TMyVoiceStatus my = new TMyVoiceStatus();
				my.setOwnerid(ConfigHelper.LoginUserID);
				my.setSid(v.getSid());
				my.setIscomment(false);
				dh.saveMyVoiceStatus(my);
			}
			list.add(v);
		}
		CommFunc.PrintLog(1, LOGTAG, "brinofenGetVoiceStatus:" + list.size());
		return list;
	}

	/**
	 * Returns the text of the first descendant with that name: null when there is none, "" when
	 * that element is empty, and otherwise the value of its first child node (null if that child
	 * is an element).
	 */
	private static String child(Element e, String name) {
		NodeList l = e.getElementsByTagName(name);
		if (l.getLength() == 0)
			return null;
		Node n = l.item(0).getFirstChild();
		return n == null ? "" : n.getNodeValue();
	}

	/** 媒体服务器认得的身份：登记时拿到的 id、会话和硬件 id */
	private static List<String> auth(Context context, String... params) {
		TAuthInfo info = ConfigHelper.getAuthInfo(context);
		// Copied into an ArrayList because the Arrays.asList view cannot grow.
		List<String> p = new ArrayList<String>(Arrays.asList(params));
		// The identity pairs go after the caller's pairs.
		p.addAll(Arrays.asList("uid", info.getStrBrinofenUserId(), "sid",
				info.getStrBrinofenSessionId(), "hdid", info.getHdid()));
		return p;
	}

	// ---------------- HTTP ----------------

	private static String base(String property) {
		// Read on every call, so changing the property redirects later requests; an unset property
		// gives "" and thus "/".
		String url = System.getProperty(property, "");
		return url.endsWith("/") ? url : url + "/";
	}

	private static String api(String path) {
		return base(API_URL_PROPERTY) + path;
	}

	private static String media(String path) {
		return base(MEDIA_URL_PROPERTY) + path;
	}

	private static List<String> params(Paging paging, String... params) {
		// Extends the list from asParams, which returns a fresh ArrayList on every call.
		List<String> p = paging.asParams();
		p.addAll(Arrays.asList(params));
		return p;
	}

	private static String encode(String s) {
		try {
			// The Java platform always supports UTF-8, so the RuntimeException branch is not
			// expected to run.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 名字、值成对；值为 null 的不发送 */
	private static String query(List<String> params) {
		StringBuilder sb = new StringBuilder();
		// Walks the list in pairs from even indices, and a trailing name without a value is
		// ignored. For example, ["id","5","cid",null] gives "id=5".
		for (int i = 0; i + 1 < params.size(); i += 2) {
			if (params.get(i + 1) == null)
				continue;
			if (sb.length() > 0)
				sb.append('&');
			// URLEncoder turns spaces into + and non-ASCII characters into UTF-8 percent escapes,
			// so "a b" becomes "a+b".
			sb.append(encode(params.get(i))).append('=').append(encode(params.get(i + 1)));
		}
		return sb.toString();
	}

	private Response get(String url, String... params) throws WeiboException {
		return get(url, Arrays.asList(params));
	}

	private Response get(String url, List<String> params) throws WeiboException {
		String q = query(params);
		// No ? is added when every pair was dropped or none was given.
		return request("GET", q.length() == 0 ? url : url + "?" + q, null, null);
	}

	private Response post(String url, String... params) throws WeiboException {
		return post(url, Arrays.asList(params));
	}

	private Response post(String url, List<String> params) throws WeiboException {
		// getBytes uses the platform charset, but the encoded query is pure ASCII, so the bytes
		// are the same under any common charset.
		return request("POST", url, "application/x-www-form-urlencoded",
				query(params).getBytes());
	}

	private Response multipart(String url, String fileField, String fileName, byte[] data,
			String... params) throws WeiboException {
		// The boundary is built from the current time in milliseconds.
		String boundary = "----zendetec" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (int i = 0; i + 1 < params.length; i += 2) {
				// Text parts come before the file part. Null values are skipped, as in query, and
				// values are written unencoded as UTF-8.
				if (params[i + 1] == null)
					continue;
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			// The closing delimiter, with trailing dashes, ends the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new WeiboException(e);
		}
		return request("POST", url, "multipart/form-data; boundary=" + boundary,
				out.toByteArray());
	}

	private static byte[] readFile(File file) throws WeiboException {
		try {
			return CommFunc.readFileImage(file.getPath());
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			// Reads until read returns -1 (or 0); the finally block closes the stream even if
			// reading fails.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** 发出请求；非 200 抛出带状态码的异常，连不上为 -1 */
	private Response request(String method, String url, String contentType, byte[] body)
			throws WeiboException {
		int code = -1;
		try {
			// The proxy comes from the weibo4j.http.* system properties on every request, with the
			// port defaulting to 80.
			String proxyHost = System.getProperty("weibo4j.http.proxyHost");
			HttpURLConnection con;
			if (proxyHost != null && proxyHost.length() > 0) {
				int proxyPort = Integer.parseInt(System.getProperty("weibo4j.http.proxyPort", "80"));
				con = (HttpURLConnection) new URL(url).openConnection(
						new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
			} else {
				con = (HttpURLConnection) new URL(url).openConnection();
			}
			// 20 s to connect and 30 s for each read.
			con.setConnectTimeout(20000);
			con.setReadTimeout(30000);
			con.setRequestMethod(method);
			if (token != null)
				con.setRequestProperty("Authorization", "OAuth " + token);
			// Only post and multipart pass a body; get sends neither a body nor a Content-Type.
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", contentType);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
			}
			code = con.getResponseCode();
			// Non-200 replies are read from the error stream, which may be null, in which case the
			// reply is empty.
			InputStream in = code == 200 ? con.getInputStream() : con.getErrorStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			con.disconnect();
			if (code != 200) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, method + " " + url + " -> " + code);
				// The reply text becomes the exception message, alongside the status code.
				throw new WeiboException(new String(reply, "UTF-8"), code);
			}
			return new Response(code, reply);
		} catch (IOException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, method + " " + url + " : " + e);
			// An IOException before any status arrived keeps code -1; one raised after
			// getResponseCode reports that code.
			throw new WeiboException(e.toString(), code);
		}
	}
}
