/*
 * Lets the user comment on a post with typed text or a recorded voice clip, sending each on a
 * background thread. Intent extras choose the target: "status_id" names the post, and when "kind"
 * is 1, "comment_id" names the comment being replied to. Typed length is kept against a 140 limit
 * and shown in tvCount, and the send button checks that limit and empty text first. Holding the
 * record icon drives RecordManager through TouchListener. When the recorder reports working then
 * idle, onStateChanged uploads the file, posts the text plus the clip link, and joins the media to
 * the new comment. Worker threads report back through handler codes 0 (success), 1 (failure) and 2
 * (sending).
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.FaceEditTextView;
import com.brinofen.mwuaah.ui.RecordingImageView;
import com.brinofen.mwuaah.ui.RecordingTextView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.RecordManager;

import java.io.File;

import zendetec.Comment;
import zendetec.BrinofenMediaUrlInfo;
import zendetec.WeiboException;

public class CommentActivity extends Activity implements View.OnClickListener,
		EmotionView.OnFaceSelectListener, View.OnKeyListener, RecordManager.OnStateChangedListener,
		TitleView.OnTitleActed {
	/**
	 * Static text inserted at the cursor on resume and then cleared; onDestroy clears it too, so a
	 * leftover value is not inserted into a later instance.
	 */
	public static String SEARCH_NAME = "";
	private String LOGTAG = "CommentActivity";
	private CheckBox rbAndForward;
	private RelativeLayout btnTrans;
	private CheckBox btnFace, btnFlag, btnPound;
	private ImageView btnReply;
	private FaceEditTextView etContent;
	private TextView tvCount;
	private EmotionView emotionView;

	/**
	 * Character limit for a comment. remainLen is this minus the current length, so a negative
	 * remainLen means the text is too long.
	 */
	private int COMMENT_ALLOW_COUNT = 140;
	/**
	 * 1 means a reply to comment lCommentId; any other value comments on the post only.
	 */
	private int kind;
	private long lCommentId;
	long blogId;
	private TitleView titleview;
	private TouchListener touch = null;
	/**
	 * Gates whether touches on the record icon reach the gesture detector in touch.
	 */
	private boolean isRecordingTime = true;
	private ImageView ivRecord;
	private RecordManager record = null;
	private RecordingTextView icon = null;
	private RecordingImageView icon_img = null;
	private int remainLen = COMMENT_ALLOW_COUNT;
	/**
	 * Passed as the message type when the clip is uploaded.
	 */
	String msgType = "1";
	/**
	 * The field is created with the activity, so toasts posted from worker threads run on the
	 * thread that built it. Code 0 means success, 1 failure and 2 sending; any other code shows
	 * nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				CommFunc.DisplayToast(CommentActivity.this,
						R.string.comment_suc);
				break;

			case 1:
				CommFunc.DisplayToast(CommentActivity.this,
						R.string.comment_fail);
				break;
			case 2:
				CommFunc.DisplayToast(CommentActivity.this,
						R.string.voiceground_commenting);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onCreate(Bundle bund) {
		super.onCreate(bund);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		init();

	}

	protected void onResume() {
		super.onResume();
		// Inserts a pending name once at the cursor, then clears it so a later resume does not
		// insert it again.
		if (!SEARCH_NAME.equals("")) {
			int index = etContent.getSelectionStart();
			etContent.getText().insert(index, SEARCH_NAME);
			SEARCH_NAME = "";
		}
		// init has already created record by this point, so it is stopped here without a null
		// check.
		record.stop();
	}

	protected void onDestroy() {
		SEARCH_NAME = "";
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

		if (record != null) {
			record.stop();
		}
	}

	// 加载界面并初始化控件
	private void init() {
		CommFunc.PrintLog(Log.WARN, LOGTAG, "comment--init");
		Bundle bund = getIntent().getExtras();
		record = new RecordManager(this);
		record.setOnStateChangedListener(this);
		// The launching intent must carry extras, since bund is used without a null check. A
		// missing "kind" reads as 0, which means a plain comment on the post.
		kind = bund.getInt("kind");
		if (kind == 1) {
			lCommentId = bund.getLong("comment_id");
		}
		blogId = bund.getLong("status_id");

		setContentView(R.layout.comment);
		tvCount = (TextView) findViewById(R.id.tv_comment_allow_count);
		ivRecord = (ImageView) findViewById(R.id.iv_say);
		rbAndForward = (CheckBox) findViewById(R.id.rb_comment_and_forward);
		btnTrans = (RelativeLayout) findViewById(R.id.btn_trans);
		btnFace = (CheckBox) findViewById(R.id.btn_comment_face);
		btnFlag = (CheckBox) findViewById(R.id.btn_comment_flag_post);
		btnPound = (CheckBox) findViewById(R.id.btn_comment_pound);
		btnReply = (ImageView) findViewById(R.id.btn_comment_reply);
		etContent = (FaceEditTextView) findViewById(R.id.et_comment);
		emotionView = (EmotionView) findViewById(R.id.face_comment_board);
		icon = (RecordingTextView) findViewById(R.id.icon_text);
		icon_img = (RecordingImageView) findViewById(R.id.icon_record_tips);

		btnTrans.setOnClickListener(this);

		btnFace.setOnClickListener(this);
		btnFlag.setOnClickListener(this);
		btnPound.setOnClickListener(this);
		btnReply.setOnClickListener(this);
		etContent.setOnClickListener(this);
		etContent.setOnKeyListener(this);
		emotionView.setOnFaceSelectListener(this);
		titleview = (TitleView) findViewById(R.id.title_comment);
		titleview.setOnTitleActed(this);
		titleview.setButtonBackground(R.drawable.title_exit, -1);
		titleview.setTitle("", false);

		etContent.setText("");

		/** 发起点触事件监听器 */
		this.touch = new TouchListener();
		// The touch listener below forwards events to touch but returns false, so the view's own
		// long-click handling still runs.
		ivRecord.setLongClickable(true);
		ivRecord.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (isRecordingTime) {
					touch.setEvent(event);
				}

				return false;
			}
		});

		// Waits 300 ms and then asks the input method to hide the keyboard for etContent's window.
		// An interrupt only prints a trace, and the keyboard is hidden anyway.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				InputMethodManager imm = (InputMethodManager) CommentActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			};
		}.start();

		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed after every edit. For example, 150 characters gives -10, and the send
				// button then refuses with blog_out_limit_len.
				remainLen = COMMENT_ALLOW_COUNT
						- etContent.getText().length();
				tvCount.setText(String.valueOf(remainLen));
			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_comment_pound:
			int index = etContent.getSelectionStart();
			// Inserts the pair and puts the cursor between the marks: at index 5, the cursor moves
			// to 6.
			etContent.getText().insert(index, "##");
			etContent.setSelection(index + 1);
			break;
		case R.id.btn_comment_flag_post:
			// Opens the search screen with type 0 and the ISCOMMENT flag set.
			Intent intent = new Intent(this, SearchAtCircleActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("ISCOMMENT", true);
			startActivity(intent);
			break;
		case R.id.btn_comment_face:

			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// The checkbox has already toggled when onClick runs. Checked hides the keyboard and
			// shows the emotion board with a keyboard icon; unchecked does the reverse.
			if (btnFace.isChecked()) {
				btnFace.setButtonDrawable(R.drawable.keyboard_icon);
				inputManager.hideSoftInputFromWindow(
						emotionView.getWindowToken(), 0);
				emotionView.setVisibility(View.VISIBLE);
			} else {
				btnFace.setButtonDrawable(R.drawable.newblog_biaoqing);
				inputManager.showSoftInput(etContent, 0);
				emotionView.setVisibility(View.GONE);
			}
			break;

		case R.id.iv_say:
			CommFunc.PrintLog(1, LOGTAG, "short click");

			break;
		case R.id.btn_comment_reply:

			// The over-limit check runs before the empty check, so too-long text never reaches the
			// network.
			if (remainLen < 0) {
				CommFunc.DisplayToast(this, R.string.blog_out_limit_len);
				break;
			}

			if (etContent.getText().toString().length() == 0) {
				CommFunc.DisplayToast(this, R.string.blog_content_null);
				break;
			}

			InvisibleKeyBoard();
			CommFunc.DisplayToast(this, R.string.voiceground_commenting);
			// The comment request runs off the UI thread; results come back only through handler.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						Comment comRet;
						// Only kind 1 passes lCommentId as the reply target; otherwise null is
						// sent and the comment goes to the post.
						if (kind == 1) {
							comRet = ConfigHelper.getWeiBoInst()
									.updateComment(etContent.getText().toString(),
											String.valueOf(blogId),
											String.valueOf(lCommentId));
						} else {
							comRet = ConfigHelper.getWeiBoInst()
									.updateComment(etContent.getText().toString(),
											String.valueOf(blogId), null);
						}

						CommFunc.PrintLog(Log.WARN,
								LOGTAG,
								"send comment ret:" + comRet);
						// A null result counts as failure. On success the screen saves a "1012"
						// TUserBeHave record with the date, connection type and new comment id,
						// then finishes.
						if (comRet == null)
							CommentActivity.this.handler.sendEmptyMessage(1);
						else {
							CommentActivity.this.handler.sendEmptyMessage(0);
							ConfigHelper.getDataHelper(CommentActivity.this).SaveTUserBeHave(CommentActivity.this, new TUserBeHave("1012", CommFunc.getFormatDate(),
									null,CommFunc.getConnectionType(CommentActivity.this),"" + comRet.getId()));
							finish();
						}
					} catch (WeiboException e) {
						// A failed request shows the failure toast and leaves the screen open with
						// the text kept.
						CommentActivity.this.handler.sendEmptyMessage(1);
						e.printStackTrace();
					}
				}
			});
			thread.start();

			break;

		case R.id.et_comment:
			// 当触发输入框时，应该输入法显示，表情窗口消失
			if (emotionView.getVisibility() == View.VISIBLE) {
				emotionView.setVisibility(View.GONE);
			}
			// 表情bttton还原至未按下状态
			btnFace.setChecked(false);
			btnFace.setButtonDrawable(R.drawable.newblog_biaoqing);
			break;
		case R.id.btn_trans:

			// Text that is not empty needs confirmation before the screen closes; empty text
			// closes at once. onClickLeftButton follows the same rule.
			if (etContent.getText().toString().length() > 0) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.not_null_notice_title)
						.setMessage(R.string.not_null_notice_content)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										CommentActivity.this.finish();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
			} else {
				finish();
			}
			break;

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void doAction(int resID, String mark) {
		// FaceEditTextView.setText(String) inserts the selected text at the cursor.
		etContent.setText(mark);

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Returning false lets every key event still reach etContent.
		return false;
	}

	/**
	 * 设置键盘不显示
	 */
	public void InvisibleKeyBoard() {

		// 获取输入法的管理组件
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// 判断输入法有无运行
		if (imm.isActive()) {
			// 隐藏输入法
			imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

		}

		// 如果表情区显示，则点发表，表情消失

		emotionView.setVisibility(View.VISIBLE);

		// Hides the keyboard if the input method is active and leaves the emotion board gone
		// before sending.
		if (emotionView.getVisibility() == View.VISIBLE) {
			emotionView.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns touches on the record icon into gestures. A long press starts recording, and lifting
	 * the finger after a long press stops it; isLongPress links the two events.
	 */
	public class TouchListener implements GestureDetector.OnGestureListener {

		/** 是否长按 */
		public boolean isLongPress = false;
		/** 手势事件探测器 */
		private GestureDetector gestureDetector = null;

		public TouchListener() {
			/** 创建手势事件探测器 */
			this.gestureDetector = new GestureDetector(this);

		}

		/**
		 * The release check runs before the detector sees the event, so recording stops on
		 * ACTION_UP whenever a long press started it, whatever the detector does next.
		 */
		public void setEvent(MotionEvent e) {
			// 当手指从屏幕离开，并且已经是长按状态时的处理
			if (e.getAction() == MotionEvent.ACTION_UP && isLongPress == true) {
				// 隐藏录音状态指示图标
				record.stopRecording();
				icon.stopRecord();
				isLongPress = false;
			}

			gestureDetector.onTouchEvent(e);
		}

		public boolean onDown(MotionEvent e) {

			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return false;
		}

		public void onLongPress(MotionEvent e) {

			// nowState holds the last state from onStateChanged. If the recorder is still working,
			// only a tip toast appears; otherwise recording starts, isLongPress is set and the
			// indicator shows.
			CommFunc.PrintLog(Log.WARN, LOGTAG, "nowState="
					+ nowState);
			// state 3: recorder is working
			if (nowState == RecordManager.WORKING_STATE) {
				CommFunc.PrintLog(Log.WARN, LOGTAG,
						"long click for WORKING_STATE");
				CommFunc.DisplayToast(CommentActivity.this,
						R.string.comment_record_tip);
			} else {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "long click");

				record.startRecord();
				/** 设置长按状态 */
				isLongPress = true;

				icon.startRecord();
			}

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		/**
		 * A single tap hides the keyboard and emotion board and shows the recording tips image
		 * instead of recording.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			CommFunc.PrintLog(1, LOGTAG, "short click");

			InputMethodManager imm = (InputMethodManager) CommentActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// 判断输入法有无运行
			if (imm.isActive()) {
				// 隐藏输入法
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

			}

			if (emotionView.getVisibility() == View.VISIBLE) {
				emotionView.setVisibility(View.GONE);

			}
			icon_img.show();
			return false;
		}

	}

	@Override
	public void onError(int error) {

	}

	/**
	 * The last recorder state received, -1 before any report; onStateChanged compares a new state
	 * with it to spot the end of a recording.
	 */
	int nowState = -1;

	@Override
	public void onStateChanged(int state) {
		// recording finished: working (3) -> idle (0)
		if (nowState == RecordManager.WORKING_STATE
				&& state == RecordManager.IDLE_STATE) {

			// The upload runs in this order: sending toast, file check, registration check,
			// upload, then the comment post with the clip link appended by dealRecordUrl.
			Thread thread = new Thread() {
				@Override
				public void run() {
					CommentActivity.this.handler.sendEmptyMessage(2);

					// Read after recording has stopped, so it gives the finished clip's length for
					// the upload.
					long duration = record.sampleLength();

					String filePath = record.getWbFilePath();
					BrinofenMediaUrlInfo hMediaInfo = null;
					File file = new File(filePath);
					// A missing recording file reports failure and sends nothing.
					if (!file.exists()) {
						CommentActivity.this.handler.sendEmptyMessage(1);
						return;
					}

					try {
						// If local registration is not done, this starts InitBrinofenAuth and
						// returns with no toast and no comment.
						if(!ConfigHelper.getIsLocalRegiter()){
							LoginActivity.InitBrinofenAuth(CommentActivity.this);
							return;
						}
						hMediaInfo = ConfigHelper.getWeiBoInst().publishMediaOnBrinofenMediaServer(CommentActivity.this,file, duration, msgType);
					} catch (WeiboException ex) {
						ex.printStackTrace();
					}

					// The upload counts only if info came back with Status "0"; null info or any
					// other status is a failure.
					if (hMediaInfo == null || !hMediaInfo.Status.equals("0")) {

						CommentActivity.this.handler.sendEmptyMessage(1);
						return;
					}

					String recordUrl = hMediaInfo.LocationStr;

					if (recordUrl == null) {

						CommentActivity.this.handler.sendEmptyMessage(1);
						return;
					} else {

						try {
							Comment comment = null;
							if (kind == 1) {
								comment = ConfigHelper.getWeiBoInst().updateComment(etContent.getText().toString() + CommFunc.dealRecordUrl(recordUrl,"1"), 
										String.valueOf(blogId),
										String.valueOf(lCommentId));
							} else {
								comment = ConfigHelper.getWeiBoInst().updateComment(etContent.getText().toString() + CommFunc.dealRecordUrl(recordUrl,"1"), 
										String.valueOf(blogId), null);
							}
							
							// A null comment is reported as a failure. Only a posted comment gets its
							// media joined and a "1011" record.
							if (comment != null) {

								if(!ConfigHelper.getIsLocalRegiter()){
									LoginActivity.InitBrinofenAuth(CommentActivity.this);
									return;
								}
								
								// The new comment's id ties the uploaded media to this reply on
								// the media server.
								long  replyId = comment.getId();
								ConfigHelper.getWeiBoInst().joinMediaIdTOBrinofenMediaServer(CommentActivity.this,
										null, recordUrl, replyId + "", comment.json);
								
								// TUserBeHave 数据记录
								TUserBeHave tUserBeHave = new TUserBeHave("1011", CommFunc.getFormatDate(),
										null,CommFunc.getConnectionType(CommentActivity.this),comment.getId() + "");
								
								ConfigHelper.getDataHelper(CommentActivity.this).SaveTUserBeHave(CommentActivity.this,tUserBeHave);
								CommentActivity.this.handler.sendEmptyMessage(0);
								
							} else {
								CommentActivity.this.handler.sendEmptyMessage(1);
							}
						} catch (WeiboException ex) {
							CommentActivity.this.handler.sendEmptyMessage(1);
							ex.printStackTrace();
						}
					}

				}
			};
			thread.start();
		}
		// Runs for every state report, not just the end of a recording, so the next call compares
		// against the latest state.
		nowState = state;
	}

	@Override
	public void onClickLeftButton() {
		// Same rule as the close button: ask first if text is present, otherwise close.
		if (etContent.getText().toString().length() > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.not_null_notice_title)
                    .setMessage(R.string.not_null_notice_content)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
        } else {
            finish();
        }
	}

	@Override
	public void onClickRightButton() {

	}

	@Override
	public void onSearch(String key) {

	}

}
