package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.beans.TImageInfo;
import com.brinofen.mwuaah.information.ImageInflate;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.io.FileOutputStream;
import java.net.URL;

/**
 * 异步下载图片：下载后显示在photoView上并替换root中的加载提示，
 * 同时存入图片表，下次由DataHelper.getImageBitmap直接取得。
 * execute(photoView, root)
 */
public class PictrueInflateTask extends AsyncTask<Object, Object, Bitmap> {
	private final String LOGTAG = "PictrueInflateTask";
	private Context context;
	private String url;
	private boolean isProfile;
	private ImageView photoView;
	private LinearLayout root;

	public PictrueInflateTask(Context context, String url, boolean isProfile) {
		super();
		this.context = context;
		this.url = url;
		this.isProfile = isProfile;
	}

	@Override
	protected Bitmap doInBackground(Object... views) {
		photoView = (ImageView) views[0];
		root = (LinearLayout) views[1];
		Bitmap bitmap = new ImageInflate().downImage(toUrl(url));
		if (bitmap != null) {
			TImageInfo info = new TImageInfo();
			info.setUrl(url);
			info.setContent(bitmap);
			ConfigHelper.getDataHelper(context).SaveImage(info);
			// 头像和图片分别存到SD卡各自的目录
			try {
				String path = isProfile ? PublicMethod.getProvinceSDCardPath(url)
						: PublicMethod.getSDCardPath(url);
				FileOutputStream out = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "save file:" + e.getMessage());
			}
		}
		return bitmap;
	}

	private static URL toUrl(String url) {
		try {
			return new URL(url);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			photoView.setImageBitmap(result);
			root.removeAllViews();
			root.addView(photoView);
		} else {
			CommFunc.DisplayToast(context, com.brinofen.mwuaah.R.string.pic_down_err);
		}
	}
}
