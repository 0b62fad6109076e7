/*
 * Wraps a MyHorizontalScrollView and a row of page dots inflated from horizontal_scroll_layout.
 * When the scroll view reports a page change, the highlighted dot moves. The RecordManager
 * playback callbacks are forwarded to the scroll view so its face images change state and recover.
 */
package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.RecordManager;

public class HorizontalScrollLayout extends LinearLayout implements MyHorizontalScrollView.OnItemChangedListener ,RecordManager.OnStartPlayFace{

	MyHorizontalScrollView scrollView ;
	LinearLayout group;
	int id = 0;
	public HorizontalScrollLayout(Context context,
			 AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.horizontal_scroll_layout,null);
		addView(view);
		scrollView = (MyHorizontalScrollView)findViewById(R.id.mscroll);
		group = (LinearLayout)findViewById(R.id.mgroup);
		scrollView.setOnItemChangedListener(this);
	}
	public void setOnClickFaceListener(MyHorizontalScrollView.OnClickFaceListener onClickFaceListener) {
		scrollView.setOnClickFaceListener(onClickFaceListener);
	}
	public void onItemChanged(int itemID) {
		// id is the page whose dot currently shows point_n and starts at 0. A repeated report of
		// the same page returns early, so the previous dot is never reset to point_s in that case.
		if(id == itemID)
			return ;
		((ImageView)group.getChildAt(id)).setImageResource(R.drawable.point_s);
		((ImageView)group.getChildAt(itemID)).setImageResource(R.drawable.point_n);
		id = itemID;
	}
	@Override
	public void onPlayFaceEnd() {
		scrollView.enabledTrue();
		
	}
	@Override
	public void onPlayingState(boolean isPlay) {
		scrollView.onPlayingState(isPlay);
	}
	
}
