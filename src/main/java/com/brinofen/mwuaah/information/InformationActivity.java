/*
 * Shows the main_information layout with a TitleView titled "信息" and registers itself as the
 * title's listener. All three title callbacks are empty.
 */
package com.brinofen.mwuaah.information;

import android.app.Activity;
import android.os.Bundle;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.TitleView;

public class InformationActivity extends Activity implements TitleView.OnTitleActed {

    private final String LOGTAG = "InformationActivity";

	private TitleView title = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_information);
        InitView();
    }
    
    /**
     * Must run after setContentView, because title_information is looked up in the layout that
     * call installs.
     */
    private void InitView()
    {
    	title = (TitleView)this.findViewById(R.id.title_information);
    	title.setOnTitleActed(this);
    	title.setTitle("信息", false);
    }
    
	public void onClickLeftButton() {
		
	}
	
	public void onClickRightButton() {
		
	}

	public void onSearch(String str) {
		
	}
}
