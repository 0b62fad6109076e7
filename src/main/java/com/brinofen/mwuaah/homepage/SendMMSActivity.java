/*
 * Sends a stored post to a phone number chosen from contacts, as MMS when an image is shown or as
 * SMS otherwise. init loads the post by its "blog_id" extra. For a repost, it shows the reposted
 * text in a disabled field with the forwarding text above it; otherwise it shows the post text
 * alone. The thumbnail goes into bit. The contact picker result sets the static recNumber. The
 * title's right button calls sendMMS, and the screen closes only when the send succeeds.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.main.ContactActivity;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.FaceTextView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import zendetec.BrinofenMMSInfo;
import zendetec.Status;
import zendetec.WeiboException;
import zendetec.http.ImageItem;

public class SendMMSActivity extends Activity implements View.OnClickListener,
		TitleView.OnTitleActed {
	private String LOGTAG = "SendMMSActivity";
	private TitleView title;
	private TextView tvContent, tvAllow, tvNotice;
	private ImageView ivContent, ivContentOrigin;
	private FaceTextView etForward, etContent;
	private long blogId;
	private LinearLayout ll;
	private Bitmap bit;
	private Button btnSelRece ;
	/**
	 * Static, so a number picked on an earlier instance of this screen stays set until a new pick
	 * replaces it.
	 */
	private static String recNumber;
	/**
	 * Matched by the case 0 branch in onActivityResult.
	 */
	private static int requestcode_contact = 0;
	@Override
	public void onCreate(Bundle bund) {
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bund);
		this.setContentView(R.layout.mms_send);
		init();
	}

	private void init() {
		tvNotice=(TextView)findViewById(R.id.tv_mms_notice);
		ll = (LinearLayout) findViewById(R.id.rl_rect_mms);
		title = (TitleView) findViewById(R.id.rl_mms_title);
		title.setTitle(this.getString(R.string.mms_send_mobile_share), false);
		title
				.setButtonBackground(R.drawable.btn_title_exit,
						R.drawable.btn_title_seed);
		title.setOnTitleActed(this);

		ivContentOrigin = (ImageView) findViewById(R.id.iv_mms_send_image_origin);
		ivContent = (ImageView) findViewById(R.id.iv_mms_send_image);
		tvAllow = (TextView) findViewById(R.id.tv_mms_allow_count);
		tvContent = (TextView) findViewById(R.id.tv_mms_send_content);
		etForward = (FaceTextView) findViewById(R.id.et_mms_content_forward);
		etContent = (FaceTextView) findViewById(R.id.et_mms_content);
		btnSelRece = (Button)findViewById(R.id.btn_mms_sel_from_contact);
		btnSelRece.setOnClickListener(this);
		blogId = this.getIntent().getExtras().getLong("blog_id");
		Status blog=null;
		try {
			 String strLoginUsername;
			// The sender is named by the logged-in user's screen name, or by the account name from
			// the auth info when no user is stored.
			if(ConfigHelper.getLoginUser(this)!=null){
				 strLoginUsername = ConfigHelper.getLoginUser(this)
					.getScreenName();
			}else{
				strLoginUsername=ConfigHelper.getAuthInfo(this).getUserAccount();
			}
			 blog=ConfigHelper.getDataHelper(this).getStatus(blogId+"");
			long reStatusid=blog.getInReplyToStatusId();			
		
			// The notice text also becomes the MMS title in sendMMS.
			String strNoticeText=new StringBuilder(
					getText(R.string.mms_front).toString())
					.append(getText(R.string.flag_post))
					.append(strLoginUsername).append(
							getText(R.string.mms_mid))
					.toString();
			tvNotice.setText(strNoticeText);
			
			// A reply-to id other than -1 marks a repost. In that case the reposted post's text
			// and image are shown, and the user edits only the forwarding text.
			if (reStatusid!=-1) {
				try {
					long uid = blog.getSuid();
				
					ConfigHelper.getDataHelper(this).getUser(uid+"");
					Status reBlog = ConfigHelper.getDataHelper(this).getStatus(reStatusid+"");
					CommFunc.PrintLog(Log.WARN, LOGTAG, "reBlog.getText()"+reBlog.getText());
					etContent.setText(reBlog.getText());				
					etContent.setEnabled(false);
					etForward.setText(blog.getText());
					ll.setVisibility(View.VISIBLE);
					// The repost's image goes to ivContent, whose visibility later selects the MMS
					// path.
					String strBitUrl = reBlog.getThumbnail_pic();
					CommFunc.PrintLog(Log.WARN, LOGTAG,
							"转发微博strBitUrl:" + strBitUrl);
					if (strBitUrl != null && strBitUrl.length() > 0) {
						ivContent.setVisibility(View.VISIBLE);
						bit = CommFunc.getImageBitmap(this, strBitUrl,
								R.drawable.wb_image_default);
						ivContent.setImageBitmap(bit);
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				
			} else {
				long uid = blog.getSuid();
				ConfigHelper.getDataHelper(this).getUser(uid+"");
				etForward.setText(blog.getText());
				etForward.setEnabled(false);
				// An original post's image goes to ivContentOrigin, and MMS is used only if bit is
				// also non-null.
				String strBitUrl =blog.getThumbnail_pic();
				CommFunc.PrintLog(Log.WARN, LOGTAG,
						"origion---strBitUrl:" + strBitUrl);
				if (strBitUrl != null && strBitUrl.length() > 0) {
					ivContentOrigin.setVisibility(View.VISIBLE);
					bit= CommFunc.getImageBitmap(this, strBitUrl,
							R.drawable.wb_image_default);
					CommFunc.PrintLog(Log.WARN, LOGTAG, "imageBit:"
							+ bit);
					ivContentOrigin.setImageBitmap(bit);
	
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// 跳转到联系人界面
		if (v == btnSelRece) {
			Intent intent = new Intent(this, ContactActivity.class);
			this.startActivityForResult(intent, requestcode_contact);
		}

	}

	private byte[] getByteArr(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bit.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	public boolean sendMMS() {
		if (recNumber == null) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "recNumber == null");
			CommFunc.DisplayToast(this, R.string.mms_no_num_notice);
			return false;
		}
		// Without local registration, it starts registration and returns false, so the user has to
		// press send again.
		if(ConfigHelper.getIsLocalRegiter()==false){
			//注册本地宽带
			LoginActivity.InitBrinofenAuth(this);
			CommFunc.PrintLog(Log.WARN, LOGTAG, "sendmms--unregisterhisun");
			CommFunc.DisplayToast(this, R.string.reglocal_fail);
			return false;
		}
		try {
			String strTitle=tvNotice.getText().toString();
			String strSendText = "";
			
			// The body is the forwarding text, then a blank line, then the content. For example,
			// "Nice" and "Original" give "Nice\r\n\r\nOriginal".
			if (etForward != null && etForward.getText() != null)
				strSendText += etForward.getText().toString();
			if (etContent != null && etContent.getText() != null)
				strSendText += "\r\n\r\n" + etContent.getText().toString();
			CommFunc.PrintLog(Log.WARN, LOGTAG, "博内容:" + strSendText);
			// Title and body are sent URL-encoded as UTF-8; a space, for example, becomes "+".
			strTitle = URLEncoder.encode(strTitle, "UTF-8");
			strSendText = URLEncoder.encode(strSendText, "UTF-8");
			BrinofenMMSInfo hmInfo = null;
			if (ivContent.getVisibility() == View.VISIBLE
					|| (ivContentOrigin.getVisibility() == View.VISIBLE && bit != null)) {
				try {
					ImageItem item = new ImageItem("image", getByteArr(bit));
					CommFunc.PrintLog(Log.WARN, LOGTAG,
							"sendmms:ImageItem:" + item);
					CommFunc.PrintLog(Log.WARN, LOGTAG, "sendmms:recNumber:"+recNumber+"etContent:"+etContent.getText().toString());
					CommFunc.DisplayToast(this, R.string.sending);
					hmInfo = ConfigHelper.getWeiBoInst().brinofenSendMMS(this,
							recNumber, strSendText, item,"",strTitle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				CommFunc.DisplayToast(this, R.string.sending);
				hmInfo = ConfigHelper.getWeiBoInst().brinofenSendSMS(this,
						recNumber, strSendText);
			}
			String noticeMsg= "";
			// A failed MMS call leaves hmInfo null, and a non-numeric status fails parseInt. Both
			// end in the outer catch, which says the send failed, and return false.
			if (hmInfo.getRespCode() == 200) {
				// A 200 reply with status "0" is the only success. Other status codes are turned
				// into a message by getMsgTip, and a non-200 reply shows a network error.
				if (hmInfo.getStatus().equals("0")) {
					noticeMsg = this.getString(R.string.send_succ);
					CommFunc.DisplayToast(this, noticeMsg);
					return true;
				} else {
					noticeMsg = CommFunc.getMsgTip(Integer.parseInt(hmInfo.getStatus()));
				}
			} else {
				noticeMsg =  this.getString(R.string.web_err);
			}
			CommFunc.DisplayToast(this, noticeMsg);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "exception:"
					+ e.getMessage());
			e.printStackTrace();
			CommFunc.DisplayToast(this, R.string.send_fail);

		}
		// Reached on every path except success, so the caller keeps the screen open.
		return false;
	}

	@Override
	public void onSearch(String text) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A cancelled picker returns null data, and nothing changes. An empty number keeps the
		// previous recNumber and shows a notice.
		case 0:// 选择发送的号码
			if (data != null) {
				Bundle bundle = data.getExtras();
				String recvnumber = bundle.getString("recvnumber");
				bundle.getString("recvname");
				if (recvnumber != null && recvnumber.length() > 0) {
					recNumber = recvnumber;
					btnSelRece.setText(recNumber);
				} else {
					CommFunc.DisplayToast(this, R.string.mms_send_nonumber);
				}
			}
			break;
		}
	}

	@Override
	public void onClickLeftButton() {
		this.finish();
	}

	@Override
	public void onClickRightButton() {
		// The screen closes only after a successful send; on failure it stays so the user can
		// retry.
		if (sendMMS()) {
			this.finish();
		}

	}
}
