/*
 * Represents one status, built from an API JSON object or from a cached t_status row. The JSON
 * path fills identity, text, pictures, reply fields and coordinates. It also nests the author as a
 * User and a reposted status as another Status, and keeps the JSON object itself. The cursor path
 * restores the flat columns, including location, audio, meta and count fields that the JSON path
 * never sets, but leaves user, retweeted_status and json null.
 */
package zendetec;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import android.database.Cursor;

/**
 * 一条微博。来自公开接口的 JSON，或由缓存 t_status 的列重建。没有回复源时 id 为 -1。
 */
public class Status extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private String text;
	private Date createdAt;
	private String thumbnail_pic, bmiddle_pic, original_pic;
	private double longitude, latitude;
	private String location, locationPic, source, sourceUrl;
	private boolean favorited, truncated, hasAudio, hasRT;
	/**
	 * Counts are held as text and stay "-1" until a setter or a cached row supplies a value.
	 */
	private String rtNum = "-1";
	private String commentNum = "-1";
	private String meta;
	/**
	 * Author id: taken from the nested user on the JSON path and from column 20 on the cursor
	 * path.
	 */
	private long suid = -1;
	private long inReplyToStatusId = -1;
	private long inReplyToUserId = -1;
	private String inReplyToScreenName;
	private User user;
	private Status retweeted_status;
	/**
	 * Transient, so it is not serialized with the status; after deserialization getJson returns
	 * null.
	 */
	private transient JSONObject json;

	Status(JSONObject json) {
		this.json = json;
		id = json.optLong("id", -1);
		text = getString(json, "text");
		createdAt = parseDate(getString(json, "created_at"));
		thumbnail_pic = getString(json, "thumbnail_pic");
		bmiddle_pic = getString(json, "bmiddle_pic");
		original_pic = getString(json, "original_pic");
		source = getString(json, "source");
		favorited = json.optBoolean("favorited");
		truncated = json.optBoolean("truncated");
		inReplyToStatusId = parseId(getString(json, "in_reply_to_status_id"));
		inReplyToUserId = parseId(getString(json, "in_reply_to_user_id"));
		inReplyToScreenName = getString(json, "in_reply_to_screen_name");
		JSONObject geo = json.optJSONObject("geo");
		// Coordinates are ordered [latitude, longitude]; if geo or its array is missing, both stay
		// 0.0.
		JSONArray coordinates = geo == null ? null : geo.optJSONArray("coordinates");
		if (coordinates != null) {
			latitude = coordinates.optDouble(0, 0);
			longitude = coordinates.optDouble(1, 0);
		}
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User(u);
			suid = user.getId();
		}
		JSONObject rt = json.optJSONObject("retweeted_status");
		if (rt != null) {
			// hasRT is set here and from column 18 on the cursor path, but isRetweet checks the
			// nested object. A status rebuilt from cache can therefore report hasRT true and
			// isRetweet false.
			retweeted_status = new Status(rt);
			hasRT = true;
		}
	}

	/** 第 offset+i 列是 t_status 的第 i 列 */
	public Status(Cursor c, int offset) throws WeiboException {
		try {
			id = parseId(c.getString(offset + 1));
			text = c.getString(offset + 2);
			createdAt = parseDate(c.getString(offset + 3));
			thumbnail_pic = c.getString(offset + 4);
			bmiddle_pic = c.getString(offset + 5);
			original_pic = c.getString(offset + 6);
			// Here longitude is column 7 and latitude column 8, the reverse of the JSON coordinate
			// order.
			longitude = c.getDouble(offset + 7);
			latitude = c.getDouble(offset + 8);
			location = c.getString(offset + 9);
			locationPic = c.getString(offset + 10);
			source = c.getString(offset + 11);
			sourceUrl = c.getString(offset + 12);
			favorited = parseBoolean(c.getString(offset + 13));
			truncated = parseBoolean(c.getString(offset + 14));
			hasAudio = parseBoolean(c.getString(offset + 15));
			rtNum = c.getString(offset + 16);
			commentNum = c.getString(offset + 17);
			hasRT = parseBoolean(c.getString(offset + 18));
			meta = c.getString(offset + 19);
			suid = parseId(c.getString(offset + 20));
			inReplyToStatusId = parseId(c.getString(offset + 21));
			inReplyToUserId = parseId(c.getString(offset + 22));
			inReplyToScreenName = c.getString(offset + 23);
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getLocation() {
		return location;
	}

	public String getLocationPic() {
		return locationPic;
	}

	public String getSource() {
		return source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isTruncated() {
		return truncated;
	}

	public boolean isHasAudio() {
		return hasAudio;
	}

	public boolean isHasRT() {
		return hasRT;
	}

	public boolean isRetweet() {
		return retweeted_status != null;
	}

	public Status getRetweeted_status() {
		return retweeted_status;
	}

	public User getUser() {
		return user;
	}

	public String getRTNum() {
		return rtNum;
	}

	public void setRTNum(String rtNum) {
		this.rtNum = rtNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

	public String getMeta() {
		return meta;
	}

	public long getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public long getInReplyToUserId() {
		return inReplyToUserId;
	}

	public String getInReplyToScreenName() {
		return inReplyToScreenName;
	}

	public long getSuid() {
		return suid;
	}

	/** 收到的原始 JSON；由缓存重建的为 null */
	public JSONObject getJson() {
		return json;
	}
}
