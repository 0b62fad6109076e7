/*
 * Hosts the tabbed main screen: the radio group picks which child activity the local activity
 * manager embeds in the panel, and only the home tab is allowed when the screen was opened with a
 * true "unlogin" extra. A background Timer either reruns local registration or uploads stored
 * user-behaviour records, and onDestroy stores this session's record with its duration. Broadcasts
 * received between onResume and onPause, and messages posted by other code, pass through
 * ControlHandler on the main thread. That handler shows or dismisses the "new" popup, opens a
 * topic page, shows an error or finishes. The options menu and popup clicks send a refresh
 * broadcast or open settings, about, help and logout.
 */
package com.brinofen.mwuaah.main;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.datum.DatumActivity;
import com.brinofen.mwuaah.homepage.HomePageActivity;
import com.brinofen.mwuaah.homepage.PublicMethod;
import com.brinofen.mwuaah.homepage.TopicHomepageActivity;
import com.brinofen.mwuaah.information.InformationActivity;
import com.brinofen.mwuaah.more.AboutActivity;
import com.brinofen.mwuaah.more.MoreActivity;
import com.brinofen.mwuaah.more.SetActivity;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.voiceground.VoiceGroundActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import zendetec.BrinofenUserBehavInfo;
import zendetec.Weibo;
import zendetec.WeiboException;
import org.json.JSONArray;

public class MainActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * System.nanoTime marks taken in onCreate and onDestroy; only their difference is used, in
	 * saveUserBeHave.
	 */
	private long begintime;
	private long endtime;

	/**
	 * Size of rbControl; initView fills it from ids counted up from rb_homepage, so the layout's
	 * ids must be consecutive for the casts to hold.
	 */
	private final int RB_CONTROL_TOTAL = 4;
	private LinearLayout panel = null;
	private RadioGroup radioGroup = null;

	// 跟随panel中可以切换的activity
	private final String FLAG_HOME_PAGE = "HOME_PAGE";
	/**
	 * Ids passed to the local activity manager; reusing the same id for a tab lets it bring back
	 * that tab's existing child activity.
	 */
	private final String FLAG_VOICEGROUND = "FLAG_VOICEGROUND";
	private final String FLAG_INFORMATION = "INFORMATION";
	private final String FLAG_DATUM = "DATUM";
	private final String FLAG_MORE = "MORE";
	/**
	 * Set false when the home tab becomes checked, so the click that caused the switch does not
	 * also trigger a refresh in onClick.
	 */
	private boolean canOnClick = true;

	/**
	 * Stays true until a tab other than home or more is checked; while true, every home-button
	 * click refreshes.
	 */
	private boolean frist = true;

	private RadioButton[] rbControl;

	private UpdatedBroadcastReceiver updatedBroadcastReceiver;
	private final String LOGTAG = "MainActivity";

	/**
	 * Public so other classes can post the message codes below; all UI work for those codes runs
	 * on the thread that created it, here the main thread.
	 */
	public ControlHandler controlHandler;

	/**
	 * Message codes for ControlHandler; 206 is not handled and falls to default.
	 */
	public static final int ERR = 0;
	public static final int LOGIN = 200;
	public static final int REGIST = 201;
	public static final int BACK = 202;
	public static final int UPDATE_APP = 203;
	public static final int NEW = 204;
	public static final int TIPIC = 205;
	public static final int UPDATED = 207;
	private Intent intent;

	private View pop_View;

	private ImageView pop_newImView;

	private PopupWindow new_PopupWindow = null;
	/**
	 * Size of the new_middle drawable, read in initView and used to place and size the popup.
	 */
	private int pop_w;
	private int pop_h;

	private String err;
	private TUserBeHave tUserBeHave;

	private NewBroadcastReceiver newBroadcastReceiver;

	private Timer timer;
	private SimpleDateFormat simpleDateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SplashActivity.curContext = this;

		tUserBeHave = new TUserBeHave();
		// Session start; the event code and network type go into the record that saveUserBeHave
		// stores on destroy.
		begintime = System.nanoTime();
		tUserBeHave.setStart_time(CommFunc.getFormatDate());
		tUserBeHave.setEvent("1004");

		tUserBeHave.setNet(CommFunc.getConnectionType(this));

		controlHandler = new ControlHandler();
		timer = new Timer();
		// The first run comes after TIME_DELAY ms and then repeats every TIME_SENDBEHAVE ms until
		// onDestroy cancels it. It runs on the Timer's thread, not the UI thread.
		timer.schedule(timerTask, ConfigHelper.TIME_DELAY,
				ConfigHelper.TIME_SENDBEHAVE);

		// Read once here so the ERR case in ControlHandler can show it without a lookup.
		err = getString(R.string.err);

		checkIsLogin();// 检查是否登陆

		initView();

	}

	/**
	 * Each run either repeats local registration or uploads queued behaviour rows; it shares the
	 * database with saveUserBeHave.
	 */
	TimerTask timerTask = new TimerTask() {
		public void run() {
			if (ConfigHelper.getIsLocalRegiter() == false) {
				// 如果本地没有注册，重新注册
				LoginActivity.InitBrinofenAuth(MainActivity.this);

			} else {
				// 如果本地已经注册，则发送用户行为信息
				CommFunc.PrintLog(Log.WARN, LOGTAG, "hdid:"
						+ ConfigHelper.getAuthInfo(MainActivity.this).getHdid());
				// if从数据库中读取行为数据，则上次发送就没有成功
				if (ConfigHelper.getAuthInfo(MainActivity.this).getHdid() != null) {

					// Stored rows for the current app version, as one JSON array; null means
					// nothing to send.
					JSONArray jsonList = ConfigHelper.getDataHelper(
							MainActivity.this).getTUserBeHave(null,
							CommFunc.getAppVersionName(MainActivity.this));
					if (jsonList != null) {
						CommFunc.PrintLog(Log.WARN, LOGTAG, "send jsonList:"
								+ jsonList.toString());
						try {
							BrinofenUserBehavInfo userBehavInfo = ConfigHelper
									.getWeiBoInst().brinofenSendUserBehav(
											MainActivity.this,
											jsonList.toString());
							// Stored rows are deleted only on a null result, a null status or
							// status "0"; any other status keeps them for the next run.
							if (userBehavInfo == null
									|| userBehavInfo.status == null
									|| userBehavInfo.status.equals("0")) {
								ConfigHelper.getDataHelper(MainActivity.this)
										.DelTUserBeHave();
							}
						} catch (WeiboException e) {
							// A failed send leaves the rows stored, so the next scheduled run
							// sends them again.
							e.printStackTrace();
						}

					}

				}
			}
		}

	};

	/**
	 * Runs on the main thread, so receivers and other threads post here instead of touching views
	 * directly.
	 */
	public class ControlHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case ERR:
				AlertDialog.Builder ab = new AlertDialog.Builder(
						MainActivity.this);
				ab.setMessage(err).setPositiveButton(getString(R.string.ok),
						null).create().show();
				break;
			case LOGIN:
				finish();
				break;
			case REGIST:
				PublicMethod.OnRegiste(MainActivity.this);

				break;
			case BACK:
				finish();
				break;
			// The popup is built on first use from pop_View, so initView must have run before any
			// NEW message; if it is already showing, nothing changes.
			case NEW:
				if (new_PopupWindow != null && new_PopupWindow.isShowing()) {
					return;
				} else {
					if (new_PopupWindow == null) {
						new_PopupWindow = new PopupWindow(pop_View);
						new_PopupWindow.showAtLocation(rbControl[0],
								Gravity.CENTER, 0, 0);
					}
					if (!new_PopupWindow.isShowing()) {
						new_PopupWindow.showAtLocation(rbControl[0],
								Gravity.CENTER, 0, 0);
					}
					// Moves the popup to half the image width right of the home button and one
					// button height above it, sized to the image.
					new_PopupWindow.update(rbControl[0], pop_w / 2, -rbControl[0]
							.getHeight(), pop_w, pop_h);
				}
				break;

			case TIPIC:
				Intent i = new Intent(MainActivity.this,
						TopicHomepageActivity.class);
				// msg.obj must be a String; any other type throws ClassCastException here.
				i.putExtra("title", (String) msg.obj);
				startActivity(i);
				break;
			case UPDATED: {
				if (new_PopupWindow != null && new_PopupWindow.isShowing()) {
					new_PopupWindow.dismiss();
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private void saveUserBeHave() {
		endtime = System.nanoTime();
		// Integer division drops the fraction: for example, 90.7 s between the marks is stored as
		// "90".
		tUserBeHave.setLong_time(String
				.valueOf((endtime - begintime) / 1000000000));
		ConfigHelper.getDataHelper(this).SaveTUserBeHave(this, tUserBeHave);
	}

	public void initView() {
		Bitmap b = BitmapFactory.decodeResource(getResources(),
				R.drawable.new_middle);
		pop_w = b.getWidth();
		pop_h = b.getHeight();

		panel = (LinearLayout) findViewById(R.id.panel_main);

		radioGroup = (RadioGroup) findViewById(R.id.rg_tab);

		// Only four buttons are kept; the home button at index 0 is the one used for clicks,
		// checking and popup anchoring.
		rbControl = new RadioButton[RB_CONTROL_TOTAL];
		for (int i = 0; i < rbControl.length; i++) {
			rbControl[i] = (RadioButton) findViewById(R.id.rb_homepage + i);

		}

		radioGroup.setOnCheckedChangeListener(this);

		rbControl[0].setOnClickListener(this);
		// Checking the home button fires onCheckedChanged, which loads the home activity into the
		// panel.
		rbControl[0].setChecked(true);

		pop_View = LayoutInflater.from(this).inflate(R.layout.popup_new, null);
		pop_newImView = (ImageView) pop_View.findViewById(R.id.new_ImageView);
		pop_newImView.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean bShowAny = ConfigHelper.bShowAny;
		// In restricted mode (bShowAny, set by checkIsLogin) only the home tab loads; any other
		// choice shows a prompt and is switched back to home.
		if (!bShowAny || checkedId == R.id.rb_homepage) {
			String strFlag = null;
			Intent intent = new Intent();
			switch (checkedId) {
			case R.id.rb_homepage:
				canOnClick = false;
				strFlag = FLAG_HOME_PAGE;
				intent.setClass(this, HomePageActivity.class);
				break;
			case R.id.rb_voiceGround:
				frist = false;
				strFlag = FLAG_VOICEGROUND;
				intent.setClass(this, VoiceGroundActivity.class);
				break;
			case R.id.rb_information:
				frist = false;
				strFlag = FLAG_INFORMATION;
				intent.setClass(this, InformationActivity.class);
				break;
			case R.id.rb_datum:
				frist = false;
				strFlag = FLAG_DATUM;
				intent.setClass(this, DatumActivity.class);
				break;
			case R.id.rb_more:
				strFlag = FLAG_MORE;
				intent.setClass(this, MoreActivity.class);
				break;
			default:
				frist = false;
				break;
			}
			// With this flag an already running child activity is brought forward instead of a
			// second instance being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			// The panel holds one tab view at a time; the old view is removed before the new decor
			// view is added at full size.
			panel.removeAllViews();
			View view = getLocalActivityManager().startActivity(strFlag,
					intent).getDecorView();
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			panel.addView(view);
		} else {
			PublicMethod.onAlertDialog(this);
			// Checking home again re-enters onCheckedChanged with rb_homepage, which loads the
			// home activity.
			rbControl[0].setChecked(true);
		}
	}

	private void showTips() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				getString(R.string.tip)).setMessage(
				getString(R.string.eixttip)).setPositiveButton(
				getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK finishes and then ends the whole process; Cancel only closes the
						// dialog.
						finish();
						System.exit(0);
					}
				}).setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never leaves directly; it is consumed and the exit dialog decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showTips();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void upDateVersion() {
	}

	public void OnMenuRefresh() {
		// Sends an action different from the "updated" action this activity listens for in
		// onResume.
		Intent intent = new Intent("com.brinofen.mova.broadcast.update");
		sendBroadcast(intent);
	}

	private static final int MENU_FIRST_REFRESH = 1000;
	private static final int MENU_FIRST_SET = 1001;
	private static final int MENU_FIRST_ABOUT = 1002;
	private static final int MENU_FIRST_WEIBO = 1003;
	private static final int MENU_FIRST_HELP = 1004;
	private static final int MENU_FIRST_LOGOUT = 1005;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items use group 0 and order 0, so they appear in the order added.
		menu.add(0, MENU_FIRST_REFRESH, 0, R.string.main_refresh).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, MENU_FIRST_SET, 0, R.string.main_set).setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_FIRST_ABOUT, 0, R.string.main_about).setIcon(
				android.R.drawable.ic_menu_info_details);
		menu.add(0, MENU_FIRST_WEIBO, 0, R.string.main_weibo).setIcon(
				android.R.drawable.ic_menu_view);
		menu.add(0, MENU_FIRST_HELP, 0, R.string.main_help).setIcon(
				android.R.drawable.ic_menu_directions);
		menu.add(0, MENU_FIRST_LOGOUT, 0, R.string.main_change).setIcon(
				android.R.drawable.ic_menu_set_as);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_FIRST_REFRESH:
			CommFunc.PrintLog(1, LOGTAG, "主菜单焦点："
					+ radioGroup.getCheckedRadioButtonId());
			OnMenuRefresh();
			break;
		case MENU_FIRST_SET:
			Intent intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		case MENU_FIRST_ABOUT:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case MENU_FIRST_WEIBO:
			intent = new Intent(this, DatumActivity.class);
			ConfigHelper.getWeiBoInst();
			// Opens the profile screen for the fixed account id held in Weibo.MwvaahID.
			intent.putExtra("userId", Weibo.MwvaahID);
			startActivity(intent);
			break;
		case MENU_FIRST_HELP:
			intent = new Intent(this, HelpActivity.class);
			intent.putExtra("more", "1");
			startActivity(intent);
			break;
		case MENU_FIRST_LOGOUT:
			showTipsDialog();

			break;
		default:
			break;
		}
		// Returns false for every item, including the handled ones.
		return false;

	}

	public void showTipsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tips_logout);
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OnLogOut();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void OnLogOut() {
		// 清楚登陆名与Id
		SharedPreferences uiState = getSharedPreferences(
				"MoWaUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.remove("USERACCOUNT");
		editor.remove("USERID");
		editor.commit();
		ConfigHelper.LoginUserID = null;

		ConfigHelper.IsLocalRegSuc = false;
		intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isDatumJump", "1");
		startActivity(intent);
		finish();
	}

	private boolean checkIsLogin() {
		boolean isLogin = true;
		// Only a true "unlogin" extra changes anything; with no extras, isLogin stays true and
		// bShowAny is left as it was.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("unlogin")) {
			ConfigHelper.bShowAny = true;
			isLogin = false;
			CommFunc.PrintLog(Log.WARN, LOGTAG, "ConfigHelper.bShowAny:"
					+ ConfigHelper.bShowAny);
		}
		return isLogin;
	}

	@Override
	public void onClick(View v) {
		// The popup image brings the user back to home and refreshes it; the home button refreshes
		// unless this click is the one that just switched to home.
		if (v == pop_newImView) {
			new_PopupWindow.dismiss();
			rbControl[0].setChecked(true);
			OnMenuRefresh();
		} else {
			if (canOnClick || frist) {
				OnMenuRefresh();
			} else {
				// Home was just selected: re-arm so the next click on the already checked home
				// button, which fires no check change, sends a refresh.
				canOnClick = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops further timer runs before the session record is written.
		timer.cancel();
		saveUserBeHave();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "OnDestroy----");
		new_PopupWindow = null;
		controlHandler = null;
	}

	public class UpdatedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message m = new Message();
			m.what = UPDATED;
			controlHandler.sendMessage(m);

		}
	}

	@Override
	protected void onPause() {
		// Pairs with onResume, which builds new receivers each time, so the popup reacts only
		// while this screen is in front.
		unregisterReceiver(updatedBroadcastReceiver);
		unregisterReceiver(newBroadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onResume() {
		updatedBroadcastReceiver = new UpdatedBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"com.brinofen.mova.broadcast.updated");

		newBroadcastReceiver = new NewBroadcastReceiver();
		IntentFilter intentFilter_new = new IntentFilter(
				"com.brinofen.mova.broadcast.new");

		registerReceiver(updatedBroadcastReceiver, intentFilter);
		registerReceiver(newBroadcastReceiver, intentFilter_new);
		super.onResume();
	}

	public class NewBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Message m = new Message();
			m.what = NEW;
			controlHandler.sendMessage(m);

		}

	}
}
