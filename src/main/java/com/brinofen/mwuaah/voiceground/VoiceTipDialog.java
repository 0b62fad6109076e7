/*
 * Shows a confirmation dialog that offers to repost a voice status. Before the transmit button is
 * pressed, the caller must supply the status with setStatusDate. Pressing transmit runs the repost
 * on a worker thread and closes the dialog at once. The outcome arrives later as a SUCCESS or FAIL
 * message to a Handler, which shows a toast. The checkbox and the Back key write the voice_tip
 * flag into the stored auth info. When that flag is "1", a transmit also stores voice_transmit as
 * "1".
 */
package com.brinofen.mwuaah.voiceground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import zendetec.WeiboException;

public class VoiceTipDialog extends AlertDialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private Button transmit,notTransmit;
	private CheckBox tipAgain;
	private Context context;//context
	/**
	 * These three fields are read by the worker thread in onTransmitButton. If setStatusDate was
	 * never called, sid and title are null and type is 0.
	 */
	private String sid;//sid
	private String title;//title
	private int type;//type
	
	/**
	 * context param
	 * @param context
	 */
	public VoiceTipDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(context.getResources().getString(R.string.voiceground_tip_title));
		setMessage(context.getResources().getString(R.string.voiceground_tipDialog));
		initView();
	}
	
	/**
	 * status message
	 * @param sid
	 * @param type
	 * @param title
	 */
	public void setStatusDate(String sid,int type,String title){
		this.sid = sid;
		this.type = type;
		this.title = title;
	}
	/**
	 * init component
	 */
	private void initView(){
		View view = LayoutInflater.from(context).inflate(R.layout.voice_tip_dialog, null);
		// The custom layout is attached before the buttons are looked up. Listeners go on the
		// inflated view's widgets, so clicks reach onClick and onCheckedChanged here.
		setView(view);
		transmit = (Button)view.findViewById(R.id.voicegroundTransmitButton);
		notTransmit = (Button)view.findViewById(R.id.voicegroundNotTransmitButton);
		tipAgain = (CheckBox)view.findViewById(R.id.voicegroundTipAgainCheckBox);
		notTransmit.setText(context.getResources().getString(R.string.voiceground_not_transmit));
		tipAgain.setText(context.getResources().getString(R.string.voiceground_not_tip));
		transmit.setText(context.getResources().getString(R.string.voiceground_transmit));
		transmit.setOnClickListener(this);
		notTransmit.setOnClickListener(this);
		tipAgain.setOnCheckedChangeListener(this);
	}
	
	/**
	 * transmit Button
	 */
	private void onTransmitButton(){
		
		// The auth info is read again rather than cached, so this sees whatever the checkbox last
		// saved.
		if(ConfigHelper.getAuthInfo(context).getVoice_tip().equals("1")){
			TAuthInfo tauthInfo = ConfigHelper.getAuthInfo(context);
			tauthInfo.setVoice_transmit("1");
			ConfigHelper.getDataHelper(context).UpdateAuthInfo(tauthInfo);
		}
		try {
			// repost text prefix is the string resource offset by the status type
			ConfigHelper.getWeiBoInst().repost(sid, context.getResources().getString(R.string.voiceground_comment1+type)+title, 0);
			Message message = new Message();
			// The result goes through the handler because this code runs on the worker thread, and
			// the toast must be shown on the handler's thread.
			message.what = SUCCESS;
			handler.sendMessage(message);
		} catch (Resources.NotFoundException e) {
			dismiss();
			Message message = new Message();
			message.what = FAIL;
			handler.sendMessage(message);
			e.printStackTrace();
		} catch (WeiboException e) {
			dismiss();
			Message message = new Message();
			message.what = FAIL;
			handler.sendMessage(message);
			e.printStackTrace();
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voicegroundTransmitButton:
			// The network repost runs off the UI thread. The dialog does not wait for it, so the
			// only feedback is the later toast.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					onTransmitButton();
				}
			});
			thread.start();
			dismiss();
			break;
        case R.id.voicegroundNotTransmitButton:
        	dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TAuthInfo tauthInfo = ConfigHelper.getAuthInfo(context);
		// A checked box stores "1" and an unchecked box stores "0". Each change is written to the
		// database immediately.
		if(isChecked==true){
			tauthInfo.setVoice_tip("1");
			ConfigHelper.getDataHelper(context).UpdateAuthInfo(tauthInfo);
		}else{
			tauthInfo.setVoice_tip("0");
			ConfigHelper.getDataHelper(context).UpdateAuthInfo(tauthInfo);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always resets voice_tip to "0" before closing, whatever the checkbox shows, and
		// still passes the key to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			TAuthInfo tauthInfo = ConfigHelper.getAuthInfo(context);
			tauthInfo.setVoice_tip("0");
			ConfigHelper.getDataHelper(context).UpdateAuthInfo(tauthInfo);
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * These are the message codes shared by onTransmitButton and the handler.
	 */
	private final int SUCCESS =0;
	private final int FAIL =1;
	/**
	 * Handler class
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				CommFunc.DisplayToast(context,R.string.voiceground_transmit_suc);
				break;
			case FAIL:
				CommFunc.DisplayToast(context,R.string.voiceground_transmit_fail);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};
}
