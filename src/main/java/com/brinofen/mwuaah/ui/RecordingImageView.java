package com.brinofen.mwuaah.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brinofen.mwuaah.R;

/**
 * 短按录音键时的提示图（“按住说话”），显示一会儿后淡出隐藏。
 */
public class RecordingImageView extends ImageView {

	public RecordingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		clearAnimation();
		if (getDrawable() == null) {
			setImageResource(R.drawable.onclick_record);
		}
		setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.my_alpha_action);
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		startAnimation(animation);
	}
}
