/*
 * Provides the screen for writing a post of at most 140 characters, with an optional picture,
 * voice recording and location, then either sending it or keeping it as a draft. onCreate finds
 * the views and wires the listeners; getDateIntent can fill the screen from a SendStatusDate
 * passed in the intent. The buttons start the camera, gallery, recorder and location requests, and
 * their results come back through onActivityResult, onMenuClick and myHandler, which set the
 * shared flags isCheckPic, isGetPosition and bhaveRecFile. Sending runs seedStatus on a worker
 * thread through run(). The result goes back to myHandler as SEEDDATE_SUCCEED or SEEDDATE_FALSE.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.beans.SendStatusDate;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.ui.FaceEditTextView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import zendetec.BrinofenMediaUrlId;
import zendetec.BrinofenMediaUrlInfo;
import zendetec.Status;
import zendetec.WeiboException;

public class NewBlogActivity extends Activity implements
		TitleView.OnTitleActed, Runnable, View.OnClickListener,
		PhotoMenu.OnImageClick, EmotionView.OnFaceSelectListener,
		MenuBlog.OnMenuButtonClick {
	/**
	 * Upper bound on text length; remainLen is computed against it, and a send is refused while
	 * the text is longer.
	 */
	private final int limitLen = 140;// 限制发表的字数140
	private boolean bSelFlag = false;
	/**
	 * Full path of the chosen or captured picture; it is what gets uploaded and saved in drafts,
	 * while the thumbnail shown on screen is only a scaled copy.
	 */
	private String imagepath = "";
	private String RecFilePath = "";
	private String DraftBlogText = "";
	private String DraftImagePath = "";
	private String starttype = "record";
	private boolean bhaveRecFile = false;
	private MenuBlog menu = null;
	private ProgressDialog dialog = null;
	private LocationMgr locationmgr = null;
	/**
	 * True while a picture is attached; hideImage clears it without clearing imagepath, so send
	 * and draft code must test this flag rather than the path.
	 */
	private boolean isCheckPic;// 判断是否有图片
	/**
	 * True once a location fix or a restored draft supplied coordinates; seedStatus uses it to
	 * choose between the calls with and without latitude and longitude.
	 */
	private boolean isGetPosition;// 判断是否获取经纬度
	private double latitude;// 纬度
	private double longitude;// 经度
	private FaceEditTextView blogEditText;
	private ImageView cameraImageView;// 照相机
	private ImageView voiceImageView;// 录音
	private CheckBox phizCheckBox;// 表情
	private ImageView atImageView;// 圈人
	private ImageView wellImageView;// 话题
	private TextView showlimitlenTextView;// 140限制
	private ImageView locationSPImageView;// 是否定位成功图片
	private ProgressBar progressBar;// 加载等待页面
	private ImageView positionImageView;// 获取定位
	private TitleView title = null;
	private PhotoMenu photoMenu;
	private String RECID;
	private DraftInfo draftFromRecord;
	private String LOGTAG = "LOGTAG";

	Location location;

	private SendStatusDate statusDate;
	private String setEditText = "";

	/**
	 * Database id of the draft being edited, or -1 for a new post; it decides between UpdateDraft
	 * and saveDraft, and whether a successful send deletes the draft.
	 */
	private int draftId = -1;// 判断是否是草稿

	private EmotionView emotionview;// 表情选择页面
	private static boolean isCheckPhiz = true;
	private String sendErrTip = "";

	/**
	 * Static so that it outlives this instance; onStart inserts any non-empty value at the cursor
	 * and empties it, and onDestroy empties it as well.
	 */
	public static String SEARCH_NAME = "";// 存储搜索名字

	public static final int IMAGE_WIDTH = 80;// 图标的宽度
	public static final int IMAGE_HEIGHT = 80;// 图标的高度

	/**
	 * Message codes for myHandler posted by run(); they must stay distinct from LOCATION_SUE and
	 * LOCATION_FAIL, which share the same handler.
	 */
	static final int SEEDDATE_SUCCEED = 1;
	static final int SEEDDATE_FALSE = 2;

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		/*
		 * 键盘弹出时调整界面大小
		 */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		CommFunc.createFile(this);
		setContentView(R.layout.new_blog);
		// All view fields are null until initView runs, so every listener below must be attached
		// after it.
		initView();
		title.setOnTitleActed(this);
		emotionview.setOnFaceSelectListener(this);
		cameraImageView.setOnClickListener(this);
		voiceImageView.setOnClickListener(this);
		atImageView.setOnClickListener(this);
		wellImageView.setOnClickListener(this);
		positionImageView.setOnClickListener(this);
		phizCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Looked up once when the listener is created and reused for each toggle.
			InputMethodManager imm = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means the emotion panel replaces the keyboard, and the box's icon
				// switches to a keyboard so the next tap brings the keyboard back.
				if (isChecked) {
					imm.hideSoftInputFromWindow(
							blogEditText.getWindowToken(), 0);
					phizCheckBox.setBackgroundResource(R.drawable.keyboard_icon);
					emotionview.setVisibility(View.VISIBLE);

				} else {
					imm.showSoftInput(blogEditText, 0);
					phizCheckBox.setBackgroundResource(R.drawable.newblog_biaoqing);
					emotionview.setVisibility(View.GONE);

				}
			}
		});
		blogEditText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Unchecking the box fires the listener above, which hides the emotion panel and
				// shows the keyboard again.
				if (phizCheckBox.isChecked()) {
					phizCheckBox.setChecked(false);
				}

			}
		});

		blogEditText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Recomputed after every edit. For example, 150 characters gives 140 - 150 = -10;
				// the negative value is shown as is, and onClickRightButton refuses to send while
				// it stays below zero.
				remainLen = limitLen - blogEditText.getText().length();
				showlimitlenTextView.setText(Integer.toString(remainLen));
			}
		});
	}

	public NewBlogActivity() {
		super();
	}

	public NewBlogActivity(String setEditText) {
		super();
		this.setEditText = setEditText;
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.title_information);
		title.setTitle(getResources().getString(R.string.blog_title), false);
		title.setButtonBackground(R.drawable.btn_title_exit, R.drawable.btn_title_seed);
		blogEditText = (FaceEditTextView) findViewById(R.id.blogEditText);
		showlimitlenTextView = (TextView) findViewById(R.id.showWordDateTextView);// 140个字
		cameraImageView = (ImageView) findViewById(R.id.cameraImageView);
		voiceImageView = (ImageView) findViewById(R.id.voiceImageView);
		phizCheckBox = (CheckBox) findViewById(R.id.phizImageView);
		atImageView = (ImageView) findViewById(R.id.atImageView);
		wellImageView = (ImageView) findViewById(R.id.wellImageView);
		positionImageView = (ImageView) findViewById(R.id.imageView6);
		emotionview = (EmotionView) findViewById(R.id.image_test);
		locationSPImageView = (ImageView) findViewById(R.id.locationImageView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.GONE);
		// Runs last because it needs locationSPImageView, blogEditText and cameraImageView to be
		// found already.
		getDateIntent();
	}

	protected void onResume() {
		super.onResume();
		if (blogEditText != null) {
			blogEditText.requestFocus();
			blogEditText.setFocusable(true);
		}

		// Started on every resume, so the keyboard comes back after returning from the camera,
		// recorder or search screens.
		OnInitKeyBoard();

	}

	public void OnInitKeyBoard() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Waits one second and checks again, so that if the emotion panel was opened
					// during that time the keyboard is not forced up over it.
					if (!phizCheckBox.isChecked()) {
						Thread.sleep(1000);
						CommFunc.PrintLog(Log.WARN, LOGTAG, "checked==false");
						if (!phizCheckBox.isChecked()
								&& emotionview.getVisibility() == View.GONE) {
							CommFunc.PrintLog(Log.WARN, LOGTAG,
									"ShowKeyBoard");
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(blogEditText, 0);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Inserts the name at the cursor and then empties the field so the same name is not
		// inserted again on a later start.
		if (!SEARCH_NAME.equals("")) {
			int index = blogEditText.getSelectionStart();
			blogEditText.getText().insert(index, SEARCH_NAME);
			SEARCH_NAME = "";
		}

	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		int index = 0;
		switch (v.getId()) {
		case R.id.cameraImageView:
			// With a picture already attached, the photo menu offers clear or reset; without one,
			// menu kind 1 asks for camera or gallery.
			if (isCheckPic) {
				photoMenu = new PhotoMenu(this);
				photoMenu.setOnImageClick(this);
				photoMenu.show();
			} else {
				showAlertDialog(1);
			}
			break;
		case R.id.voiceImageView:
			// A recording already exists, so menu kind 3 offers re-recording or deleting it;
			// otherwise the recorder starts and its result comes back with request code RECORD.
			if (bhaveRecFile) {
				// 已近录过音，弹出选择重录或者删除
				menu = new MenuBlog(NewBlogActivity.this, 3);
				menu.setOnMenuButtonClick(NewBlogActivity.this);
				menu.show();
			} else {
				Intent voiceIntent = new Intent(NewBlogActivity.this,
						VoiceRecordActivity.class);
				voiceIntent.putExtra("type", 0);
				startActivityForResult(voiceIntent, RECORD);
			}
			break;
		case R.id.atImageView:
			// Emptied before the search screen opens, so onStart only inserts a name stored after
			// this point.
			SEARCH_NAME = "";// 点击后则清空
			Intent intent = new Intent(NewBlogActivity.this,
					SearchAtCircleActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.wellImageView:

			// 插入##的逻辑
			index = blogEditText.getSelectionStart();
			blogEditText.getText().insert(index, "##");
			index = blogEditText.getSelectionStart();
			// After the insert the cursor sits after both marks; stepping back one puts it between
			// them. With the cursor at 5, the marks take positions 5 and 6, the selection becomes
			// 7, and it is moved to 6.
			blogEditText.setSelection(index - 1);

			break;
		case R.id.imageView6:
			// 获取位置信息，显示loading
			progressBar.setVisibility(View.VISIBLE);
			OnGetPositionInfo();// 获取经纬度
			break;

		}

	}

	/**
	 * Codes handed to LocationMgr and handled in myHandler next to the send codes.
	 */
	private final int LOCATION_SUE = 3;
	private final int LOCATION_FAIL = 4;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	public final static int CAMERA = 1;// 照相机
	public final static int TAKEPHOTO = 2;// 图库
	public final static int RECORD = 3;

	// 获得照片回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		bSelFlag = false;
		// A cancelled camera, gallery or recorder screen changes nothing, apart from the reset of
		// bSelFlag above.
		if (resultCode == RESULT_OK)// 是否选择，没选择就不会继续
		{
			switch (requestCode) {
			case CAMERA:
				// The camera wrote to imagepath, set by goCamera; reducePic decodes a small copy
				// and scaleImage turns it into an 80 by 80 thumbnail that is kept in scaleBit so
				// RESET can recycle it.
				Bitmap bit = reducePic();
				scaleBit = scaleImage(bit); // 返回一个压缩图片
				showImage(scaleBit);
				break;
			case TAKEPHOTO:
				Uri uri = data.getData();
				ContentResolver resolver = getContentResolver();
				Cursor cursor = resolver.query(uri, null, null, null, null);

				// The row's data column is taken as the image path; with several rows the last
				// one wins.
				while (cursor.moveToNext()) {
					imagepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					Log.e("newblog", "onActivityResult---imagepath = "
							+ imagepath);
					bSelFlag = true;
				}
				cursor.close();

				try {
					InputStream inputStream = resolver.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					showImage(bitmap);

				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case RECORD:
				Bundle extras = data.getExtras();

				// The recorder returns both file paths and the length. Only the wb file is
				// uploaded in seedStatus, while drafts store both paths.
				recordPath_wav = extras.getString("wavpath");
				recordPath_wb = extras.getString("wbpath");
				recordDuration = extras.getLong("duration");
				haveRecord(true);
				bhaveRecFile = true;

				break;
			default:
				break;
			}

		}

	}

	/**
	 * 是否有录音文件
	 */
	public void haveRecord(boolean bHaveRecFile) {
		// Only the flag and the icon change; the stored record paths stay as they were, and
		// isNextSave still compares recordPath_wb.
		bhaveRecFile = bHaveRecFile;
		if (bhaveRecFile) {
			voiceImageView.setImageResource(R.drawable.newblog_voice_n);
		} else {
			voiceImageView.setImageResource(R.drawable.newblog_voice);
		}
	}

	// 压缩图片
	Bitmap scaleBit = null;

	public Bitmap scaleImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The two axes are scaled separately, so every picture ends up exactly 80 by 80 and loses
		// its aspect ratio. A 640 by 480 photo gets factors 0.125 and about 0.167.
		float scaleWidth = (float) IMAGE_WIDTH / width;
		float scaleHeight = (float) IMAGE_HEIGHT / height;

		// 创建操作图片用的矩阵对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 运用矩阵对象对图片进行缩放
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	public void showImage(Bitmap bitmap) {
		cameraImageView.setImageBitmap(bitmap);
		// The picture counts as attached once it is displayed, whatever bitmap was passed.
		isCheckPic = true;

	}

	public void showImage(String path) {
		if (path != null) {
			Drawable d = Drawable.createFromPath(path);
			// The flag is set only when the file could be turned into a drawable; a missing or
			// unreadable file leaves the state unchanged.
			if (d != null) {
				cameraImageView.setImageDrawable(d);
				isCheckPic = true;
			}

		}
	}

	public void onImageClick(int buttonNum) {
		switch (buttonNum) {
		case PhotoMenu.CLEAR:
			// Clearing asks for confirmation first; hideImage runs only on the positive button.
			new AlertDialog.Builder(NewBlogActivity.this)
					.setTitle(
							getResources()
									.getString(R.string.blog_del_pic))
					.setPositiveButton(
							getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									hideImage();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.cancel), null)
					.show();
			break;
		case PhotoMenu.RESET:
			// Reset drops the current picture and its thumbnail, then reopens the camera or
			// gallery choice at once.
			hideImage();
			if (scaleBit != null)
				scaleBit.recycle();
			scaleBit = null;
			showAlertDialog(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the placeholder icon; imagepath is kept but ignored from now on because isCheckPic
	 * is false.
	 */
	public void hideImage() {
		DraftImagePath = "";
		isCheckPic = false;
		cameraImageView.setImageResource(R.drawable.btn_datum_pic);

	}

	public void doAction(int resID, String text) {
		// Replaces the whole text rather than inserting at the cursor.
		blogEditText.setText(text);

	}

	/**
	 * Kind selects the menu's buttons: 1 for picture source, 2 for the exit choice, 3 for
	 * recording actions. The same value comes back as type in onMenuClick.
	 */
	public void showAlertDialog(int kind) {
		menu = new MenuBlog(NewBlogActivity.this, kind);
		menu.setOnMenuButtonClick(NewBlogActivity.this);
		menu.show();

	}

	public void onMenuClick(int type, int btnID) {
		switch (type) {
		case 1: // - 图片操作选择
			switch (btnID) {
			case 1://拍照
				goCamera();
				break;
			case 2://图片
				Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
				intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
				intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
				startActivityForResult(intent, TAKEPHOTO);
				break;
			default:

				break;
			}
			break;
		case 2: // -退出时选择
			switch (btnID) {
			// 做草稿
			case 1:
				DraftBlog draftblog = new DraftBlog();
				draftblog.setContent(blogEditText.getText().toString());
				// The timestamp has minute precision, so two drafts saved in the same minute carry
				// the same date string.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmm");
				Date curDate = new Date(System.currentTimeMillis());
				String date = formatter.format(curDate);
				draftblog.setDate(date);
				// Each part is added only while its flag is set, so a cleared picture or deleted
				// recording is not written into the draft.
				if (isCheckPic) {
					draftblog.setImg_path(imagepath);
				}
				if (isGetPosition) {
					draftblog.setLatitude(latitude + "");
					draftblog.setLongitude(longitude + "");
				}
				if (bhaveRecFile) {
					draftblog.setRecord_path_wb(recordPath_wb);
					draftblog.setRecord_path_wav(recordPath_wav);
					draftblog.setRecord_duration(recordDuration + "");
				}
				// A screen opened from a stored draft overwrites that row; otherwise a new row is
				// saved.
				if (draftId != -1) {
					draftblog.setId(String.valueOf(draftId));
					ConfigHelper.getDataHelper(this).UpdateDraft(draftblog);
				} else {
					ConfigHelper.getDataHelper(this).saveDraft(draftblog);
				}

				menu.dismiss();
				NewBlogActivity.this.finish();
				break;
			case 2:
				NewBlogActivity.this.finish();
				break;
			default:
				break;

			}

			break;

		case 3:

			switch (btnID) {
			case 1: // 重录
				Intent voiceIntent = new Intent(NewBlogActivity.this,
						VoiceRecordActivity.class);
				voiceIntent.putExtra("type", 0);
				startActivityForResult(voiceIntent, RECORD);
				break;
			case 2:
				haveRecord(false);

				break;
			default:
				break;

			}
			break;
		default:

			break;
		}

	}

	public void goCamera() {
		try {
			Log.e("NewBlogActivity", "ConfigHelper.PHOTO_PATH)=="
					+ ConfigHelper.PHOTO_PATH);

			// The picture goes to a new uniquely named file under PHOTO_PATH. If creating it
			// throws, the exception is only printed and imagepath keeps its earlier value.
			File photoFile = File.createTempFile("camera", ".png", new File(
					ConfigHelper.PHOTO_PATH));
			imagepath = photoFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 存放图片显示在相册里，调用系统相机的类
		ContentValues values = new ContentValues();
		values.put(ImageColumns.TITLE, imagepath);
		values.put(ImageColumns.DATA, imagepath);
		values.put(ImageColumns.PICASA_ID, imagepath);
		values.put(ImageColumns.DISPLAY_NAME, imagepath);
		values.put(ImageColumns.DESCRIPTION, imagepath);
		values.put(ImageColumns.BUCKET_DISPLAY_NAME, imagepath);
		Uri photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent inttPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		inttPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri); // the user's
																// photo will be
																// saved to the
																// Uri
		startActivityForResult(inttPhoto, CAMERA);
	}

	LocationMgr locationMgrNew;

	// 获取文章位置
	public void OnGetPositionInfo() {

		// 先清除定位的状态，再次定位
		if (locationSPImageView.getVisibility() == View.VISIBLE) {
			locationSPImageView.setVisibility(View.GONE);

		}

		// One LocationMgr is kept for the life of the screen and bound to myHandler with the two
		// location codes; later taps only call setCriteriaGps on it again.
		if (locationMgrNew == null) {

			locationMgrNew = new LocationMgr(NewBlogActivity.this, myHandler,
					LOCATION_SUE, LOCATION_FAIL);

		}
		locationMgrNew.setCriteriaGps();

	}

	private int remainLen = limitLen;// 定义初始的字数为140个

	// 让左上角生效
	public void onClickLeftButton() {

		// Opened with earlier data: ask about saving only if something differs from it. Otherwise
		// ask only when any text, picture, location or recording is present.
		if (statusDate != null) {

			if (isNextSave()) {
				showAlertDialog(2);
			} else {
				finish();
			}
		} else if (blogEditText.getText().toString().equals("")
				&& !isCheckPic && !isGetPosition && !bhaveRecFile) {
			finish();
		} else {
			showAlertDialog(2);
		}

	}

	private boolean isNextSave() {
		boolean isSave = false;
		// Each part is compared with the data the screen was opened with, and any difference means
		// there is something to save. For example, a draft opened with text "hi" and sent back
		// unchanged, with no picture, location or recording, returns false.
		String content = statusDate.getContent() == null ? "" : statusDate.getContent();// a recorder's draft has no text
		if (latitude != statusDate.getLatitude()
				|| longitude != statusDate.getLongitude()) {
			isSave = true;
		}

		if (!blogEditText.getText().toString().equals("")
				|| !content.trim().equals("")) {

			if (!content.trim()
					.equals(blogEditText.getText().toString().trim())) {
				isSave = true;
			}

		}
		// Either side having a picture counts: a new picture where there was none, a removed one
		// (if imagepath is empty), or a different path all set isSave.
		if (statusDate.getPic() != null || !imagepath.equals("")) {
			if (statusDate.getPic() == null
					|| !statusDate.getPic().equals(imagepath)) {
				isSave = true;
			}
		}

		if (statusDate.getRecPath_wb() != null || recordPath_wb != null) {
			if (statusDate.getRecPath_wb() == null
					|| !statusDate.getRecPath_wb().equals(recordPath_wb)) {
				isSave = true;
			}
		}

		CommFunc.PrintLog(Log.WARN, "new", "isSave=" + isSave);

		return isSave;

	}

	// 数据发送&右上角按钮
	public void onClickRightButton() {

		// remainLen is updated by the text watcher; see afterTextChanged.
		if (remainLen < 0) {
			CommFunc.DisplayToast(this, R.string.blog_out_limit_len);
		} else {
			sendBlogCheck();
		}
	}

	/**
	 * Created during instance setup on the main thread, so it runs the worker thread's send
	 * results and the location results on the UI thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEEDDATE_SUCCEED:
				dialog.dismiss();
				CommFunc.DisplayToast(NewBlogActivity.this, R.string.publish_suc);
				blogEditText.setText(null);
				haveRecord(false);
				// A successful send from a stored draft removes that draft so it is not offered
				// again.
				if (draftId != -1) {
					ConfigHelper.getDataHelper(NewBlogActivity.this).DelDraft(String.valueOf(draftId));
				}
				NewBlogActivity.this.finish();
				break;
			case SEEDDATE_FALSE:
				dialog.dismiss();
				try {
					// The error text is whatever seedStatus last stored in sendErrTip; the retry
					// button repeats the full check and send.
					new AlertDialog.Builder(NewBlogActivity.this).setTitle(getResources().getString(R.string.publish_fail))
					.setMessage(sendErrTip)
					.setPositiveButton(getResources().getString(R.string.blog_reset),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendBlogCheck();
								}
							})
							.setNegativeButton(getResources().getString(R.string.cancel), null)
							.show();
				} catch (Resources.NotFoundException e) {
					CommFunc.DisplayToast(NewBlogActivity.this, R.string.publish_fail);
					e.printStackTrace();
				}
				break;
			// 得到经纬度
			case LOCATION_SUE:
				location = locationMgrNew.getLocation();
				// Only a non-null location ends the wait; otherwise the progress bar stays and
				// isGetPosition is unchanged.
				if (location != null) {
					CommFunc.DisplayToast(NewBlogActivity.this, getResources().getString(R.string.blog_location_suc));
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					CommFunc.PrintLog(Log.WARN, "定位", ">>>>>>" + "Latitude=" + latitude + " Longitude="
							+ longitude);
					progressBar.setVisibility(View.GONE);
					// 定位成功图片
					locationSPImageView.setVisibility(View.VISIBLE);
					isGetPosition = true;
				}
				break;
			// 得不到
			case LOCATION_FAIL:
				CommFunc.DisplayToast(NewBlogActivity.this, getResources().getString(R.string.blog_location_fail));
				progressBar.setVisibility(View.GONE);
				// The coordinates from any earlier fix stay in the fields but are no longer sent,
				// because the flag is false.
				isGetPosition = false;
				break;

			}
			super.handleMessage(msg);
		}
	};

	private void sendBlogCheck() {
		// hasContent() returns true when there is something to send, so this branch is taken
		// when there is nothing.
		if (!hasContent()) {
			CommFunc.DisplayToast(NewBlogActivity.this, R.string.blog_content_null);
		} else if (isNetConnect()) {
			// The dialog cannot be cancelled (last argument false), so it stays until myHandler
			// dismisses it with either send result.
			dialog = ProgressDialog.show(NewBlogActivity.this, "",
					getResources().getString(R.string.publishing), true, false);
			// run() executes seedStatus off the main thread and reports back through myHandler.
			Thread thread = new Thread(NewBlogActivity.this);
			thread.start();
		}
	}

	public void onSearch(String str_Name) {
	}

	//内容判空
	private boolean hasContent(){
		boolean isContent = false;
		// Text made only of spaces counts as empty; in that case a picture or recording alone is
		// enough.
		if(blogEditText.getText().toString().trim().length()==0){
			if(isCheckPic||bhaveRecFile){
				isContent =true;
			}
		}else{
			isContent=true;
		}
		
		return isContent;
	}

	private boolean isNetConnect() {
		// 发送之前可以判断网络连接
		boolean isNet = CommFunc.isNetConnect(NewBlogActivity.this);
		// With no connection the dialog offers a retry that runs sendBlogCheck again, so the check
		// repeats until the user cancels or the network is back.
		if (!isNet) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					NewBlogActivity.this);
			builder.setMessage(R.string.netstate);
			builder.setTitle(R.string.send_fail);
			builder.setPositiveButton(R.string.blog_reset,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendBlogCheck();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		return isNet;
	}

	private String recordPath_wav = null;
	private String recordPath_wb = null;
	private long recordDuration = 0;

	private boolean seedStatus() {		
		Status status = null;
		String url = "";
		String recordUrl = "";
		// Passed both to the media upload and to dealRecordUrl, so the two calls use the same
		// type.
		String MsgType = "0";
		// A recording is uploaded first; its processed URL is appended to the post text, so the
		// post fails before anything is published if the upload fails.
		if (bhaveRecFile) {
			BrinofenMediaUrlInfo hMediaInfo = null;
			try {
				// Without local registration, authentication is started and the send is reported
				// as failed.
				if (!ConfigHelper.getIsLocalRegiter()) {
					LoginActivity.InitBrinofenAuth(this);
					return false;
				} else {
					hMediaInfo = ConfigHelper.getWeiBoInst()
							.publishMediaOnBrinofenMediaServer(this,
									new File(recordPath_wb), recordDuration, MsgType);
				}
			} catch (WeiboException e1) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "sendFail--brinofen");
				e1.printStackTrace();
			}

			// Status "0" is the only reply taken as success; a null reply, from a caught
			// exception, gets the network message.
			if (hMediaInfo != null
					&& hMediaInfo.Status.equals("0")) {
				url = hMediaInfo.LocationStr;
				recordUrl = CommFunc.dealRecordUrl(url, MsgType);
			} else {
				sendErrTip = getResources().getString(R.string.netstate);
				return false;
			}

		}

		try {
			// Exactly one of the four calls runs, chosen by whether a picture and a location are
			// attached; pictures are sent from the full file at imagepath.
			if (isCheckPic == false && isGetPosition == false) {
				status = ConfigHelper.getWeiBoInst().updateStatus(
						blogEditText.getText().toString() + recordUrl);
			} else if (isCheckPic == false && isGetPosition == true) {
				status = ConfigHelper.getWeiBoInst().updateStatus(
						blogEditText.getText().toString() + recordUrl, latitude,
						longitude);
			} else if (isCheckPic == true && isGetPosition == false) {
				File file = new File(imagepath);
				status = ConfigHelper.getWeiBoInst().uploadStatus(
						blogEditText.getText().toString() + recordUrl, file);
			} else if (isCheckPic == true && isGetPosition == true) {
				File file = new File(imagepath);
				status = ConfigHelper.getWeiBoInst().uploadStatus(
						blogEditText.getText().toString() + recordUrl, file,
						latitude, longitude);
			}
		} catch (WeiboException e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "sendFail");
			e.printStackTrace();
			// A status code of -1 selects the network message; any other code selects the
			// duplicate-content message.
			if(e.getStatusCode() == -1){
				 sendErrTip = getResources().getString(R.string.netstate);
			}else{
				sendErrTip = getResources().getString(R.string.blog_same_content);
			}
		}
		// A publish counts only when a status came back with a non-zero id.
		if (status != null && status.getId() != 0) {
			if (bhaveRecFile) {

				BrinofenMediaUrlId brinofenResponse = null;
				try {
					if (!ConfigHelper.getIsLocalRegiter()) {

						LoginActivity.InitBrinofenAuth(this);
						return false;
					} else {
						// The media URL is then linked to the new status id and its JSON; the send
						// succeeds only if this reply's Status is also "0", even though the post
						// already exists.
						brinofenResponse = ConfigHelper
								.getWeiBoInst()
								.joinMediaIdTOBrinofenMediaServer(this, null, url,
										"" + status.getId(),
										status.getJson().toString());
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}

				if (brinofenResponse != null && brinofenResponse.Status.equals("0")) {
					bolgBeHave(recordUrl, status);
					return true;

				}
				return false;
			} else {
				bolgBeHave(null, status);

				return true;
			}

		}
		return false;
	}

	public void getDateIntent() {

		locationSPImageView.setVisibility(View.GONE);

		// The date extra is read only when the isHaveDate flag is set, so callers must supply
		// both.
		boolean isHave = getIntent().getBooleanExtra("isHaveDate", false);
		if (isHave) {
			statusDate = (SendStatusDate) getIntent().getExtras().get("date");
			if (statusDate != null) {
				setSendStuteDate(statusDate);
			}
		}
	}

	public void setSendStuteDate(SendStatusDate statusDate) {

		draftId = statusDate.getDbId();

		if (statusDate.getContent() != null) {
			blogEditText.setText(statusDate.getContent());
			// The cursor goes to the end of the restored text.
			blogEditText.setSelection(statusDate.getContent().length());

		}
		// Location is treated as present when either coordinate is non-zero, so a stored 0, 0
		// counts as no location.
		if (statusDate.getLatitude() != 0 || statusDate.getLongitude() != 0) {
			isGetPosition = true;
			locationSPImageView.setVisibility(View.VISIBLE);
			latitude = statusDate.getLatitude();
			longitude = statusDate.getLongitude();
		}

		if (statusDate.getPic() != null) {

			if ((imagepath = statusDate.getPic()) != null) {
				Bitmap bit = reducePic();
				// A picture file that no longer decodes leaves the screen without a picture and
				// shows the placeholder.
				if (bit == null) {
					isCheckPic = false;
					cameraImageView.setImageResource(R.drawable.newblog_picture);
				} else {
					isCheckPic = true;
					showImage(scaleImage(bit));
				}
			}

		}
		// Recording presence is judged by the wav path, but both paths and the length are
		// restored.
		if (statusDate.getRecPath_wav() != null) {
			haveRecord(true);
			recordPath_wb = statusDate.getRecPath_wb();
			recordPath_wav = statusDate.getRecPath_wav();
			recordDuration = statusDate.getVoiceLen();
		}

	}

	private Bitmap reducePic() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// First pass reads only the size, so the second pass can choose a sample size before any
		// pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, opts);
		opts.inJustDecodeBounds = false;
		float picheight = opts.outHeight;
		// Targets roughly 20 pixels of height. For a 2000 pixel tall picture 2000 / 20 gives 100;
		// the decoder rounds this down to a power of two, 64, for about 31 pixels. Values of 0 or
		// less become 1.
		opts.inSampleSize = (int) (picheight / 20);
		if (opts.inSampleSize <= 0)
			opts.inSampleSize = 1;
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath, opts);
		// 图片文件不存在或无法解码时返回null
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			System.out.println(w + "   " + h);
		}
		return bitmap;

	}

	/**
	 * Runs on the thread started by sendBlogCheck; seedStatus blocks there, and the outcome goes
	 * to myHandler as one message.
	 */
	public void run() {
	    
			boolean isSeed = seedStatus();
			if (isSeed) {
				Message message = new Message();
				message.what = SEEDDATE_SUCCEED;
				myHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = SEEDDATE_FALSE;
				myHandler.sendMessage(message);
			}
	
	}

	private void bolgBeHave(String url, Status status) {
		TUserBeHave behave = new TUserBeHave();
		behave.setStart_time(CommFunc.getFormatDate());
		// The event code depends only on whether a recording URL was passed: seedStatus passes
		// null for posts without a recording and recordUrl otherwise.
		if (url == null || url.equals("")) {
			behave.setEvent("1002");
		} else {
			behave.setEvent("1003");
		}
		behave.setWbid(String.valueOf(status.getId()));
		behave.setNet(CommFunc.getConnectionType(NewBlogActivity.this));
		ConfigHelper.getDataHelper(this).SaveTUserBeHave(NewBlogActivity.this,
				behave);
	}

	protected void onDestroy() {
		// SEARCH_NAME is static, so it is emptied here to keep a name from reaching the next
		// instance.
		SEARCH_NAME = "";// 退出时清空保存的昵称
		if(locationMgrNew!=null){
			// Only a LocationMgr that was actually created is told to turn the GPS off.
			locationMgrNew.onOffGPS();
		}	
		super.onDestroy();
	}
	
	/*
	 * 按返回键 是否退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same empty check as the left title button but without the comparison
		// against opened data, and the key is always consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){

			if(blogEditText.getText().toString().equals("") && 
				!isCheckPic&&!isGetPosition&&!bhaveRecFile){
				finish();
			}else{
				showAlertDialog(2);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onPause() {	
		super.onPause();
		
	}

	protected void onStop() {	
		
		super.onStop();
		
	}

}
