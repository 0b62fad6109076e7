package com.brinofen.mwuaah.information;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载并解码一张网络图片，任何失败都返回null。
 */
public class ImageInflate {

	public Bitmap downImage(URL imageUrl) {
		Bitmap bitmap = null;
		try {
			URLConnection conn = imageUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
