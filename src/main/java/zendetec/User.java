/*
 * Represents one account, built from an API JSON object or from a cached t_user row. The JSON path
 * reads profile fields, counters and flags, plus the id of an embedded latest status. The cursor
 * path restores the same fields and maps the stored word "null" back to null through text. It also
 * restores updatetime, priority, firstChar, pinYin and pinYinFirstChar, which the JSON path never
 * sets.
 */
package zendetec;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONObject;

import android.database.Cursor;

/**
 * 微博用户。来自公开接口的 JSON，或由缓存 t_user 的列重建。
 */
public class User extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name, screenName, province, city, location, description;
	private URL url, profileImageURL;
	private String userDomain, gender;
	private int followersCount, friendsCount, statusesCount, favouritesCount;
	private Date createdAt;
	private boolean following, verified, allowAllActMsg, geoEnabled;
	private String updatetime, priority, firstChar, pinYin, pinYinFirstChar;
	/**
	 * Stays -1 unless the JSON carries a status object; the cursor path never sets it.
	 */
	private long statusId = -1;

	User(JSONObject json) {
		// A missing id reads as -1.
		id = json.optLong("id", -1);
		name = getString(json, "name");
		screenName = getString(json, "screen_name");
		province = getString(json, "province");
		city = getString(json, "city");
		location = getString(json, "location");
		description = getString(json, "description");
		url = toURL(getString(json, "url"));
		profileImageURL = toURL(getString(json, "profile_image_url"));
		userDomain = getString(json, "domain");
		gender = getString(json, "gender");
		// Missing counts read as 0 and missing flags as false.
		followersCount = json.optInt("followers_count");
		friendsCount = json.optInt("friends_count");
		statusesCount = json.optInt("statuses_count");
		favouritesCount = json.optInt("favourites_count");
		createdAt = parseDate(getString(json, "created_at"));
		following = json.optBoolean("following");
		verified = json.optBoolean("verified");
		allowAllActMsg = json.optBoolean("allow_all_act_msg");
		geoEnabled = json.optBoolean("geo_enabled");
		JSONObject status = json.optJSONObject("status");
		if (status != null)
			statusId = status.optLong("id", -1);
	}

	/** 第 offset+i 列是 t_user 的第 i 列 */
	public User(Cursor c, int offset) throws WeiboException {
		try {
			// Only string columns pass through text; the id, date and flag columns are handed
			// straight to their parsers.
			id = parseId(c.getString(offset + 1));
			name = text(c, offset + 2);
			screenName = text(c, offset + 3);
			province = text(c, offset + 4);
			city = text(c, offset + 5);
			location = text(c, offset + 6);
			description = text(c, offset + 7);
			url = toURL(text(c, offset + 8));
			profileImageURL = toURL(text(c, offset + 9));
			userDomain = text(c, offset + 10);
			gender = text(c, offset + 11);
			followersCount = c.getInt(offset + 12);
			friendsCount = c.getInt(offset + 13);
			statusesCount = c.getInt(offset + 14);
			favouritesCount = c.getInt(offset + 15);
			createdAt = parseDate(c.getString(offset + 16));
			following = parseBoolean(c.getString(offset + 17));
			verified = parseBoolean(c.getString(offset + 18));
			allowAllActMsg = parseBoolean(c.getString(offset + 19));
			geoEnabled = parseBoolean(c.getString(offset + 20));
			updatetime = text(c, offset + 21);
			priority = text(c, offset + 22);
			firstChar = text(c, offset + 23);
			pinYin = text(c, offset + 24);
			pinYinFirstChar = text(c, offset + 25);
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	/** SaveUser 把 null 存成文字 "null" */
	static String text(Cursor c, int i) {
		// Only the exact lowercase word maps to null; an empty string or any other value, such as
		// "NULL", is returned as is.
		String s = c.getString(i);
		return "null".equals(s) ? null : s;
	}

	/**
	 * Returns null for null, empty or malformed input instead of throwing, so a bad link never
	 * stops the user from being built. For example, "abc" has no protocol and yields null.
	 */
	static URL toURL(String s) {
		if (s == null || s.length() == 0)
			return null;
		try {
			return new URL(s);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public URL getURL() {
		return url;
	}

	public URL getProfileImageURL() {
		return profileImageURL;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public String getGender() {
		return gender;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public int getStatusesCount() {
		return statusesCount;
	}

	public int getFavouritesCount() {
		return favouritesCount;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean getAllowAllActMsg() {
		return allowAllActMsg;
	}

	public boolean isGeoEnabled() {
		return geoEnabled;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getPriority() {
		return priority;
	}

	public String getFirstChar() {
		return firstChar;
	}

	public String getPinYin() {
		return pinYin;
	}

	public String getPinYinFirstChar() {
		return pinYinFirstChar;
	}

	/** 该用户最新一条微博的 id，没有时为 -1 */
	public long getStatusId() {
		return statusId;
	}
}
