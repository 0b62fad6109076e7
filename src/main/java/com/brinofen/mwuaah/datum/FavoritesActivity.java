/*
 * Shows the logged-in user's favorite statuses, which are stored as timeline rows tagged with the
 * favorites type and the owner id. The API pages favorites by page number, not by id. Refresh and
 * first load always fetch page 1, and older loads use a counter that starts at 2. The adapter is
 * kept so that onPause can stop its media playback.
 */
package com.brinofen.mwuaah.datum;

import android.database.Cursor;
import android.os.Bundle;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.homepage.BaseHomePageActivity;
import com.brinofen.mwuaah.homepage.StatusCursorAdapter;
import com.brinofen.mwuaah.homepage.StatusListView;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;

import zendetec.Status;
import zendetec.WeiboException;

public class FavoritesActivity extends BaseHomePageActivity {
	private final String LOGTAG = "FavoritesActivity";
	private final int fristPage = 1;
	/**
	 * The next page for older loads. It is reset to 2 on every refresh and advanced after each
	 * successful older load.
	 */
	private int lastPage = 2;

	public FavoritesActivity() {
	}

	StatusCursorAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initListViews() {
		super.initListViews();
	}

	@Override
	public String getUpdatePromptText() {
		return add_weibo_count == 0 ? getString(R.string.homepage_no_update)
				: getString(R.string.homepage_get) + add_weibo_count
						+ getString(R.string.homepage_get_new_status);
	}

	@Override
	protected void InitTitle() {
		String titleStr = getString(R.string.favorites_title);
		title.setOnTitleActed(this);
		title.setButtonBackground(R.drawable.btn_title_exit, -1);
		title.setTitle(titleStr, false);
	}

	@Override
	protected List getListFromWeb(String sid) {
		List<Status> list = null;
		try {
			// Reset before the request, so a refresh restarts older paging at page 2 even when the
			// request fails; sid is not used.
			lastPage = 2;
			list = ConfigHelper.getWeiBoInst().getFavorites(fristPage);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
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

	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopMedia();
		}
	}

	@Override
	protected String setSelection() {

		return null;
	}

	@Override
	protected Cursor findCursor() {
		Cursor cur = null;
		// Example: for LoginUserID 12345 the selection reads timeline = "<favorites type>" AND
		// OWNER = "12345".
		String strSelection = "timeline  = \""
				+ ConfigHelper.tltype_favorites + "\"  AND OWNER = \""
				+ ConfigHelper.LoginUserID + "\"";
		try {
			cur = ConfigHelper.getDataHelper(this)
					.getFavoritesActivityCursorFromVTimeLine(strSelection);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return cur;
	}

	@Override
	protected List getListFromWeb() {
		List<Status> list = null;
		try {
			// The first load fetches page 1 without resetting lastPage.
			list = ConfigHelper.getWeiBoInst().getFavorites(fristPage);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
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
		new FirstInitDataThread().start();
	}

	@Override
	protected String setSaveStatusType() {
		// The same type value that findCursor filters on.
		return ConfigHelper.tltype_favorites;
	}

	@Override
	protected void getValuesFromIntent() {

	}

	@Override
	protected List getOldListFromWeb(String sid) {
		// Example: after a refresh lastPage is 2, and two successful older loads request pages 2
		// and 3, leaving it at 4.
		List<Status> list = null;
		try {
			// lastPage advances only after the request succeeds, so a failed page is asked again.
			list = ConfigHelper.getWeiBoInst().getFavorites(lastPage);
			lastPage++;
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected String setEvent() {
		return "1222";
	}
}
