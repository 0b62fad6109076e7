/*
 * Outermost home page layout that logs touch events, keeping the Y position of the last press.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.util.CommFunc;

/**
 * 首页最外层布局
 */
public class HomepageLinearLayout extends LinearLayout {

	private String LOGTAG = "HomepageLinearLayout";

	public HomepageLinearLayout(Context context) {
		super(context);
	}

	public HomepageLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	float y = 0.0f;
	float goal_y = 0.0f;

	/*
	 * 触摸屏幕时的动作
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press updates y; move and up log that stored press position, not their own.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = event.getY();
			CommFunc.PrintLog(Log.WARN, LOGTAG, "MotionEvent.ACTION_DOWN" + y);
			break;
		case MotionEvent.ACTION_UP:
			CommFunc.PrintLog(Log.WARN, LOGTAG, "MotionEvent.ACTION_UP" + y);
			break;
		case MotionEvent.ACTION_MOVE:
			CommFunc.PrintLog(Log.WARN, LOGTAG, "MotionEvent.ACTION_MOVE" + y);
			break;
		}
		// Returning true claims every gesture, so this layout receives all later events of a touch
		// that reaches it.
		return true;
	}

}
