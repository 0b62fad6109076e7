/*
 * Downloads a bitmap from the URL given at construction on a background thread, then sets it on
 * the ImageView passed as the first argument to execute.
 */
package com.brinofen.mwuaah.information;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.net.URL;

//异步加载图片
public class InflateImageTask extends AsyncTask<Object, Object, Object> {
	private URL iconurl;
	private ImageView gView;
	private ImageInflate imageInflate = new ImageInflate();

	public InflateImageTask(URL url) {
		super();
		iconurl = url;
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null bitmap leaves the view as it was and keeps the reference.
		if (null != result) {
			gView.setImageBitmap((Bitmap)result);
			// Drops the view reference once it is used so the task no longer holds it.
			gView = null;
		}
	}
	
	protected Object doInBackground(Object... objs) {
		Bitmap btmap;
		btmap = imageInflate.downImage(iconurl);
		// execute must be called with the target ImageView as its first argument, and
		// doInBackground stores it for onPostExecute to use.
		gView = (ImageView) objs[0];
		return btmap;
	}

}
