/*
 * Wraps one element of the counts reply: a status id plus its comment and repost counts. Missing
 * counts read as 0 and a missing id as -1.
 */
package zendetec;

import org.json.JSONObject;

/**
 * 一条微博的评论数和转发数。
 */
public class Count extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private long id;
	private long comments;
	private long rt;

	Count(JSONObject json) {
		id = json.optLong("id", -1);
		comments = json.optLong("comments", 0);
		rt = json.optLong("rt", 0);
	}

	public long getId() {
		return id;
	}

	public long getComments() {
		return comments;
	}

	public long getRt() {
		return rt;
	}
}
