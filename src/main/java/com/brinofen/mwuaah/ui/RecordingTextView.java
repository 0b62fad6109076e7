package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 按住录音时的指示：显示并每秒更新已录的秒数，松开后隐藏。
 */
public class RecordingTextView extends TextView {
	private long startTime;
	private boolean recording = false;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (recording) {
				setText("录音中 " + (System.currentTimeMillis() - startTime) / 1000 + "’’");
				postDelayed(this, 1000);
			}
		}
	};

	public RecordingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRecord() {
		recording = true;
		startTime = System.currentTimeMillis();
		setVisibility(View.VISIBLE);
		removeCallbacks(tick);
		tick.run();
	}

	public void stopRecord() {
		recording = false;
		removeCallbacks(tick);
		setVisibility(View.GONE);
	}
}
