/*
 * Screen for reposting one status with optional extra text, emoticons and @ names, optionally also
 * commenting. init reads the status id and any preset text from the intent, fills the comment
 * checkboxes from cached or freshly fetched authors, and starts tracking the remaining length. The
 * send button checks that length, builds the comment flag sum and runs the repost on a worker
 * thread. The worker reports back only through the handler, which runs on the UI thread to show
 * toasts, record the action and close the screen. The static SEARCH_NAME carries a name back into
 * the text on resume.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.FaceEditTextView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

public class ForwardActivity extends Activity implements View.OnClickListener,
		EmotionView.OnFaceSelectListener, TitleView.OnTitleActed {

	TitleView titleview;
	private EmotionView emotionView;
	private FaceEditTextView etInput;
	private CheckBox btnFace = null;
	private CheckBox btnFlag = null;// @
	private long lBlogId = 0;
	private String LOGTAG = "ForwardActivity";
	/**
	 * Characters left out of 140; e.g. 150 typed characters gives -10, which blocks sending.
	 */
	private int remainLen = 140;
	/**
	 * Stays true unless a second, different author is found; while true cbAndCommOrigin is never
	 * looked up, so the send path must not touch it.
	 */
	private boolean ishaveOrigin = true;
	private CheckBox cbAndCommCur;
	private CheckBox cbAndCommOrigin;
	private LinearLayout llAndComment;
	private String trainContent;

	/**
	 * Static so a value set while another screen is on top is still here when this one resumes; it
	 * is cleared after insertion and on destroy so it is used once.
	 */
	public static String SEARCH_NAME = "";

	@Override
	public void onCreate(Bundle bund) {
		super.onCreate(bund);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.forward);
			init();
		} catch (Exception e) {
			CommFunc.DisplayToast(this, R.string.err);
			e.printStackTrace();
			ForwardActivity.this.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!SEARCH_NAME.equals("")) {
			// The name goes in at the cursor rather than being appended, then is cleared so a
			// later resume does not insert it again.
			int index = etInput.getSelectionStart();
			etInput.getText().insert(index, SEARCH_NAME);
			SEARCH_NAME = "";
		}
	}

	@Override
	protected void onDestroy() {
		SEARCH_NAME = "";
		super.onDestroy();
	}

	private void init() {
		// The caller must supply extras; getLong yields 0 when blog_id is absent.
		Bundle bund = getIntent().getExtras();
		lBlogId = bund.getLong("blog_id");
		trainContent = bund.getString("trainContent");

		titleview = (TitleView) findViewById(R.id.title_detail_forward);
		titleview.setTitle(getString(R.string.forward), false);
		titleview.setButtonBackground(R.drawable.btn_title_exit,
				R.drawable.btn_title_seed);

		llAndComment = (LinearLayout) findViewById(R.id.ll_and_comment_to);

		btnFlag = (CheckBox) findViewById(R.id.btn_forward_flag_post);
		btnFace = (CheckBox) findViewById(R.id.btn_forward_face);
		etInput = (FaceEditTextView) findViewById(R.id.et_forward);
		cbAndCommCur = (CheckBox) findViewById(R.id.rb_and_forward_comment_cur);
		emotionView = (EmotionView) findViewById(R.id.face_board);

		if (trainContent != null) {
			etInput.setText(trainContent);
			remainLen = 140 - etInput.getText().length();
			etInput.setSelection(1);
		}

		btnFace.setOnClickListener(this);
		btnFlag.setOnClickListener(this);
		emotionView.setOnFaceSelectListener(this);
		etInput.setOnClickListener(this);
		etInput.requestFocus();
		etInput.setFocusable(true);
		titleview.setOnTitleActed(this);

		try {
			// 当前原文
			Status status = ConfigHelper.getDataHelper(this).getStatus(
					String.valueOf(lBlogId));
			// 当前原文的回复微博id
			long reStatusid = status.getInReplyToStatusId();

			// 当前原文作者名
			User user = ConfigHelper.getDataHelper(this).getUser(
					status.getSuid() + "");
			// The local data store is tried first and the web API only when the author is not
			// cached.
			if (user == null)
				user = ConfigHelper.getWeiBoInst().showUser(
						String.valueOf(status.getSuid()));
			String strAndComCurOwner = user.getName();
			cbAndCommCur.setText(getText(R.string.and_comment)
					+ strAndComCurOwner);
			// 被回复原文

			if (reStatusid != -1) {
				try {
					Status reBlog = ConfigHelper.getDataHelper(this).getStatus(
							String.valueOf(reStatusid));
					if (reBlog != null) {
						User reUser = ConfigHelper.getDataHelper(this)
								.getUser(reBlog.getSuid() + "");
						if (reUser == null)
							reUser = ConfigHelper.getWeiBoInst().showUser(
									String.valueOf(reBlog.getSuid()));
						String strAndComOriginOwner = reUser.getName();

						CommFunc.PrintLog(Log.WARN, LOGTAG, "comorigin"
								+ strAndComOriginOwner);

						// A second checkbox is shown only for a different author; the same name
						// would duplicate the first one.
						if (!strAndComOriginOwner.equals(strAndComCurOwner)) {
							cbAndCommOrigin = (CheckBox) findViewById(R.id.rb_and_forward_comment_origin);
							cbAndCommOrigin.setVisibility(View.VISIBLE);
							cbAndCommOrigin.setText(getText(R.string.and_comment)
									+ strAndComOriginOwner);
							ishaveOrigin = false;
						}
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		etInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Recomputed after every edit, including emoticon and name insertions, so the send
				// check always sees the current length.
				remainLen = 140 - etInput.getText().length();
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.et_forward:
			// Tapping the text field closes the emoticon board so the keyboard has room.
			if (emotionView.getVisibility() == View.VISIBLE) {
				emotionView.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_forward_face:
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The checkbox toggles between board and keyboard; its background shows the icon for
			// switching back.
			if (btnFace.isChecked()) {
				btnFace.setBackgroundResource(R.drawable.keyboard_icon);
				emotionView.setVisibility(View.VISIBLE);
				inputManager.hideSoftInputFromWindow(etInput.getWindowToken(),
						0);
			} else {
				btnFace.setBackgroundResource(R.drawable.newblog_biaoqing);
				inputManager.showSoftInput(etInput, 0);
				emotionView.setVisibility(View.GONE);
			}
			break;
		// 直接调起搜索模块
		case R.id.btn_forward_flag_post:
			// Cleared before opening the search screen so an older name cannot be inserted on
			// return.
			SEARCH_NAME = "";
			Intent inte = new Intent(this, SearchAtCircleActivity.class);
			inte.putExtra("type", 0);
			inte.putExtra("isForward", true);
			startActivity(inte);
			break;
		}

	}

	/**
	 * Both are written on the UI thread or the worker and read by the handler after the worker's
	 * message arrives.
	 */
	int isComment;
	Status sta;
	private final int SEED_BACK = 0;
	private final int SEED_FAIL = 1;
	private final int STATUS_NULL = 2;
	/** 主Handler */
	private Handler handler = new Handler() {

		/**
		 * 接收处理信息
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEED_FAIL:
				CommFunc.DisplayToast(ForwardActivity.this, R.string.send_fail);
				break;
			case SEED_BACK:
				// A reply counts as sent only if it carries a positive status id; anything else
				// shows the failure toast.
				if (sta != null && sta.getId() > 0) {
					CommFunc.DisplayToast(ForwardActivity.this,
							R.string.send_succ);

					/**
					 * 转发微博，埋点相关操作
					 */
					String datetime = CommFunc.getFormatDate();
					// Records a behaviour entry with the current time, connection type and the new
					// status id.
					ConfigHelper
							.getDataHelper(ForwardActivity.this)
							.SaveTUserBeHave(
									ForwardActivity.this,
									new TUserBeHave("1010", datetime, null, CommFunc
											.getConnectionType(ForwardActivity.this), 
											String.valueOf(sta.getId())));

					/**
					 * 关闭activity
					 */
					ForwardActivity.this.finish();
				} else {
					CommFunc.DisplayToast(ForwardActivity.this,
							R.string.send_fail);
				}
				break;
			case STATUS_NULL:// 原始微博不存在
				String result = getString(R.string.send_fail)
						+ ",原微博不存在...";
				CommFunc.DisplayToast(ForwardActivity.this, result);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * EmotionView转发内容回调函数
	 * 
	 */
	public void doAction(int resID, String mark) {
		// FaceEditTextView.setText(String) inserts the mark at the cursor.
		etInput.setText(mark);
	}

	/**
	 * TitleView回调函数
	 */
	public void onClickLeftButton() {
		ForwardActivity.this.finish();
	}

	/**
	 * 发送转发
	 */
	public void onClickRightButton() {
		// E.g. 141 characters gives -1: only a toast is shown and nothing is sent.
		if (remainLen < 0) {
			CommFunc.DisplayToast(this, R.string.blog_out_limit_len);
		} else {
			sta = null;
			// isComment is a flag sum passed to repost. 1 means comment on the current status and 2
			// means comment on the replied-to one. With both checked it is 3.
			isComment = 0;

			// 评论当前原文
			if (cbAndCommCur.isChecked()) {
				isComment++;
			}
			// 评论被回复原文
			if (!ishaveOrigin && cbAndCommOrigin.isChecked()) {
				isComment = isComment + 2;
			}

			CommFunc.DisplayToast(this, R.string.sending);
			// The network call stays off the UI thread, and every outcome is reported through
			// exactly one handler message.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						sta = ConfigHelper.getWeiBoInst().repost(
								String.valueOf(lBlogId),
								etInput.getText().toString(), isComment);
						Message message = new Message();
						message.what = SEED_BACK;
						handler.sendMessage(message);
					} catch (WeiboException e) {
						CommFunc.PrintLog(Log.WARN, "------------",
								"StatusCode()=" + e.getStatusCode());
						// HTTP 400 is treated as the original status no longer existing; every
						// other failure is a plain send failure.
						if (e.getStatusCode() == 400) {
							Message message = new Message();
							message.what = STATUS_NULL;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = SEED_FAIL;
							handler.sendMessage(message);
						}
					}
				}
			});
			thread.start();
		}
	}

	public void onSearch(String strSearchContent) {

	}

}
