package com.brinofen.mwuaah.information;

import android.graphics.Bitmap;

import com.brinofen.mwuaah.homepage.InflateTask;

import java.net.URL;

/**
 * 下载并解码一张网络图片，任何失败都返回null（即 InflateTask.downImage）。
 */
public class ImageInflate {

	public Bitmap downImage(URL imageUrl) {
		return new InflateTask(imageUrl).downImage(imageUrl);
	}
}
