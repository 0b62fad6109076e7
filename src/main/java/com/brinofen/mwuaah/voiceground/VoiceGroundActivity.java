/*
 * Runs the voice square screen on top of BaseHomePageActivity, which calls back here for the title
 * setup, web fetches, the local cursor, adapter creation and a new-item count. Each web fetch
 * first checks local registration through ConfigHelper; if the user is not registered, it starts
 * LoginActivity's auth flow and returns null. Service errors are logged and also turned into a
 * null list. The adapter made in getNewAdapter is kept in a field so that onPause can stop its
 * media, and the right title button opens VoiceRecordActivity.
 */
package com.brinofen.mwuaah.voiceground;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.homepage.BaseHomePageActivity;
import com.brinofen.mwuaah.homepage.StatusAdapterInterface;
import com.brinofen.mwuaah.homepage.StatusListView;
import com.brinofen.mwuaah.homepage.VoiceRecordActivity;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;

import zendetec.WeiboException;

/**
 * 类说明：语音广场
 */
public class VoiceGroundActivity extends BaseHomePageActivity {
	TUserBeHave update = new TUserBeHave();
	private final String LOGTAG = "VoiceGroundActivity";
	private long begintime;
	private long endtime;
	static int i = 1;
	/**
	 * Stays null until the base class asks for an adapter, which is why onPause checks it before
	 * use.
	 */
	VoicegroundAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void InitTitle() {
		title.setOnTitleActed(this);
		title.setTitle(getString(R.string.voiceground_title), false);
		title.setButtonBackground(-1, R.drawable.btn_title_voice);
	}

	@Override
	protected String setEvent() {
		return "1005";
	}

	@Override
	protected List getListFromWeb() {
		List _statuses = null;
		try {
			// When the user is not registered, the auth flow starts and the service is not called
			// at all.
			if(!ConfigHelper.getIsLocalRegiter()){
				LoginActivity.InitBrinofenAuth(this);
				return null;
			}
			// Only this first-page fetch also requires stored auth info; when it is missing, a
			// warning is logged and the caller gets null.
			if(ConfigHelper.getAuthInfo(this)==null){
				CommFunc.PrintLog(Log.WARN, LOGTAG,"getAuthInfo-null");
				return null;
			}
			// The arguments are "1", a fixed "0" in the sid position, and "10". The sid-based
			// overloads below reuse this call with a caller-supplied sid.
			_statuses = ConfigHelper.getWeiBoInst().brinofenGetVoiceStatus(this, "1", "0", "10");
		} catch (WeiboException e) {
			Log.e(LOGTAG, "语音广场接口出问题！");
			e.printStackTrace();
			_statuses = null;
		}
		return _statuses;
	}

	@Override
	protected List getListFromWeb(String sid) {
		List _statuses = null;
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"getListFromWeb(string sid)------sid---"+sid);
			if(!ConfigHelper.getIsLocalRegiter()){
				LoginActivity.InitBrinofenAuth(this);
				return null;
			}
			// Same first argument as the initial load, but the position comes from the caller's
			// sid.
			_statuses = ConfigHelper.getWeiBoInst().brinofenGetVoiceStatus(this, "1", sid, "10");
		} catch (WeiboException e) {
			Log.e(LOGTAG, "语音广场接口出问题！");
			e.printStackTrace();
			_statuses = null;
		}
		return _statuses;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When this activity is hosted inside a parent activity, Back is handed to the parent so
		// the container decides what happens; otherwise default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClickLeftButton() {
	}

	@Override
	public void onClickRightButton() {
		Intent intent = new Intent(this, VoiceRecordActivity.class);
		startActivity(intent);

	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {

	}

	@Override
	protected StatusAdapterInterface getNewAdapter(StatusListView statusList) {
		// Builds the adapter over the base class's statuses cursor and remembers it for stopMedia
		// in onPause.
		adapter = new VoicegroundAdapter(this, statuses, statusList);
		return adapter ;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the screen leaves the foreground so audio does not keep running
		// behind other screens.
		if(adapter!=null)
			adapter.stopMedia();
	}

	@Override
	protected String setSelection() {
		return null;
	}

	@Override
	protected List getOldListFromWeb(String sid) {
		CommFunc.PrintLog(Log.WARN, LOGTAG,"getListFromWeb(string sid)------sid---"+sid);
		List _statuses = null;
		try {
			if(!ConfigHelper.getIsLocalRegiter()){
				LoginActivity.InitBrinofenAuth(this);
				return null;
			}
			// Differs from getListFromWeb(String) only in passing "0" as the first argument.
			_statuses = ConfigHelper.getWeiBoInst().brinofenGetVoiceStatus(this, "0", sid, "10");
		} catch (WeiboException e) {
			Log.e(LOGTAG, "语音广场接口出问题！");
			e.printStackTrace();
			_statuses = null;
		}
		return _statuses;
	}

	@Override
	public int SaveDBData(List listStatus) {
		int size = 0;
		// Despite its name, this writes nothing. It returns how many more rows the statuses cursor
		// holds than the adapter's cursor, floored at zero. For example, 25 now and 20 shown gives
		// 5, while 20 now and 25 shown gives 0. If either cursor is missing, it falls back to the
		// size of the passed list.
		if (statuses != null && getAdapter()!=null && getAdapter().getCursor()!=null) {
			int countNow = statuses.getCount();
			int countSaved = getAdapter().getCursor().getCount();
			if (countNow - countSaved > 0) {
				size = countNow - countSaved;
			}else{
				size = 0;
			}
		} else {
			size = listStatus.size();
		}
		return size;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update() {
		super.update();
		// A behaviour record with the current formatted date and connection type is saved only
		// while the network is connected.
		if(CommFunc.isNetConnect(this))
		ConfigHelper.getDataHelper(this).SaveTUserBeHave(this, new TUserBeHave("1006", CommFunc.getFormatDate(), "", CommFunc.getConnectionType(this),""));
	}

	@Override
	protected String setSaveStatusType() {
		return null;
	}

	@Override
	protected void getValuesFromIntent() {
	}

	@Override
	public void onSearch(String info) {

	}

	@Override
	protected Cursor findCursor() {
		// List data for this screen is read from the local database through the data helper.
		return ConfigHelper.getDataHelper(this).getMyVoiceStatusByCursor();
	}
	
	@Override
	public void noDate() {
		// Each call starts a new thread instance.
		new FirstInitDataThread().start();
	}
}
