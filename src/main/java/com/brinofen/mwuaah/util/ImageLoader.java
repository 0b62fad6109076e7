package com.brinofen.mwuaah.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步读取本地图片（草稿箱的配图），缩小后按路径缓存。
 */
public class ImageLoader {

	/** 缩小后的最大边长（像素） */
	private static final int MAX_SIDE = 160;

	private final Map<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}

	public ImageLoader(Context context) {
	}

	/**
	 * 有缓存时直接返回；否则返回 null，在后台读取，完成后在主线程以同一路径回调 cb。
	 */
	public Bitmap loadBitmap(final String path, final ImageCallback cb) {
		synchronized (cache) {
			SoftReference<Bitmap> ref = cache.get(path);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(path);
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(path, new SoftReference<Bitmap>(bitmap));
				}
				handler.post(new Runnable() {
					public void run() {
						cb.imageLoaded(bitmap, path);
					}
				});
			}
		}.start();
		return null;
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int side = Math.max(opts.outWidth, opts.outHeight);
		opts.inSampleSize = side > MAX_SIDE ? side / MAX_SIDE : 1;
		return BitmapFactory.decodeFile(path, opts);
	}
}
