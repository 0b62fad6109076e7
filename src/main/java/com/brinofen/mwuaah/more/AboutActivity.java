/*
 * Shows the about screen, where the title bar's left button closes the screen and a button follows
 * a fixed account on the weibo service. A click disables the button and calls isFriendShip, which
 * starts a background thread to check whether the logged-in user already follows that account. If
 * not, that thread calls onFriendShip, which starts a second thread to create the follow. The
 * threads report back through myHandler using one of three what codes. The handler re-enables the
 * button and shows the matching toast on the main thread.
 */
package com.brinofen.mwuaah.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import zendetec.Weibo;
import zendetec.WeiboException;

public class AboutActivity extends Activity implements TitleView.OnTitleActed{

	private String LOGTAG = "AboutActivity";
    private Button friendShip;
    TitleView titleview;
    /* 基本信息变量 */
    private final int NET_ERR = 0;// 网络异常
    private final int FRIEND_SUCCESS = 1;//关注成功
    private final int BEING_FRIEND = 2;//不用重复关注
	
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_about);
		initView();
	}
	
    private void initView(){
		friendShip = (Button)findViewById(R.id.aboutFriendShipImageView); 
		 titleview = ((TitleView)findViewById(R.id.title_about));
	     titleview.setOnTitleActed(this);
	     titleview.setButtonBackground(R.drawable.btn_title_exit, -1);
	     titleview.setTitle (getString(R.string.main_about), false);
		friendShip.setVisibility(View.VISIBLE);
		friendShip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button stays disabled until myHandler receives a result code, which limits
				// repeated taps while a request is in flight.
				friendShip.setClickable(false);
				CommFunc.DisplayToast(AboutActivity.this, R.string.record_waiting);
				isFriendShip();
			}
		}); 
	}
    
    /**
     * This handler is created during construction on the main thread, so messages sent from the
     * worker threads are handled there, where toasts and button state may be touched.
     */
    Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			friendShip.setClickable(true);
			switch (msg.what) {
		 	case NET_ERR:// 网络异常，取数据失败
				String strTip = getString(R.string.datum_false) + getString(R.string.netstate);
				CommFunc.DisplayToast(AboutActivity.this, strTip);
				break;
			case FRIEND_SUCCESS:
				CommFunc.DisplayToast(AboutActivity.this, R.string.about_watchok);
				break;
			case BEING_FRIEND:
				CommFunc.DisplayToast(AboutActivity.this, getString(R.string.about_watchtip));
				break;
			}
			super.handleMessage(msg);
		}
	};
    
    protected void isFriendShip() {
    	Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					if(ConfigHelper.getWeiBoInst().existsFriendship(ConfigHelper.LoginUserID, Weibo.MwvaahID)){
						Message m = new Message();
						m.what = BEING_FRIEND;
						myHandler.sendMessage(m);	
					}else{
						// This branch runs inside the worker thread, but onFriendShip starts yet
						// another thread, so this thread sends no message itself here.
						onFriendShip();
					}
				} catch (WeiboException e) {
					Message m = new Message();
					m.what = NET_ERR;
					myHandler.sendMessage(m);
					e.printStackTrace();
				}	
			}
		});
    	t.start();
	}

	protected void onFriendShip() {
		Thread t =  new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					ConfigHelper.getWeiBoInst().createFriendshipByUserid(Weibo.MwvaahID);
					Message m = new Message();
					m.what = FRIEND_SUCCESS;
					myHandler.sendMessage(m);
				} catch (WeiboException e) {
					Message m = new Message();
					m.what = NET_ERR;
					myHandler.sendMessage(m);
					e.printStackTrace();
				}	
			}
		});
		t.start();
	}

	@Override
	public void onClickLeftButton() {
		this.finish();
	}

	public void onSearch(String keyword) {
		
	}
	public void onClickRightButton() {
		
    
	}

}
