/*
 * Immutable holder for one page of a follower or friend list. Weibo builds it from the reply's
 * users array and cursors, and the list is stored as given, not copied.
 */
package zendetec;

import java.util.List;

/**
 * 关注/粉丝列表的一页：用户和前后游标（0 表示没有下一页）。
 */
public class UserWapper extends WeiboResponse {
	private static final long serialVersionUID = 1L;
	private final List<User> users;
	private final long previousCursor;
	private final long nextCursor;

	UserWapper(List<User> users, long previousCursor, long nextCursor) {
		this.users = users;
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
	}

	public List<User> getUsers() {
		return users;
	}

	public long getPreviousCursor() {
		return previousCursor;
	}

	public long getNextCursor() {
		return nextCursor;
	}
}
