/*
 * Collects optional paging values, using -1 to mean "not set", and turns them into the flat
 * name/value list that Weibo appends to its request parameters.
 */
package zendetec;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页条件：页码、条数、sinceId（比它新）、maxId（不比它新）。只发送设过的值。
 */
public class Paging {
	private int page = -1;
	private int count = -1;
	private long sinceId = -1;
	private long maxId = -1;

	public Paging() {
	}

	public Paging(int page) {
		setPage(page);
	}

	/**
	 * Java picks this overload for long arguments, so new Paging(5) sets page while new Paging(5L)
	 * sets sinceId.
	 */
	public Paging(long sinceId) {
		setSinceId(sinceId);
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSinceId(long sinceId) {
		this.sinceId = sinceId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}

	/** 设过的值，成对放入：名字、值 */
	List<String> asParams() {
		List<String> params = new ArrayList<String>();
		// A value explicitly set to -1 cannot be told apart from an unset one, so it is omitted.
		if (page != -1) {
			params.add("page");
			params.add(String.valueOf(page));
		}
		if (count != -1) {
			params.add("count");
			params.add(String.valueOf(count));
		}
		if (sinceId != -1) {
			params.add("since_id");
			params.add(String.valueOf(sinceId));
		}
		if (maxId != -1) {
			params.add("max_id");
			params.add(String.valueOf(maxId));
		}
		return params;
	}
}
