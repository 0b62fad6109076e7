/*
 * Shows elapsed time, total time and size around a MySeekBar, which reports playback, recording
 * and idle states through the callbacks handled here. The constructor gives the seek bar its own
 * RecordManager, and setRecordManager replaces it on both this view and the seek bar.
 */
package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.RecordManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaSeekBar extends LinearLayout implements MySeekBar.OnTrackingToChangeView {
	
	
	private TextView record_size,time_now,time_all;
	private MySeekBar seekBar;
	private RecordManager recordManager;
	private Context context;
	public MediaSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.media_seekbar,null);
		addView(view);
		record_size=(TextView)findViewById(R.id.record_size);
		time_now=(TextView)findViewById(R.id.time_now);
		time_all=(TextView)findViewById(R.id.time_all);
		seekBar=(MySeekBar)findViewById(R.id.mseekbar);
		seekBar.setOnTrackingToChangeView(this);
		recordManager = new RecordManager(context);
		seekBar.setRcordManager(recordManager);
	}
	public void setZero(){
		seekBar.setZero();
	}
	public void setRecordManager(RecordManager recordManager){
		this.recordManager = recordManager;
		seekBar.setRcordManager(recordManager);
	}
	public RecordManager getRecordManager(){
		return this.recordManager;
	}
	/**
	 * Takes milliseconds, not seconds: 65000 gives 01:05 in any time zone. Minutes wrap after 59.
	 */
	public String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

	@Override
	public void onStatePlaying(int presition,long alltime) {
			// Zero progress with zero length is written out as 00:00 instead of being formatted.
			if(presition==0&&alltime==0){
				time_now.setText("00:00");
				time_all.setText("/00:00");
			}else{
				record_size.setText("");
				// presition counts thousandths of alltime: 500 of 60000 ms gives 30000 ms, shown
				// as 00:30. presition is widened to long before the multiplication.
				long newTime=(presition*alltime)/1000;
				time_now.setText(formatTime(newTime));
				time_all.setText("/"+formatTime(alltime));
			}
		
	}

	@Override
	public void onStateRecording(int presition,long size,long recordmiltime) {
		// 当前录音时间按 90000 毫秒的进度比例计算
		long realTime=90000*(presition+1)/100;
		// With presition 49 the time is 90000 * 50 / 100 = 45000 ms, shown as 00:45. Size is shown
		// in whole kilobytes, so 1500 bytes shows as 1K.
		time_now.setText(formatTime(realTime));
		record_size.setText(size/1024+"K");
		time_all.setText("/"+formatTime(recordmiltime));
		
	}
	@Override
	public void onStateIdle() {
		//恢复至未播放状态
		time_now.setText("");
		record_size.setText("");
		time_all.setText("/00:00");
	}
}
