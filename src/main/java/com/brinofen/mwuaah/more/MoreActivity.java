/*
 * Shows the more menu: InitView finds seven buttons and registers this activity as the click
 * listener of each, and onClick dispatches by comparing the clicked view against those fields.
 * Settings, help and about open their own activities, and suggestion opens the new-post screen
 * with a prefilled feedback text. Logout and exit each go through a confirmation dialog first.
 * Logout clears the saved account from preferences and the static login state before opening the
 * login screen. Exit may wipe cached files before ending the process. The back key is handed to a
 * parent activity when one hosts this screen.
 */
package com.brinofen.mwuaah.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.SendStatusDate;
import com.brinofen.mwuaah.homepage.NewBlogActivity;
import com.brinofen.mwuaah.main.HelpActivity;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

/*
 *
 *
 *                      更多模块
 *
 */
public class MoreActivity extends Activity implements
        TitleView.OnTitleActed, View.OnClickListener {

    private final String LOGTAG = "MoreActivity";

    private TitleView title  = null;

    /*
     * 控件
     */
    private Button btn_set;// 设置
    private Button btn_checkupdate;// 版本更新
    private Button btn_help;// 帮助
    private Button btn_about;// 关于
    private Button btn_suggestion;// 意见反馈
    private Button btn_logout;// 注销
    private Button btn_exit;// 退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_more);
        InitView();
    }

    /*
     *界面初始化
     */
    private void InitView() {
        title = (TitleView) findViewById(R.id.title_more);
        title.setOnTitleActed(this);
        title.setTitle("更多", false);
        title.setButtonText(null, null);
        btn_set = (Button) findViewById(R.id.btn_set);
        btn_checkupdate = (Button) findViewById(R.id.btn_checkupdate);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_about = (Button) findViewById(R.id.btn_about);
        btn_suggestion = (Button) findViewById(R.id.btn_suggestion);
        btn_logout = (Button) findViewById(R.id.btn_logout);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_set.setOnClickListener(this);
        btn_checkupdate.setOnClickListener(this);
        btn_help.setOnClickListener(this);
        btn_about.setOnClickListener(this);
        btn_suggestion.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    public void onClickLeftButton() {
    }

    public void onClickRightButton() {
    }

    public void onSearch(String word) {
    }

    /*
     * 监听点击
     */
    public void onClick(View v) {
        // Identity comparison works because each button field holds the exact view instance
        // registered in InitView. The update branch does nothing.
        if (v == btn_set) { // 设置
            Intent intent = new Intent(this, SetActivity.class);
            startActivity(intent);
        } else if (v == btn_checkupdate) { // 更新

        } else if (v == btn_help) {// 帮助
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("more", "1");
            startActivity(intent);            
        } else if (v == btn_about) {// 关于
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v == btn_suggestion) {// 建议
             pacelableToBlog();
        } else if (v == btn_logout) {// 注销
            showTipsDialog();
        } else if (v == btn_exit) {// 退出
            onExit();
        }
    }

    /*
     *  注销 
     */
    public void OnLogOut() {
        // Only the account and user ID keys are removed from the MoWaUser preferences, so any
        // other stored values stay. commit writes synchronously before the login screen starts.
        SharedPreferences userSp = getSharedPreferences("MoWaUser",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = userSp.edit();
        // 清除账号
        editor.remove("USERACCOUNT");
        // 清除用户ID
        editor.remove("USERID");
        editor.commit();

        // The ConfigHelper fields are static and outlive this activity, so they are reset here as
        // well as in preferences. finish then drops this screen from the back stack.
        ConfigHelper.LoginUserID = null;
        ConfigHelper.IsLocalRegSuc = false;
        Intent Intentlogin = new Intent(this, LoginActivity.class);
        Intentlogin.putExtra("isDatumJump", "1");
        startActivity(Intentlogin);
        finish();
    }

    /*
     *  弹出提示框 
     */
    public void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.tips_logout);
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OnLogOut();// 注销
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    
    /* 
     * 意见与反馈
     */
    public void pacelableToBlog() {
		SendStatusDate sendStatusDate = new SendStatusDate();
		// Builds the feedback text as an @-mention followed by a parenthesised suffix: with
		// version name V and release R, the text ends "(V,androidR,gprs,cmwap):". The network part
		// is a fixed string and is not read from the device.
		String strcontent = "@" + getString(R.string.blog_suggestion);
		strcontent += "(" + CommFunc.getAppVersionName(this);
		strcontent += ",android" + Build.VERSION.RELEASE;
		strcontent += ",gprs,cmwap)";
		strcontent += ":";

		sendStatusDate.setContent(strcontent);

		Intent mIntent = new Intent(this, NewBlogActivity.class);
		Bundle mBundle = new Bundle();
		// The draft travels as a Parcelable under the key "date", alongside the boolean extra
		// isHaveDate set to true.
		mBundle.putParcelable("date", sendStatusDate);
		mIntent.putExtra("isHaveDate", true);
		mIntent.putExtras(mBundle);
		startActivity(mIntent);
    }
    
    
    /*
     *  退出功能 
     */
    public void onExit()
    {

		  new AlertDialog.Builder(this).setMessage(R.string.eixttip)
		  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,int which) {
					// This is the static flag that the settings checkbox toggles, so cached image
					// and record files are deleted only when it is set.
					if(ConfigHelper.bExitClearMemory)
					{
						SetActivity.OnClearMemory();
					}
					// System.exit ends the whole process, not just this activity, so any other
					// open screens close with it.
					System.exit(0);
						
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
			}).show();
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // When this activity runs inside a parent activity, the back key is forwarded to the
        // parent. When it runs on its own, it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null)
        {
        	return getParent().onKeyDown(keyCode, event);
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }         
    }
}
