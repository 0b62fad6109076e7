package com.brinofen.mwuaah.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 已添加图片时的菜单：删除图片回调0，取消回调1，重新选择回调2；任何点击都会关闭菜单。
 */
public class PhotoMenu extends AlertDialog implements View.OnClickListener {
	public static final int CLEAR = 0;
	public static final int CANCEL = 1;
	public static final int RESET = 2;
	private Button clear, cancel, reset;
	private OnImageClick onImageClick;

	public PhotoMenu(Context context) {
		super(context);
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		clear = MenuBlog.addButton(view, "删除图片", this);
		reset = MenuBlog.addButton(view, "重新选择", this);
		cancel = MenuBlog.addButton(view, "取消", this);
		setTitle("图片");
		setView(view, 0, 0, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (onImageClick != null) {
			onImageClick.onImageClick(v == clear ? CLEAR : v == reset ? RESET : CANCEL);
		}
	}

	public void setOnImageClick(OnImageClick onImageClick) {
		this.onImageClick = onImageClick;
	}

	public static interface OnImageClick {
		public void onImageClick(int buttonNum);
	}
}
