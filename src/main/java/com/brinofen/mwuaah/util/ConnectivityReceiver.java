package com.brinofen.mwuaah.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * 网络变化时重设 HTTP 代理：WAP 接入点走代理，其他网络不走（与启动时 SplashActivity 的设置相同）。
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	private static final String LOGTAG = "ConnectivityReceiver";
	private static boolean registered = false;

	/**
	 * 进程内只注册一次
	 */
	public static synchronized void registerReceiver(Context appCtx) {
		if (!registered) {
			appCtx.registerReceiver(new ConnectivityReceiver(), new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CommFunc.IsWapNetConnect(context)) {
			System.setProperty("weibo4j.http.proxyHost", "10.0.0.172");
			System.setProperty("weibo4j.http.proxyPort", "80");
		} else {
			System.clearProperty("weibo4j.http.proxyHost");
			System.clearProperty("weibo4j.http.proxyPort");
		}
		CommFunc.PrintLog(Log.WARN, LOGTAG, "network changed, connected:"
				+ CommFunc.isNetConnect(context));
	}
}
