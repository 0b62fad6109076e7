/*
 * Downloads an image from a URL in the background and sets it on the ImageView passed to execute.
 * Any download or decode failure leaves the view unchanged.
 */
package com.brinofen.mwuaah.homepage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class InflateTask extends AsyncTask<Object, Object, Bitmap> {
	URL iconurl;

	private ImageView gView;

	public InflateTask(URL url) {
		super();
		iconurl = url;
	}

	@Override
	protected Bitmap doInBackground(Object... views) {
		Bitmap bmp = downImage(iconurl);
		// The first execute argument must be an ImageView; it is kept for onPostExecute.
		gView = (ImageView) views[0];
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread; a null bitmap from a failed download skips the update.
		if (result != null) {
			gView.setImageBitmap(result);
			gView = null;
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	public Bitmap downImage(URL ImageUrl) {
		Bitmap bitmap = null;
		try {

			InputStream ism = getNetInputStream(ImageUrl);
			bitmap = BitmapFactory.decodeStream(ism);
			ism.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public InputStream getNetInputStream(URL url) {
		InputStream is = null;
		try {

			URLConnection conn = url.openConnection();
			conn.connect();
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

}
