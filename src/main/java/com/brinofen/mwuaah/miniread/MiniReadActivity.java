/*
 * Shows the mini-read screen: onCreate inflates its layout, then InitView registers this activity
 * as the title bar's listener and sets the title text. The title bar's button and search callbacks
 * are all left empty.
 */
package com.brinofen.mwuaah.miniread;

import android.app.Activity;
import android.os.Bundle;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.TitleView;

public class MiniReadActivity extends Activity implements TitleView.OnTitleActed {

	private final String LOGTAG = "MiniReadActivity";

	private TitleView title  = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_miniread);
		InitView();
	}

	/*
	 *界面初始化
	 */
	private void InitView() {
		title = (TitleView) findViewById(R.id.title_miniread);
		title.setOnTitleActed(this);
		title.setTitle("微阅读", false);
	}

	/*
	 *标题栏左按钮处理 
	 */
	public void onClickLeftButton() {

	}

	/*
	 *标题栏右按钮处理 
	 */
	public void onClickRightButton() {

	}

	public void onSearch(String word) {

	}

}
