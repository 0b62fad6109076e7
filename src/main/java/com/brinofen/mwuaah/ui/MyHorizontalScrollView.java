/*
 * Shows a horizontal strip of 20 face images in four pages of five, moved only by fling gestures,
 * and reports the current page to an OnItemChangedListener. Tapping a face reports its index to an
 * OnClickFaceListener and switches the other faces to their alternate image. enabledTrue and
 * onPlayingState restore or switch all faces when called from outside. Each image's tag holds its
 * normal drawable id, and the alternate image is taken as the next id.
 */
package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.ArrayList;

public class MyHorizontalScrollView extends HorizontalScrollView implements
		View.OnTouchListener, GestureDetector.OnGestureListener ,View.OnClickListener{
	int itemID = 0;
	int faceID = 0;
	Context context;
	GestureDetector gestureDetector;
	ArrayList<Integer> list;
	ArrayList<ImageView> imgList;
	static int SCREEN_WIDTH = 480;
	OnClickFaceListener onClickFaceListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		gestureDetector = new GestureDetector(this);
		list = initList();
		initDate(list);
	}

	/**
	 * Yields 40 ids at even offsets from record_face01; initDate reads only indices 0 to 19.
	 */
	public ArrayList<Integer> initList() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 40; i++) {
			// 表情 drawable 资源id
			list.add(R.drawable.record_face01 + i * 2);
		}
		return list;
	}

	public void initDate(ArrayList<Integer> list) {
		imgList = new ArrayList<ImageView>();
		LinearLayout line = new LinearLayout(context);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		line.setLayoutParams(p);
		addView(line);
		// Each of the four pages is ConfigHelper.Screen_Width_PX wide. Face k*5+i gets that number
		// as its view id, which is the value onClick reports: page 2, slot 3 is face 13.
		for (int k = 0; k < 4; k++) {
			final LinearLayout linear = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			 params.width = ConfigHelper.Screen_Width_PX;

			linear.setLayoutParams(params);
			ImageView image;
			for (int i = 0; i < 5; i++) {
				image = new ImageView(context);
				image.setImageResource(list.get(k * 5 + i));
				image.setTag(list.get(k * 5 + i));
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				par.weight = 1.0f;
				image.setLayoutParams(par);
				image.setId(k * 5 + i);
				linear.addView(image);
				image.setOnClickListener(this);
				imgList.add(image);
			}
			line.addView(linear);
		}
		this.setOnTouchListener(this);
	}

	public void setOnClickFaceListener(OnClickFaceListener onClickFaceListener) {
		this.onClickFaceListener = onClickFaceListener;
	}
	public interface OnClickFaceListener {
		void onClickFace(int faceId);

	}
	public void setOnItemChangedListener(
			OnItemChangedListener onItemChangedListener) {
		this.onItemChangedListener = onItemChangedListener;
	}

	public interface OnItemChangedListener {
		void onItemChanged(int itemID);// [0,1,2,3]
	}

	OnItemChangedListener onItemChangedListener;

	/**
	 * Returning true consumes each touch, so the scroll view's own drag handling does not run and
	 * only onFling moves the strip.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive velocityX (finger moving right) shows the previous page, and any other value
		// the next, with itemID clamped to 0..3. The listener is called even when the clamp leaves
		// the page unchanged, and it must be set before the first fling.
		if (velocityX > 0) {
			this.pageScroll(FOCUS_LEFT);
			itemID--;
			if (itemID < 0)
				itemID = 0;
		} else {
			this.pageScroll(FOCUS_RIGHT);
			itemID++;
			if (itemID > 3)
				itemID = 3;
		}
		onItemChangedListener.onItemChanged(itemID);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onClick(View v) {
		// Only with a listener set does a tap record faceID, report it and switch the rest. The
		// tapped face keeps its image until enabledTrue or onPlayingState(false).
		if(onClickFaceListener != null){
			faceID = v.getId();
			onClickFaceListener.onClickFace(faceID);
			enabledFalse();
		}
		
	}
	/**
	 * Shows tag + 1 on every face except faceID and makes it unclickable. The tag itself stays
	 * unchanged, so enabledTrue can restore the normal image.
	 */
	public void enabledFalse(){
		ImageView imageView;
		for(int i = 0;i<imgList.size();i++){
			imageView= imgList.get(i);
			if(imageView.getId() != faceID){
				int resID = (Integer)imageView.getTag();
				imageView.setImageResource(resID+1);
				imageView.setClickable(false);
			}
		}
	}
	public void enabledTrue(){
		ImageView imageView;
		for(int i = 0;i<imgList.size();i++){
			imageView= imgList.get(i);
			int resID = (Integer)imageView.getTag();
			imageView.setImageResource(resID);
			imageView.setClickable(true);
		}
	}
	/**
	 * Unlike enabledFalse, this switches every face to its alternate image while isPlaying is
	 * true, including the last tapped one, and restores all of them otherwise.
	 */
	public void onPlayingState(boolean isPlaying){
		if(isPlaying){
			ImageView imageView;
			for(int i = 0;i<imgList.size();i++){
				imageView= imgList.get(i);
				
					int resID = (Integer)imageView.getTag();
					imageView.setImageResource(resID+1);
					imageView.setClickable(false);
				
			}
		}else{
			ImageView imageView;
			for(int i = 0;i<imgList.size();i++){
				imageView= imgList.get(i);
				int resID = (Integer)imageView.getTag();
				imageView.setImageResource(resID);
				imageView.setClickable(true);
			}
		}
	}
}
