/*
 * Collects device details (OS release, app version, channel, screen size, device id) and an event
 * code into one JSON object and posts it with brinofenSendDoLauncher. Call start() to do this on a
 * new thread; calling SendDoLauncherInfo directly runs it on the caller's thread. The context must
 * be an Activity, because the screen size comes from its window manager. The response status is
 * only logged, and JSON or send failures are caught and logged.
 */
package com.brinofen.mwuaah.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import zendetec.BrinofenUserBehavInfo;
import zendetec.Weibo;
import zendetec.WeiboException;
import org.json.JSONException;
import org.json.JSONObject;

public class SendDoLauncherInfoThread extends Thread {

	private final String LOGTAG = "SendDoLauncherInfoThread";
	private Context context;
	private String event;

	/**
	 * Stores the event as its decimal text, for example 1001 becomes "1001".
	 */
	public SendDoLauncherInfoThread(Context ctx, int event) {
		context = ctx;
		this.event = event + "";
	}

	public SendDoLauncherInfoThread(Context ctx, String event) {
		context = ctx;
		this.event = event;
	}

	@Override
	public void run() {
		SendDoLauncherInfo();
	}

	public void SendDoLauncherInfo() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
				dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		TelephonyManager tpm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// For example, a 480 by 800 display gives "480 x 800".
		String screen = width + " x " + height;

		JSONObject json = new JSONObject();
		try {
			json.put("os", "android");
			json.put("osver", "" + Build.VERSION.RELEASE);
			ConfigHelper.getWeiBoInst();
			json.put("ver", "" + Weibo.BRINOFEN_VERSION);
			json.put("screen", "" + screen);
			ConfigHelper.getWeiBoInst();
			json.put("channel", "" + Weibo.CHANNEL);
			// Reading the device id needs the phone-state permission.
			json.put("devid", "" + tpm.getDeviceId());
			json.put("evt", "" + event);
			CommFunc.PrintLog(Log.WARN, LOGTAG, json.toString());

			BrinofenUserBehavInfo userBehavInfo = ConfigHelper.getWeiBoInst()
					.brinofenSendDoLauncher(json.toString());
			CommFunc.PrintLog(Log.WARN, LOGTAG, "BrinofenUserBehavInfo.status"
					+ userBehavInfo.status);

		} catch (JSONException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "JSONException:" + e.toString());
			e.printStackTrace();
		} catch (WeiboException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "WeiboException:"
					+ e.toString());
			e.printStackTrace();
		}
	}
}
