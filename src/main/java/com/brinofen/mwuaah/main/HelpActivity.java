package com.brinofen.mwuaah.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.brinofen.mwuaah.R;

/**
 * 帮助页：四页介绍，可点按钮或左右滑动翻页。首次运行（由启动页打开）看完后进入登录页；
 * 带 extra more="1"（菜单或“更多”中打开）时看完直接关闭。
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	private static final int[] PAGES = { R.drawable.help0, R.drawable.help1,
			R.drawable.help2, R.drawable.help3 };
	private ViewFlipper flipper;
	private Button btnLast, btnNext, btnOver;
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_new);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		if (flipper.getChildCount() == 0) {
			for (int i = 0; i < PAGES.length; i++) {
				ImageView page = new ImageView(this);
				page.setImageResource(PAGES[i]);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				flipper.addView(page);
			}
		}
		ViewGroup controls = (ViewGroup) findViewById(R.id.AbsoluteLayout_pic);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = (int) (48 * dm.density);
		int y = dm.heightPixels - size - (int) (24 * dm.density);
		btnLast = addButton(controls, R.drawable.help_last, "上一页", (int) (16 * dm.density), y, size);
		btnNext = addButton(controls, R.drawable.help_next, "下一页",
				dm.widthPixels - size - (int) (16 * dm.density), y, size);
		btnOver = addButton(controls, R.drawable.help_over, "开始",
				dm.widthPixels - size - (int) (16 * dm.density), y, size);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				if (e2.getX() < e1.getX()) {
					next();
				} else {
					last();
				}
				return true;
			}
		});
		showButtons();
	}

	private Button addButton(ViewGroup parent, int resId, String word, int x, int y, int size) {
		Button button = new Button(this);
		button.setBackgroundResource(resId);
		button.setText(word);
		button.setTextSize(12);
		button.setOnClickListener(this);
		parent.addView(button, new AbsoluteLayout.LayoutParams(size, size, x, y));
		return button;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLast) {
			last();
		} else if (v == btnNext) {
			next();
		} else if (v == btnOver) {
			over();
		}
	}

	private boolean isLastPage() {
		return flipper.getDisplayedChild() == flipper.getChildCount() - 1;
	}

	private void next() {
		if (isLastPage()) {
			over();
			return;
		}
		flipper.setInAnimation(this, R.anim.push_left_in);
		flipper.setOutAnimation(this, R.anim.push_left_out);
		flipper.showNext();
		showButtons();
	}

	private void last() {
		if (flipper.getDisplayedChild() == 0) {
			return;
		}
		flipper.setInAnimation(this, R.anim.push_right_in);
		flipper.setOutAnimation(this, R.anim.push_right_out);
		flipper.showPrevious();
		showButtons();
	}

	private void showButtons() {
		btnLast.setVisibility(flipper.getDisplayedChild() == 0 ? View.GONE : View.VISIBLE);
		btnNext.setVisibility(isLastPage() ? View.GONE : View.VISIBLE);
		btnOver.setVisibility(isLastPage() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 看完帮助：从菜单打开的直接关闭，首次运行的进入登录页。
	 */
	private void over() {
		if (!"1".equals(getIntent().getStringExtra("more"))) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
