/*
 * Shows the splash layout while a background thread does start-up work, then opens the next
 * screen: help on first run, login without a stored user, otherwise the main screen. onCreate
 * picks the target intent in initShow, then starts a one-shot three-second timer and the worker
 * thread. Both the timer and the worker report to timerHandler on the UI thread. The worker
 * registers the connectivity receiver, sends device info, refreshes SMS numbers and checks for an
 * update. bStartFlag makes the handler start the target at most once, and a found update holds the
 * launch until the user answers its dialog.
 */
package com.brinofen.mwuaah.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.ConnectivityReceiver;
import com.brinofen.mwuaah.util.DataHelper;
import com.brinofen.mwuaah.util.WriteFile;

import java.util.Timer;
import java.util.TimerTask;

import zendetec.BrinofenSMSUpdate;
import zendetec.BrinofenUpdate;
import zendetec.User;
import zendetec.Weibo;
import zendetec.WeiboException;
import org.json.JSONException;
import org.json.JSONObject;

/**
* @Class   SplashActivity
* @Description   程序启动时的界面显示
*/
public class SplashActivity extends Activity {
	private final String LOGTAG = "SplashActivity";
	/**
	 * Message codes for timerHandler: TIME_OUT comes from the timer task, and the two version
	 * codes come from the worker thread.
	 */
	private final int TIME_OUT = 1000;
	private final int HAVENEWVERSION = 1001;
	private final int NOTHAVENEWVERSION = 1004;
	/**
	 * UPDATE_CANCEL and UPDATE_OK are posted by the update dialog and have no case of their own,
	 * so they fall into the default branch and start the target screen.
	 */
	public static final int UPDATE_CANCEL = 1002;
	public static final int UPDATE_OK = 1003;
	SharedPreferences uiState;
    /**
     * Static so that haveNew can build its dialog on the screen it currently holds; set in
     * onCreate.
     */
    public static Context curContext = null;//主窗口的上下文
    
    private Timer timer;
    private long startTime;
    /**
     * Target screen, filled by initShow before the timer and thread start, and used by whichever
     * handler branch launches first.
     */
    private Intent intent;
    /**
     * Set by the worker before it posts its result; while true, the timeout branch does not launch
     * and leaves the decision to the update dialog.
     */
    private boolean bHaveNewVer = false;
	private IBinder m_bind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
	    curContext = this;
	    // When CommFunc.IsWapNetConnect reports a WAP connection, the client's HTTP layer is
	    // pointed at a fixed proxy host and port through system properties, before the worker
	    // thread makes any network call.
	    if(CommFunc.IsWapNetConnect(this))
		{
			System.setProperty("weibo4j.http.proxyHost","10.0.0.172");
			System.setProperty("weibo4j.http.proxyPort","80");
		}
	    
		initShow();
		timer = new Timer(true);
		startTime = System.currentTimeMillis();
		//3秒后隐藏启动界面
		timer.schedule(task,3*1000);
		// Started after initShow, so intent is already set before any message can reach the
		// handler.
		initThread.start();

	}
	
	public void initRegTelServer() {
		ConnectivityReceiver.registerReceiver(getApplicationContext());
		// 在手机上创建文件
        CommFunc.createFile(this);
        // 获取分辨率
        CommFunc.getScreen(this);
	}

	/**
	 * Replaces the register and reset-password SMS numbers held in ConfigHelper with the server's
	 * values; on a WeiboException the previous values stay and only the trace is printed.
	 */
	private void SMSNumberUpdate()
	{
		try {
			BrinofenSMSUpdate sms_update_return = ConfigHelper.
					getWeiBoInst().brinofenSMSUpdate();		
			ConfigHelper.SMS_REGISTER_NUMBER = sms_update_return.getRegisterNumber();
			ConfigHelper.SMS_RESET_PASSWORD_NUMBER = sms_update_return.getResetPasswordNumber();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Filled by checkNew on the worker thread before HAVENEWVERSION is posted, then read by the
	 * handler to build the update dialog.
	 */
	private String strDisc ;
	private String strNewver ;
	private String downloadUrl; 
	/**
	 * Returns true only when a network is connected and the server answers with status "0" and a
	 * newver other than "0". No network, a null reply, another status, newver "0" or a
	 * WeiboException all give false, and the splash proceeds as if there were no update.
	 */
	private boolean checkNew()
	{
		// 先判断是否有网络连接
		if(!CommFunc.isNetConnect(this))
			return false;
		// 检查是否有更新版本
		try {
			//获取版本信息
			String appver = CommFunc.getAppVersionName(SplashActivity.this);
			CommFunc.PrintLog(Log.WARN, LOGTAG, "SendBrinofenUpdate--begin:appver" + appver);
        	BrinofenUpdate update_ret = 
        		ConfigHelper.getWeiBoInst().brinofenSendUpdate(appver);
			if(update_ret!=null&&update_ret.status.equals("0"))
			{
				if(!update_ret.newver.equals("0"))
				{
					strDisc = update_ret.desc;
					strNewver = update_ret.newver;
					downloadUrl = update_ret.url;
					return true;
				}
				else
				{
					// 无更新
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return false;
	}
		   
	/**
	 * One-shot: posts TIME_OUT to the UI thread, then cancels both the timer and itself so nothing
	 * fires again.
	 */
	TimerTask task = new TimerTask(){
		@Override
		public void run() {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "Timeout");
			Message message = new Message();
			message.what = TIME_OUT;
			timerHandler.sendMessage(message);
			timer.cancel();
			this.cancel();
		}
	};
	/**
	 * Runs the network steps off the UI thread in a fixed order and ends by posting one of
	 * HAVENEWVERSION or NOTHAVENEWVERSION.
	 */
	Thread initThread = new Thread(){
		@Override
		public void run()
		{
            //初始化数据，为了简化代码，没有采用同步、等待的处理
            //正常情况下，最好是用同步、等待的方式
            initRegTelServer();
	        SendlauncherInfo();
			SMSNumberUpdate();
			if(checkNew())
			{
				bHaveNewVer = true;
				Message message = new Message();
				message.what = HAVENEWVERSION;
				timerHandler.sendMessage(message);
			}
			else
			{
				Message message = new Message();
				message.what = NOTHAVENEWVERSION;
				bHaveNewVer = false;
				timerHandler.sendMessage(message);
			}
		}
    };

    private boolean bStartFlag=false;
    /**
     * Runs on the UI thread. Example: if the worker posts NOTHAVENEWVERSION after 1.2 s, the
     * default branch starts the target and sets bStartFlag, so the TIME_OUT at 3 s does nothing.
     * If the check is still running at 3 s, TIME_OUT launches and the later NOTHAVENEWVERSION is
     * ignored.
     */
    Handler timerHandler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case TIME_OUT:
				{
					CommFunc.PrintLog(Log.WARN, LOGTAG, "timeout---");
					// The timeout launches only when no update is pending and nothing has been
					// launched yet.
					if(bHaveNewVer==false&&bStartFlag==false)
					{
						bStartFlag = true;
						startActivity(intent);
						finish();
					}
				}
				break;
			case HAVENEWVERSION:
				{
					// An answer after the timeout is offered on the screen that holds curContext
					// now, never on a closed one (its window is gone).
					if(!((Activity)curContext).isFinishing())
						haveNew(downloadUrl,strNewver,strDisc);
				}
				break;
			// Also handles UPDATE_OK and UPDATE_CANCEL from the dialog; finish() takes the splash
			// off the back stack.
			case NOTHAVENEWVERSION:
			default:
				{
					if(bStartFlag==false)
					{
						bStartFlag = true;
						startActivity(intent);
						finish();
					}
				}
				break;
			}
		}
	};

	/**
	 * 根据相关信息决定跳转的页面
	 */
	private void initShow() {
		// Help takes priority: is_show_help defaults to true, so a fresh install goes to
		// HelpActivity even when a user is stored. MainActivity is chosen only when
		// initAuthUserInfo returns true, and then the client is given its OAuth tokens.
		intent = new Intent();
		// 先判断是否本地已有相关的授权信息，有的话，则把授权信息及相关信息均读取到
		// 内存中
		uiState = getSharedPreferences("MoWaUser", Context.MODE_PRIVATE);
		if (uiState.getBoolean(getString(R.string.is_show_help), true)) {
			intent.setClass(SplashActivity.this, HelpActivity.class);
    	} 
		else if (!initAuthUserInfo())
		{
			intent.setClass(this, LoginActivity.class);
    	} else 
    	{
    		intent.setClass(this, MainActivity.class);
    		InitWeiboInstInfo();
    	}
    	// These two saves run whichever target was chosen.
    	DataHelper.getInstance(this).SaveTestStatus();
    	DataHelper.getInstance(this).SaveTestUser();
	}
	@Override
	protected void onStop() {
		// Clears the help flag the first time the splash stops, so help shows only on the first
		// launch and later launches go to login or main.
		if (uiState.getBoolean(getString(R.string.is_show_help), true)) {
			Editor editor = uiState.edit();
			editor.putBoolean(getString(R.string.is_show_help), false);
			editor.commit();
		}
		super.onStop();
	}
	
	/**
	 * 从内存中读取授权信息，并初始化于Weibo4android中
	 */
	public void InitWeiboInstInfo()
	{
		// The consumer key and secret are set first, then the access token pair read from the
		// stored auth info.
		ConfigHelper.getWeiBoInst().setOAuthConsumer(Weibo.CONSUMER_KEY, Weibo.CONSUMER_SECRET);
		String token = ConfigHelper.getAuthInfo(this).getToken();
		String tokensec = ConfigHelper.getAuthInfo(this).getTokenSecret();
		ConfigHelper.getWeiBoInst().setOAuthAccessToken(token, tokensec);
	}
	
	/**
	 * 查询本地是否保存了相关的授权信息
	 * @return
	 */
    public boolean initAuthUserInfo() {
    	// Uses the same "MoWaUser" preferences as initShow; a missing USERID reads as "".
    	SharedPreferences preference = getSharedPreferences("MoWaUser", Context.MODE_PRIVATE);
    	String sUserID = preference.getString("USERID", "");
    	try {
    		if(sUserID!=null)
    		{
    			// When auth info exists for the id, it becomes the logged-in id and the stored
    			// voice level string indexes WriteFile.VOICELELVE. Local registration is marked
    			// when both the session id and the user id are present.
    			boolean isHaveAuthInfo = ConfigHelper.getDataHelper(this).HaveAuthInfo(sUserID);
        		if (isHaveAuthInfo == true) {
        			ConfigHelper.LoginUserID = sUserID;
        			TAuthInfo local_getauth_ret = 
        				ConfigHelper.getAuthInfo(this);
        			// A non-numeric or out-of-range level throws, is caught below, and makes the
        			// method return false.
        			WriteFile.LELVE = WriteFile.VOICELELVE[Integer.parseInt(local_getauth_ret.getVoiceLevel())];
        			if(local_getauth_ret != null 
        					&& local_getauth_ret.getStrBrinofenSessionId() != null
        					&& local_getauth_ret.getStrBrinofenUserId() != null)
        				ConfigHelper.setLocalRegisterRet(true);		
        		}
    		}
    		// The result depends only on a cached User for the id: stored auth without a cached
    		// User still gives false and leads to the login screen.
    		User user = ConfigHelper.getDataHelper(this).getUser(sUserID);
        	if (user != null) {
        		return true;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }

    /**
     * 发现新版本，则提示相关信息，进行升级
     * @param url		新版的下载地址
     * @param newver	新版的版本信息
     * @param disc		新版的描述信息
     */
	public void haveNew(final String url,String newver,String disc) 
	{
		// Nulls become "" so the title and message never show the text "null".
		if(newver==null)
			newver = "";
		if(disc==null)
			disc = "";
		// Built on curContext rather than this, matching the screen check in the handler.
		Dialog dialog = new AlertDialog.Builder(this.curContext)
		.setTitle("发现新版本"+newver+"，是否更新？")
		.setMessage("版本描述："+disc)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// An empty or missing URL counts as cancel, so the splash goes on to the
						// target screen.
						if(url==null||url.equals(""))
						{//传回为空
							Message message = new Message();
							message.what = UPDATE_CANCEL;
							timerHandler.sendMessage(message);
							return;
						}
						// 打开浏览器
						Intent intent = 
							new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						// Opens the URL in the stock browser activity by explicit class name,
						// and lets the system choose where that browser is absent.
						intent.setClassName("com.android.browser", 
							"com.android.browser.BrowserActivity");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							startActivity(intent.setComponent(null));
						}
						// 关闭
						Message message = new Message();
						message.what = UPDATE_OK;
						timerHandler.sendMessage(message);
					}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// Cancel also reaches the default branch, so the app goes on to its target screen
			// either way.
			public void onClick(DialogInterface dialog, int whichButton) {
				Message message = new Message();
				message.what = UPDATE_CANCEL;
				timerHandler.sendMessage(message);
			}
		}).create();// 创建
		dialog.show();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returns true for every touch so the splash consumes them all; only ACTION_DOWN is
		// logged.
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
			CommFunc.PrintLog(Log.WARN, LOGTAG, "onTouchEvent");

		}
		return true;
	}
	
	/**
	* @Method: SendlauncherInfo
	* @Description: 发送手机端相关信息给服务端
	 */
	public void SendlauncherInfo() {

		// 获取屏幕的长宽
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For a 480 by 800 pixel display this gives "480 x 800".
		String screen = screenWidth + " x " + screenHeight;

		// The payload keys are os, osver, ver, screen, channel and devid; send failures and JSON
		// errors are only printed.
		JSONObject json = new JSONObject();
		try {

			String strDevid = CommFunc.getDeviceNumber(SplashActivity.this);
	
			json.put("os", "android");
			json.put("osver", Build.VERSION.RELEASE);
			json.put("ver", CommFunc.getAppVersionName(SplashActivity.this));
			json.put("screen", screen);
			json.put("channel", ConfigHelper.getWeiBoInst().CHANNEL);
			json.put("devid", strDevid);

			// 测试用log
			CommFunc.PrintLog(Log.WARN, LOGTAG, "devid:" + strDevid);
			try {
				ConfigHelper.getWeiBoInst().brinofenSendLauncherInfo(json
						.toString());
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
