package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brinofen.mwuaah.util.FaceConstants;

/**
 * 显示带表情的文字：整段替换文字，[..]表情标记显示为图片，标记本身仍留在文字中。
 */
public class FaceTextView extends TextView {
	Context context = null;

	public FaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 用在列表行中，不抢行的点击和焦点
		setFocusable(false);
	}

	public void setText(String text) {
		if (text == null) {
			super.setText(null);
		} else {
			super.setText(FaceConstants.replaceText(context, text));
		}
	}
}
