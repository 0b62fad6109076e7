package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.brinofen.mwuaah.util.RecordManager;

/**
 * 录音/播放进度条。录音或播放时在UI线程上轮询 RecordManager.getPosition()（千分比，
 * 录音到90秒时由它停止录音），并把状态交给 OnTrackingToChangeView 显示。
 * 播放时拖动滑块会跳到对应的位置。
 */
public class MySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener,
		RecordManager.OnStateChangedListener {
	private static final int INTERVAL = 200;
	private RecordManager recordManager;
	private OnTrackingToChangeView onTrackingToChangeView;

	private final Runnable poll = new Runnable() {
		public void run() {
			update();
		}
	};

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(1000);
		setOnSeekBarChangeListener(this);
	}

	public void setOnTrackingToChangeView(OnTrackingToChangeView view) {
		this.onTrackingToChangeView = view;
	}

	public void setRcordManager(RecordManager manager) {
		if (recordManager != null) {
			recordManager.removeOnStateChanageListener(this);
		}
		recordManager = manager;
		if (recordManager != null) {
			recordManager.setOnStateChangedListener(this);
		}
		update();
	}

	public void setZero() {
		removeCallbacks(poll);
		setProgress(0);
		if (onTrackingToChangeView != null) {
			onTrackingToChangeView.onStateIdle();
		}
	}

	private void update() {
		removeCallbacks(poll);
		if (recordManager == null) {
			return;
		}
		int state = recordManager.state();
		if (state == RecordManager.RECORDING_STATE || state == RecordManager.PLAYING_STATE) {
			int position = recordManager.getPosition();
			// getPosition 可能已因超过90秒停止录音，重新读取状态
			state = recordManager.state();
			if (state == RecordManager.RECORDING_STATE) {
				setProgress(position);
				if (onTrackingToChangeView != null) {
					// 录音时显示按百分比计算
					onTrackingToChangeView.onStateRecording(Math.min(position / 10, 99),
							recordManager.getfileLength(), recordManager.sampleLength());
				}
				postDelayed(poll, INTERVAL);
				return;
			} else if (state == RecordManager.PLAYING_STATE) {
				setProgress(position);
				if (onTrackingToChangeView != null) {
					onTrackingToChangeView.onStatePlaying(position, recordManager.sampleLength());
				}
				postDelayed(poll, INTERVAL);
				return;
			}
		}
		setProgress(0);
		if (onTrackingToChangeView != null) {
			onTrackingToChangeView.onStateIdle();
		}
	}

	@Override
	public void onStateChanged(int state) {
		update();
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && recordManager != null
				&& recordManager.state() == RecordManager.PLAYING_STATE) {
			// setPosition 以毫秒为单位
			recordManager.setPosition((int) (progress * recordManager.sampleLength() / 1000));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(poll);
		super.onDetachedFromWindow();
	}

	public static interface OnTrackingToChangeView {
		public void onStatePlaying(int presition, long alltime);

		public void onStateRecording(int presition, long size, long recordmiltime);

		public void onStateIdle();
	}
}
