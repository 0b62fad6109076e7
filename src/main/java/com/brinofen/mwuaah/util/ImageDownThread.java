package com.brinofen.mwuaah.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.brinofen.mwuaah.beans.TImageInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 后台下载图片（头像、缩略图）存入 t_image，并通知界面刷新（消息 1）。创建即开始运行。
 */
public class ImageDownThread extends Thread {

	private static final String LOGTAG = "ImageDownThread";
	/** 每下载这么多张通知一次界面 */
	private static final int NOTIFY_STEP = 5;

	/** 下载中为 true，结束后为 false */
	public volatile boolean bWorkFlag = true;

	private final Context context;
	private final List<String> urls;
	private final Handler handler;

	/**
	 * n 为最多下载的张数，不大于 0 时全部下载
	 */
	public ImageDownThread(Context context, List<String> urls, Handler h, int n) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		List<String> list = new ArrayList<String>(urls);
		this.urls = n > 0 && n < list.size() ? list.subList(0, n) : list;
		this.handler = h;
		start();
	}

	@Override
	public void run() {
		int done = 0;
		try {
			for (String url : urls) {
				Bitmap bitmap = download(url);
				if (bitmap == null) {
					continue;
				}
				TImageInfo info = new TImageInfo();
				info.setUrl(url);
				info.setContent(bitmap);
				info.setGetTime(CommFunc.getFormatDate());
				ConfigHelper.getDataHelper(context).UpdateImage(info);
				done++;
				if (done % NOTIFY_STEP == 0 && handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		} finally {
			bWorkFlag = false;
		}
		if (done % NOTIFY_STEP != 0 && handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	private Bitmap download(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "download " + url + ":" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "download " + url + ":" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
