/*
 * Holds one comment, built either from an API JSON object or from a cached t_comment row, and
 * exposes it through read-only getters. The JSON path also keeps the commenter as a User and the
 * id of the commented status. The cursor path restores only ids, text and time, and leaves user
 * and json null.
 */
package zendetec;

import java.util.Date;

import org.json.JSONObject;

import android.database.Cursor;

/**
 * 一条评论。来自公开接口的 JSON（json 字段保留原文），或由缓存 t_comment 的列重建。
 */
public class Comment extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private long statusId = -1;
	private String text;
	private Date createdAt;
	private User user;
	private long inReplyToUserId = -1;
	/** 收到的评论 JSON 原文 */
	public String json;

	Comment(JSONObject json) {
		this.json = json.toString();
		// A missing id reads as -1.
		id = json.optLong("id", -1);
		text = getString(json, "text");
		createdAt = parseDate(getString(json, "created_at"));
		JSONObject u = json.optJSONObject("user");
		if (u != null) {
			user = new User(u);
			// The commenter's id fills inReplyToUserId, so both construction paths set the same
			// field.
			inReplyToUserId = user.getId();
		}
		JSONObject s = json.optJSONObject("status");
		if (s != null)
			statusId = s.optLong("id", -1);
	}

	/** t_comment：1 id，2 created_at，3 status_id，4 text，5 uid（评论者） */
	public Comment(Cursor c, int offset) throws WeiboException {
		try {
			id = parseId(c.getString(offset + 1));
			createdAt = parseDate(c.getString(offset + 2));
			statusId = parseId(c.getString(offset + 3));
			text = c.getString(offset + 4);
			inReplyToUserId = parseId(c.getString(offset + 5));
		} catch (Exception e) {
			throw new WeiboException(e);
		}
	}

	public long getId() {
		return id;
	}

	public long getStatusId() {
		return statusId;
	}

	public String getText() {
		return text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public User getUser() {
		return user;
	}

	/** 评论者的 id（没有 user 时用它在本地找人） */
	public long getInReplyToUserId() {
		return inReplyToUserId;
	}
}
