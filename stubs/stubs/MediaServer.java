/*
 * stubs.MediaServer: the media-server half of the stubs.StubServer stand-in (XML replies, under
 * /media/). It registers clients, keeps reports, answers the update and SMS-number questions,
 * stores uploaded voice files, links them to statuses and comments, lists voice statuses, and
 * records MMS/SMS sending (no phone network exists) in sent. Phones' SMS to its register and reset
 * numbers come in through sms(), which stubs.Phone calls as the phone network.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

public class MediaServer {
	/** One MMS or SMS that a client asked to send. */
	public static class Sent {
		public String kind, from, to, text, title, voiceUrl;
		public int imageBytes;
	}

	static class Voice {
		long voiceId;
		String url, title, sid = "0", json, type;
		long seconds;
		int score = 3;
	}

	public final List<Sent> sent = new ArrayList<Sent>();
	/** reports sent by clients: hardware, launcher, do-launcher and behaviour texts */
	public final List<String> reports = new ArrayList<String>();
	/** newest client version offered by the update answer; "0" offers none */
	public String newVersion = "0", updateDesc = "", updateUrl = "";
	public String registerNumber = "1065502004", resetPasswordNumber = "1065502005";
	private final StubServer server;
	/** media user id by microblog account id, and session by media user id */
	private final Map<Long, String> mediaUsers = new HashMap<Long, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Voice> voicesByUrl = new HashMap<String, Voice>();
	private final TreeMap<Long, Voice> voiceStatuses = new TreeMap<Long, Voice>();
	private long nextHdid = 1;

	MediaServer(StubServer server) {
		this.server = server;
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** elements as name, value pairs */
	private static String xml(String... kv) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp>");
		for (int i = 0; i + 1 < kv.length; i += 2)
			sb.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
		return sb.append("</rsp>").toString();
	}

	/** a refusal in the media server's own form: a non-zero status and a Base64 alert */
	private static String fail(String status, String alert) {
		return xml("status", status, "msgid", "", "alert", b64(alert));
	}

	/**
	 * An SMS from a phone reaches the service: to the register number it opens an account named by
	 * the phone number (its last 11 digits), with the last six digits as password; to the reset
	 * number it sets that account's password to the text.
	 */
	public void sms(String from, String to, String text) {
		String phone = from.replaceAll("[^0-9]", "");
		phone = phone.substring(Math.max(0, phone.length() - 11));
		synchronized (server) {
			StubServer.Account a = null;
			for (StubServer.Account x : server.accounts.values())
				if (phone.equals(x.account))
					a = x;
			if (to.equals(registerNumber) && a == null) {
				a = new StubServer.Account();
				a.id = server.newId();
				a.account = a.screenName = phone;
				a.password = phone.substring(Math.max(0, phone.length() - 6));
				server.accounts.put(a.id, a);
			} else if (to.equals(resetPasswordNumber) && a != null)
				a.password = text;
		}
	}

	String handle(String path, Map<String, String> p, Map<String, byte[]> parts, Long account)
			throws StubServer.Refused {
		switch (path) {
		case "register": {
			String uid = account == null ? "u" + server.newId() : mediaUsers.get(account);
			if (uid == null) {
				uid = "u" + server.newId();
				mediaUsers.put(account, uid);
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(uid, sid);
			return xml("status", "0", "msgid", "", "alert", "", "update", "", "location", "",
					"userid", uid, "sid", sid);
		}
		case "hardinfo":
			reports.add("hardinfo " + p.get("info"));
			return xml("status", "0", "alert", "", "hdid", "hd" + nextHdid++);
		case "launcher":
		case "dolauncher":
			reports.add(path + " " + p.get("info"));
			return xml("status", "0", "alert", "");
		case "update":
			boolean newer = !newVersion.equals("0") && newVersion.compareTo(p.getOrDefault("ver", "")) > 0;
			return xml("status", "0", "alert", "", "newver", newer ? newVersion : "0", "desc",
					newer ? updateDesc : "", "url", newer ? updateUrl : "");
		case "smsnumber":
			return xml("status", "0", "alert", "", "regsmscode", registerNumber, "modismscode",
					resetPasswordNumber);
		}
		// the rest needs a registered client
		String uid = p.get("uid");
		if (uid == null || p.get("sid") == null || !p.get("sid").equals(sessions.get(uid)))
			return fail("1", "请先登记");
		switch (path) {
		case "behav":
			reports.add("behav " + uid + " " + p.get("info"));
			return xml("status", "0", "alert", "");
		case "sendmms":
		case "sendsms": {
			String to = p.getOrDefault("to", "").replaceAll("[ -]", "");
			if (!to.matches("\\+?[0-9]{3,20}"))
				return fail("2", "号码不对");
			Sent s = new Sent();
			s.kind = path.substring(4);
			s.from = uid;
			s.to = to;
			s.text = StubServer.decode(p.getOrDefault("text", ""));
			s.title = StubServer.decode(p.getOrDefault("title", ""));
			s.voiceUrl = p.get("voiceurl");
			byte[] img = parts.get("image");
			s.imageBytes = img == null ? 0 : img.length;
			sent.add(s);
			return xml("status", "0", "alert", "", "msgnum", String.valueOf(sent.size()), "cycle", "0");
		}
		case "publish": {
			byte[] file = parts.get("file");
			if (file == null || file.length == 0)
				return fail("3", "没有语音");
			Voice v = new Voice();
			v.type = p.getOrDefault("type", "0");
			v.seconds = Long.parseLong(p.getOrDefault("duration", "0")) / 1000;
			String name = "voice" + server.newId();
			server.files.put(name, file);
			v.url = server.baseUrl + "files/" + name;
			voicesByUrl.put(v.url, v);
			return xml("status", "0", "msgid", "", "alert", "", "update", "", "location", b64(v.url));
		}
		case "join": {
			Voice v = voicesByUrl.get(p.get("url"));
			if (v == null || StubServer.empty(p.get("id")))
				return xml("status", "4", "alert", b64("没有这段语音"));
			v.sid = p.get("id");
			v.json = p.get("json");
			if (v.type.equals("0") && v.voiceId == 0) {
				try {
					v.title = new JSONObject(v.json).optString("text");
				} catch (Exception e) {
					return xml("status", "5", "alert", b64("微博内容不对"));
				}
				v.voiceId = server.newId();
				voiceStatuses.put(v.voiceId, v);
			}
			return xml("status", "0", "alert", "");
		}
		case "voicestatus": {
			long anchor = Long.parseLong(p.getOrDefault("anchor", "0"));
			int count = Integer.parseInt(p.getOrDefault("count", "10"));
			boolean newer = !"0".equals(p.get("direction"));
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rsp><status>0</status><alert></alert><voices>");
			int n = 0;
			for (Voice v : voiceStatuses.descendingMap().values()) {
				if (newer ? anchor != 0 && v.voiceId <= anchor : v.voiceId >= anchor)
					continue;
				if (n++ == count)
					break;
				sb.append("<voice><voiceid>").append(v.voiceId).append("</voiceid><title>").append(esc(v.title))
						.append("</title><score>").append(v.score).append("</score><voiceurl>").append(esc(v.url))
						.append("</voiceurl><timelen>").append(v.seconds).append("</timelen><sid>").append(v.sid)
						.append("</sid><json>").append(esc(v.json)).append("</json></voice>");
			}
			return sb.append("</voices></rsp>").toString();
		}
		}
		throw new StubServer.Refused(404, "not found");
	}
}
