package com.brinofen.mwuaah.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 发微博和录音界面的选择菜单。form 决定两个按钮的含义，点击按钮1或2回调
 * onMenuClick(form, 1|2)，取消不回调；任何点击都会关闭菜单。
 * <br>0：录音返回发微博/删除录音 1：拍照/相册 2：存草稿/不保存 3：重录/删除录音 4：存草稿/删除录音
 */
public class MenuBlog extends AlertDialog implements View.OnClickListener {
	private static final String[][] FORMS = {
			{ "录音", "使用录音", "删除录音" },
			{ "添加图片", "拍照", "从相册选择" },
			{ "是否保存为草稿？", "保存草稿", "不保存" },
			{ "录音", "重新录制", "删除录音" },
			{ "录音", "保存草稿", "删除录音" } };
	private int form;
	private Button button1, button2, cancel;
	private OnMenuButtonClick onMenuButtonClick;

	public MenuBlog(Context context, int form) {
		super(context);
		this.form = form;
		String[] texts = FORMS[form >= 0 && form < FORMS.length ? form : 0];
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		button1 = addButton(view, texts[1], this);
		button2 = addButton(view, texts[2], this);
		cancel = addButton(view, "取消", this);
		setTitle(texts[0]);
		setView(view, 0, 0, 0, 0);
	}

	/** A full-width menu button with its word, added to the menu's column; PhotoMenu uses it too. */
	static Button addButton(LinearLayout parent, String text, View.OnClickListener listener) {
		Button b = new Button(parent.getContext());
		b.setText(text);
		b.setOnClickListener(listener);
		parent.addView(b, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return b;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (onMenuButtonClick == null || v == cancel) {
			return;
		}
		onMenuButtonClick.onMenuClick(form, v == button1 ? 1 : 2);
	}

	public void setOnMenuButtonClick(OnMenuButtonClick onMenuButtonClick) {
		this.onMenuButtonClick = onMenuButtonClick;
	}

	public static interface OnMenuButtonClick {
		public void onMenuClick(int form, int btnID);
	}
}
