/*
 * Home timeline of the logged-in user's friends, built on BaseHomePageActivity. It gives the base
 * class three web fetches: a first page, statuses newer than a since id, and statuses older than a
 * max id. It also gives a SQL selection that limits cached rows to the home timeline type and the
 * current owner, plus the type under which fetched statuses are saved. A Timer polls for newer
 * statuses and broadcasts when there are any, while addToHead broadcasts that the list was
 * updated. showNew and showOld requery the cursor and widen the adapter's visible count.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zendetec.Paging;
import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

/**
 * Home page timeline
 */
public class HomePageActivity extends BaseHomePageActivity {

	private final String LOGTAG = "HomePageActivity";
	private Timer timer;

	/**
	 * Static, so the call counter in the log lines keeps counting across instances.
	 */
	static int logCount = 1;

	/**
	 * Runs on the Timer's own thread, not the UI thread, and only once the adapter has a first id
	 * to ask for newer statuses since.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getFirstID() != null) {
				List lis = getListFromWeb(getAdapter().getFirstID());
				if (lis != null && lis.size() > 0) {
					onHaveNew();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void InitView() {
		super.InitView();
		timer = new Timer();
		// First run after 180000 ms, then every 180000 ms, i.e. three minutes each.
		timer.schedule(timerTask, 180000, 180000);// check for new statuses
													// every three minutes
	}

	@Override
	protected void initListViews() {
		super.initListViews();
		weibo_ListView.setTopText(getResources().getString(
				R.string.update_weibo));
	}

	protected void InitTitle() {
		// With no logged-in user id the title is left untouched; otherwise the user's name is
		// used, or the account name when no user record exists.
		if (ConfigHelper.LoginUserID != null) {
			User user = ConfigHelper.getLoginUser(this);
			String titleStr;
			if (user != null) {
				titleStr = ConfigHelper.getLoginUser(this).getName();
			} else {
				titleStr = ConfigHelper.getAuthInfo(this).getUserAccount();
			}
			title.setOnTitleActed(this);
			title.setButtonBackground(R.drawable.btn_title_newblog,
					R.drawable.btn_title_voice);
			title.setTitle(titleStr, false);
		}
	}

	@Override
	protected List getListFromWeb(String sid) {
		long sid_long;
		List<Status> statuses = null;
		CommFunc.PrintLog(Log.WARN, LOGTAG, "getListFromWeb(string sid)------sid---"
				+ logCount++);
		// A null or empty id returns null without a request; a non-numeric id is caught and also
		// returns null.
		if (sid != null && !sid.equals("")) {
			sid_long = Long.valueOf(sid);
			try {
				Paging paging = new Paging();
				paging.setSinceId(sid_long);
				paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
				statuses = ConfigHelper.getWeiBoInst()
						.getFriendsTimeline(paging);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		}
		return statuses;
	}

	public void onResume() {
		super.onResume();
	}

	public void addToHead() {
		super.addToHead();
		onHaveUpdated();
	}

	StatusCursorAdapter adapter = null;

	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView sv) {
		// Kept in a field so onPause can stop media in the same adapter the base class uses.
		adapter = new StatusCursorAdapter(this, statuses, sv);
		return adapter;
	}

	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopMedia();// stop media playback
		}
	}

	@Override
	protected String setSelection() {
		String strSelection = "";
		try {
			if (ConfigHelper.getAuthInfo(this) != null) {
				// For example, a user with ID 42 gives: timeline  = "<home type>"  AND OWNER =
				// "42"; with no auth info the selection stays empty.
				strSelection = "timeline  = \""
						+ ConfigHelper.tltype_home + "\""// timeline类型
						+ "  AND OWNER = \""
						+ ConfigHelper.LoginUserID + "\"";// 当前登陆用户
			}
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN,LOGTAG,"exception--"+e.getMessage());
		}
		return strSelection;
	}

	@Override
	protected List getListFromWeb() {
		List<Status> statuses = null;
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "getListFromWeb()---nocanshu");
			Paging paging = new Paging();
			paging.setCount(ConfigHelper.GET_WEIBO_FIRSTCOUNT);
			statuses = ConfigHelper.getWeiBoInst()
					.getFriendsTimeline(paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return statuses;
	}

	public void onClickLeftButton() {
		Intent intent = new Intent(this, NewBlogActivity.class);
		startActivity(intent);
	}

	public void onClickRightButton() {
		Intent intent = new Intent(this, VoiceRecordActivity.class);
		startActivity(intent);
	}

	public void onSearch(String strSearchContent) {

	}

	@Override
	protected String setSaveStatusType() {
		return ConfigHelper.tltype_home;
	}

	@Override
	protected void getValuesFromIntent() {

	}

	@Override
	protected List getOldListFromWeb(String sid) {
		List<Status> statuses = null;

		CommFunc.PrintLog(Log.WARN, LOGTAG, "getOldListFromWeb(string sid)---"
				+ logCount);
		Paging p = new Paging();
		// setMaxId asks for statuses at or below this id, i.e. the page before the oldest one
		// shown.
		p.setMaxId(Long.valueOf(sid));
		p.setCount(ConfigHelper.GET_WEIBO_COUNT);
		try {
			statuses = ConfigHelper.getWeiBoInst()
					.getFriendsTimeline(p);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return statuses;
	}

	public void noDateTwo() {
		noDate();
	}

	@Override
	protected String setEvent() {
		return TUserBeHave.EVENT_HOMEPAGE;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When hosted inside a parent activity, Back is passed to the parent to handle.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "OnDestroy");
		// The timer must be cancelled here or its task would keep polling after the screen is
		// gone.
		timer.cancel();

		this.finish();
	}

	public void onHaveNew() {
		Intent intent = new Intent("com.brinofen.mova.broadcast.new");
		this.sendBroadcast(intent);
	}

	public void onHaveUpdated() {
		Intent intent = new Intent("com.brinofen.mova.broadcast.updated");
		this.sendBroadcast(intent);
	}

	protected void showOld() {
		Cursor c = getAdapter().getCursor();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "addToFoot---requery--befory"
				+ c.getCount());
		c.requery();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "addToFoot---requery--after"
				+ c.getCount());
		if (statusAdapter != null) {
			int count = statusAdapter.getCount();
			// Older rows are appended, so the visible count grows by add_old_weibo_count; e.g. 20
			// shown plus 20 gives 40.
			statusAdapter.setCount(add_old_weibo_count + count);
		}
		statusAdapter.notifyDataSetChanged();

	}

	@Override
	protected void showNew() {
		Cursor c = getAdapter().getCursor();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "addToFoot---requery--befory"
				+ c.getCount());
		c.requery();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "addToFoot---requery--after"
				+ c.getCount());
		if (statusAdapter != null) {
			// New rows come in at the head, so the visible count is reset to add_weibo_count
			// instead of being added to.
			statusAdapter.setCount(add_weibo_count);
		}
		statusAdapter.notifyDataSetChanged();

	}
}
