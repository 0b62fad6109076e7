package com.brinofen.mwuaah.homepage;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * 点击微博图片，全屏显示大图；图片未缓存时先显示加载进度，点击任意处关闭。
 */
public class OnPictrueClickListener implements View.OnClickListener {
	private Context context;
	private String url;

	public OnPictrueClickListener(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (url == null || url.equals("")) {
			return;
		}
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER);
		root.addView(new ProgressBar(context));
		ImageView photoView = new ImageView(context);
		photoView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.show();
		PublicMethod.getSDCardBitmapFromUrl(context, url, photoView, false, root);
	}
}
