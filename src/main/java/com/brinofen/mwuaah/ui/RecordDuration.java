package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示录音时长。setText 收到毫秒数的文字，显示为秒：45’’ 或 1’ 05’’。
 */
public class RecordDuration extends TextView {

	public RecordDuration(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String millis) {
		long ms = 0;
		try {
			ms = Long.parseLong(millis.trim());
		} catch (Exception e) {
			// null 或非数字时显示 0’’
		}
		long s = (ms + 500) / 1000;
		if (s < 60) {
			super.setText(s + "’’");
		} else {
			super.setText(s / 60 + "’ " + (s % 60 < 10 ? "0" : "") + s % 60 + "’’");
		}
	}
}
