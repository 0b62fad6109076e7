/*
 * Lists the posts that mention the logged-in user by overriding the hooks of BaseHomePageActivity.
 * Three fetch methods call getMentions on ConfigHelper.getWeiBoInst() with different Paging
 * setups: a first page of ConfigHelper.GET_WEIBO_FIRSTCOUNT items, a page from a since id, and a
 * page up to a max id. Each returns null when the request throws WeiboException. setSelection and
 * setSaveStatusType both use ConfigHelper.tltype_atme, so stored rows and the query that reads
 * them back match. The title's left button closes the screen, and onPause stops media in the
 * adapter built by getNewAdapter.
 */
package com.brinofen.mwuaah.homepage;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;

import zendetec.Paging;
import zendetec.Status;
import zendetec.WeiboException;

public class AtMeHomepageActivity extends BaseHomePageActivity implements
		TitleView.OnTitleActed, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	final private String LOGTAG = "AtMeHomepageActivity";

	/**
	 * Holds the adapter so onPause can stop its media; it stays null until getNewAdapter runs,
	 * which is why onPause checks it.
	 */
	StatusCursorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void InitView() {
		super.InitView();
	}

	@Override
	protected void initListViews() {
		super.initListViews();
	}

	@Override
	public String getUpdatePromptText() {
		// With zero new posts the prompt is the no-update text; otherwise the count is placed
		// inside the message, so 5 gives the text with "5" in it.
		if (add_weibo_count == 0)
			return "无可更新数据";
		else
			return "获取到" + add_weibo_count + "条新微博";
	}

	@Override
	protected void InitTitle() {
		String titleStr = "@我 的微博";

		title.setOnTitleActed(this);
		title.setButtonBackground(R.drawable.btn_title_exit, -1);
		title.setTitle(titleStr, false);
	}

	@Override
	protected List getListFromWeb(String sid) {

		// sid must be a decimal long: Long.valueOf throws NumberFormatException on null or
		// non-numeric text, and that exception is not caught here.
		long sinceId = Long.valueOf(sid);
		List<Status> mentions = null;

		// On WeiboException only the stack trace is printed and null is returned, so callers must
		// accept a null list.
		try {
			mentions = ConfigHelper.getWeiBoInst().getMentions(
					new Paging(sinceId));

		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return mentions;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView listView) {
		adapter = new StatusCursorAdapter(this, statuses, listView);
		return adapter;
	}

	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopMedia();
		}
	}

	@Override
	protected String setSelection() {
		// Builds the query's where clause; for login user 42 it reads timeline  = "<tltype_atme>"
		// AND OWNER = "42".
		return "timeline  = \""
				+ ConfigHelper.tltype_atme + "\"" + "  AND OWNER"
				+ " = \"" + ConfigHelper.LoginUserID + "\"";
	}

	@Override
	protected List getListFromWeb() {

		List<Status> mentions = null;

		try {
			// The first load sets only a count, with no since or max id.
			Paging paging = new Paging();
			paging.setCount(ConfigHelper.GET_WEIBO_FIRSTCOUNT);
			mentions = ConfigHelper.getWeiBoInst().getMentions(paging);

		} catch (WeiboException e) {
			e.printStackTrace();
		}

		return mentions;
	}

	@Override
	public void onClickLeftButton() {
		finish();
	}

	@Override
	public void onClickRightButton() {

	}

	@Override
	public void onSearch(String key) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void initDate() {
		super.initDate();
	}

	@Override
	protected int getFirstPageStatus() {
		return super.getFirstPageStatus();
	}


	@Override
	public void noDate() {
		// With no stored data, this starts the base class's FirstInitDataThread to do the first
		// fetch.
		new FirstInitDataThread().start();
	}

	@Override
	protected String setSaveStatusType() {
		return ConfigHelper.tltype_atme;
	}

	@Override
	protected void getValuesFromIntent() {

	}

	@Override
	protected List getOldListFromWeb(String sid) {

		Paging paging = new Paging();
		// Uses sid as the page's maximum id to reach older mentions; a non-numeric sid throws
		// here, before the try block.
		paging.setMaxId(Long.valueOf(sid));
        List<Status> mentions = null;

        try {
            mentions = ConfigHelper.getWeiBoInst().getMentions(paging);

        } catch (WeiboException e) {

            e.printStackTrace();
        }

        return mentions;
	}
	
	@Override
    protected String setEvent() {
        return TUserBeHave.EVENT_ATME_HOMEPAGE;
    }

}
