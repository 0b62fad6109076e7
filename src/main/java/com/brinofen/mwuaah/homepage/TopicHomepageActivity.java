package com.brinofen.mwuaah.homepage;

import android.database.DatabaseUtils;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;

import zendetec.Paging;
import zendetec.Status;
import zendetec.WeiboException;

/**
 * 话题微博列表：列出 Intent 中 "title" 话题的微博。
 */
public class TopicHomepageActivity extends BaseHomePageActivity {

	private String topic;

	StatusCursorAdapter adapter = null;

	@Override
	protected void getValuesFromIntent() {
		topic = getIntent().getStringExtra("title");
		if (topic == null) {
			topic = "";
		}
	}

	/**
	 * 每个话题在缓存中有自己的时间轴类型：由话题算出的负数，不会与用户ID或固定类型相同。
	 */
	@Override
	protected String setSaveStatusType() {
		return String.valueOf(-100L - (topic.hashCode() & 0x7fffffffL));
	}

	@Override
	protected String setSelection() {
		// 与 setSaveStatusType 保持一致，否则存入的数据查不出来
		return "timeline = " + DatabaseUtils.sqlEscapeString(setSaveStatusType())
				+ " AND OWNER = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(ConfigHelper.LoginUserID));
	}

	@Override
	protected void InitTitle() {
		String titleStr = topic;
		if (titleStr.length() > 8) {
			titleStr = titleStr.substring(0, 8) + "...";
		}
		title.setOnTitleActed(this);
		title.setButtonBackground(R.drawable.btn_title_exit, -1);
		title.setTitle("#" + titleStr + "#", false);
	}

	@Override
	public String getUpdatePromptText() {
		if (add_weibo_count == 0)
			return "无可更新数据";
		else
			return "获取到" + add_weibo_count + "条新微博";
	}

	private List<Status> search(Paging paging) {
		List<Status> list = null;
		try {
			list = ConfigHelper.getWeiBoInst().searchTopic(topic, paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected List getListFromWeb() {
		Paging paging = new Paging();
		paging.setCount(ConfigHelper.GET_WEIBO_FIRSTCOUNT);
		return search(paging);
	}

	@Override
	protected List getListFromWeb(String sid) {
		Paging paging = new Paging();
		paging.setSinceId(Long.valueOf(sid));
		return search(paging);
	}

	@Override
	protected List getOldListFromWeb(String sid) {
		Paging paging = new Paging();
		paging.setMaxId(Long.valueOf(sid));
		return search(paging);
	}

	@Override
	protected StatusAdapterInterface getNewAdapter(StatusListView listView) {
		adapter = new StatusCursorAdapter(this, statuses, listView);
		return adapter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopMedia();
		}
	}

	@Override
	public void noDate() {
		new FirstInitDataThread().start();
	}

	@Override
	protected String setEvent() {
		return TUserBeHave.EVENT_TIPIC_HOMEPAGE;
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {

	}

	@Override
	public void onSearch(String text) {

	}
}
