/*
 * Shows a user's profile header above a list of that user's posts: the signed-in user's own page,
 * or another user's page with a follow button. getValuesFromIntent sets userID, isAtMe and
 * userName, and the header, title, data loaders and click targets all branch on them. Network and
 * database work runs on short worker threads. Those threads hand results to the main thread
 * through myHandler messages, sharing isMakeFriend, frindTip and user as fields. initDate adds the
 * inflated header to weibo_ListView before it sets the adapter, and setListeners needs both the
 * header views and weibo_ListView to exist.
 */
package com.brinofen.mwuaah.datum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TFriendsUsers;
import com.brinofen.mwuaah.homepage.AtMeHomepageActivity;
import com.brinofen.mwuaah.homepage.BaseHomePageActivity;
import com.brinofen.mwuaah.homepage.DraftActivity;
import com.brinofen.mwuaah.homepage.SearchAtCircleActivity;
import com.brinofen.mwuaah.homepage.StatusCursorAdapter;
import com.brinofen.mwuaah.homepage.StatusListView;
import com.brinofen.mwuaah.homepage.UserStatusCursorAdapter;
import com.brinofen.mwuaah.homepage.VisualAngleHomepageActivity;
import com.brinofen.mwuaah.main.LoginActivity;
import com.brinofen.mwuaah.main.MainActivity;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.Date;
import java.util.List;

import zendetec.Paging;
import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

/*************************************************
概要:个人资料
*相关文件 :  datum_listhand 个人资料头
***************************************************/

public class DatumActivity extends BaseHomePageActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {
	/** 按钮布局 */
	private LinearLayout buttonTableLayout;
	/** 微博评论 */
	private TextView commentButton;
	/** 微博详细资料 */
	private TextView infoTextView;
	/** 微博草稿 */
	private TextView draughtButton;
	/**
	 * otherLayout holds the follower, following and "look" counters for another user's page, and
	 * initAboutMeHeadView hides it on the signed-in user's own page. collectLayout opens the
	 * favorites screen.
	 */
	private LinearLayout otherLayout, collectLayout;
	private LinearLayout otherFollowerLinearLayout;
	private LinearLayout otherFriendlinLayout;
	private LinearLayout otherLooklinLayout;
	private TextView otherFollowerTextView;
	private TextView otherFriendTextView, otherLookTextView;
	/**
	 * onStatuses and onBackTop use the screen position of setShowTextView as a vertical reference
	 * point.
	 */
	private TextView setShowTextView;// 动态切换标题
	/** 微博你@他的即时留言 */
	private TextView submitButton;
	private static final String LOGTAG = "DatumActivity";
	/**
	 * getValuesFromIntent sets this to true when the intent carries no user id, or carries the
	 * signed-in user's id. It chooses between the two header layouts, the two header fillers and
	 * the title buttons.
	 */
	private boolean isAtMe;
	// 关于我的id 或 别人的id
	private String userID;
	/**
	 * setDatemHeadData loads this from the local store. The follow and unfollow thread reads its
	 * screen name to build frindTip.
	 */
	private User user = null;
	// 别人的名字
	private String userName;
	private TextView screenNameTextView;
	private TableLayout mytabTableLayout;
	private TextView userIDTextView;
	
	// 微博自我简介
	private TextView synopsisTextView;
	
	// 头像
	private ImageView portrait;
	// 加为好友
	private Button friendButton;
	/** 头像 */
	private static final int MY_IMAGE = 2;
	private static final int LIST_ADAPTER = 3;
	/** 更新我的信息 */
	private static final int UPDATE_MYINFO = 4;
	/**
	 * For this message, arg1 set to 1 means the profile save in onSetSynopsis returned no user,
	 * and the handler shows a failure toast.
	 */
	private static final int CALL_DIALOG = 5;
	/** 大幅度滚动向上 */
	private static final int MOVE_TO_TOP = 6;
	/** 显示LOADING */
	private static final int LOADING_DIALOG = 7;
	/** 取得是否是好友 */
	private static final int ISMAKEFRIEND = 8;
	/** 加为好友成功 */
	private static final int MAKE_FRIEND = 9;
	/** 解除好友成功 */
	private static final int BREAK_FRIEND = 10;
	/** 是否已经加为好友 */
	private boolean isMakeFriend;
	/** 加为好友时失败的提示 */
	private static final int MAKEFRIEND_FAIL = 11;
	/** 是否有本地头像 */
	private boolean hasBitmap;
	/** go top */
	private ImageView ivGoTop;
	/** 好友提示信息 */
	private String frindTip;

	/**
	 * These counters appear only on the signed-in user's own page, and setOwnerInfo fills them
	 * from the stored login user.
	 */
	private TextView followersTextView, friendsTextView, collectTextView,
			weiboTextView;
	private LinearLayout followerLayout, friendLayout, weiboLayout;

	/**
	 * view is the inflated header. initDate inflates it only while it is null, and upDateOwnerInfo
	 * sets it back to null so the next initDate builds a fresh one.
	 */
	private View view;
	private LinearLayout topLayout;

	/** 用于输入自己描述信息 */
	private LinearLayout input;
	private EditText synopsisEditText;
	private Button saveSynopsis;

	/**
	 * findCursor opens this cursor over the user's stored statuses, and onDestroy closes it.
	 */
	private Cursor cursor;
	private List<Status> statusList;

	// 获得点击时 第一条微博的位置 当点击回到顶部时 用来判断值
	private int firstItem = -1;
	// 获得点击时 可见微博的条数 当点击回到顶部时 用来判断值
	private int visbleCou = 1;
	// 当点击回到顶部时 此地第一条微博时此活动可见最后一条微博的位置
	private int secondItem;

	/** 是否有下半部按钮信息 */
	private boolean haveLeftBottom;

	// 线程获得是否是好友
	Thread getIsMakeFriendThread = new Thread() {

		// Asks the server whether the signed-in user follows userID, then copies the answer into
		// the local friendship table so that later reads from whetherBeFriend agree with it. A
		// WeiboException ends the run with no message, so the button keeps the locally read state.
		public void run() {
			try {
				boolean friend = ConfigHelper.getWeiBoInst().existsFriendship(
						ConfigHelper.LoginUserID, userID);
				isMakeFriend = friend;
				if (isMakeFriend) {
					saveFriend();
				} else {
					breakFriend();
				}

				Message mesg = new Message();
				mesg.what = ISMAKEFRIEND;
				// The answer goes with the message: setDatemHeadData may meanwhile have put the
				// local answer, read before saveFriend, into isMakeFriend.
				mesg.arg1 = friend ? 1 : 0;
				myHandler.sendMessage(mesg);
			} catch (WeiboException e) {

				e.printStackTrace();

			}

		}
	};

	/**
	 * The cursor opened by findCursor is closed before the base class tears down.
	 */
	protected void onDestroy() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Stops any media the status adapter is playing while the activity is not in front.
	 */
	protected void onPause() {

		if (null != adapter) {
			adapter.stopMedia();
		}
		super.onPause();
	}

	/**
	 * Builds the page once statuses exist: list views, then the header (only if none is kept),
	 * then the follow check, then the header data. The header must be added before setAdapter,
	 * which older ListView versions require; otherwise the header cannot be shown.
	 */
	@Override
	public void initDate() {
		long begin = new Date().getTime();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "initDate");
		initListViews();
		if (view == null) {

			InitTopView();

		}
		initFriendButton();
		setHeadData();
		CommFunc.PrintLog(Log.WARN, LOGTAG, "initDate-timelong="
				+ (new Date().getTime() - begin));

		weibo_ListView.addHeaderView(view);

		// getNewAdapter also stores the adapter in the adapter field, which onPause uses to stop
		// media.
		statusAdapter = getNewAdapter(weibo_ListView);

		getFirstPageStatus();

		weibo_ListView.setAdapter(statusAdapter);
		setListeners();
		container.removeAllViews();
		container.addView(weibo_ListView);
		statusAdapter.notifyDataSetChanged();

		isUpdating_top = false;

	}

	/**
	 * 他人的资料：向服务器查询是否已是好友，并监听加为好友按钮。有微博(initDate)、无微博(noDateTwo)都要。
	 */
	private void initFriendButton() {
		if (!isAtMe) {
			// A Thread object can be started only once, so each call runs the check in a new Thread.
			new Thread(getIsMakeFriendThread).start();
		}
		// The listener is set on both kinds of page. On the signed-in user's own page,
		// initAboutMeHeadView hides the button.
		friendButton.setOnClickListener(this);
	}

	@Override
	public void noDate() {
		setHeadData();

		new FirstInitDataThread().start();
	}

	@Override
	public void onBounceEnd() {

	}

	@Override
	protected Cursor findCursor() {
		cursor = ConfigHelper.getDataHelper(this)
				.getUserStatusCursor(userID);
		return cursor;
	}

	/**
	 * 保存好友关系
	 */
	public void saveFriend() {

		// The row stores the signed-in id as both owner and uid and the viewed user as friendsuid.
		// This is the same triple that breakFriend and onOthersMakeFriend delete.
		TFriendsUsers friendsUsers = new TFriendsUsers();
		friendsUsers.setOwner(ConfigHelper.LoginUserID);
		friendsUsers.setUid(ConfigHelper.LoginUserID);
		friendsUsers.setFriendsuid(userID);
		ConfigHelper.getDataHelper(this).SaveFriendsUsers(friendsUsers);
	}

	/**
	 * 解除好友关系
	 */
	public void breakFriend() {
		// Removes the row that saveFriend writes: owner and uid set to the signed-in id,
		// friendsuid set to the viewed user.
		ConfigHelper.getDataHelper(this).deleteFriendship(
				ConfigHelper.LoginUserID, ConfigHelper.LoginUserID, userID);

	}

	@Override
	protected List getListFromWeb() {
		// Returns the first page of userID's timeline, sized by GET_WEIBO_FIRSTCOUNT. It returns
		// null when the request throws WeiboException.
		List list = null;
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "getListFromWeb---");
			Paging p = new Paging();
			p.setCount(ConfigHelper.GET_WEIBO_FIRSTCOUNT);
			list = ConfigHelper.getWeiBoInst().getUserTimeline(userID, p);

		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected List getListFromWeb(String sid) {
		// Fetches posts newer than sid, up to GET_WEIBO_COUNT. sid must be a decimal number,
		// because Long.parseLong throws NumberFormatException otherwise and only WeiboException is
		// caught here.
		List list = null;
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "getListFromWeb---sid" + sid);
			Paging paging = new Paging();
			paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
			paging.setSinceId(Long.parseLong(sid));
			list = ConfigHelper.getWeiBoInst().getUserTimeline(userID, paging);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void noDateTwo() {
		isUpdating_foot = false;
		if (foot_View != null) {
			foot_View.removeAllViews();
			foot_View.addView(to_loading_foot);
		}
		isNoDateTwo = true;
		initFriendButton();
	}

	UserStatusCursorAdapter adapter = null;

	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView listView) {
		// The adapter is kept in a field as well as returned, so onPause can reach it.
		adapter = new UserStatusCursorAdapter(this, statuses,
				listView);
		return adapter;
	}

	@Override
	protected List getOldListFromWeb(String sid) {
		// Fetches posts older than sid by setting maxId, up to GET_WEIBO_COUNT. As in the
		// newer-posts loader, sid must parse as a long.
		List list = null;
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "getOldListFromWeb---sid" + sid);
			Paging paging = new Paging();
			paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
			paging.setMaxId(Long.parseLong(sid));
			list = ConfigHelper.getWeiBoInst().getUserTimeline(userID, paging);

		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onSearch(String text) {

	}

	@Override
	protected String setSaveStatusType() {
		return ConfigHelper.tltype_user_status;
	}

	@Override
	protected String setSelection() {
		return null;
	}

	@Override
	protected void getValuesFromIntent() {
		Intent intent = getIntent();

		// / 显示 自己 or 别人 的资料(m)
		userID = intent.getStringExtra(getString(R.string.key_userid));
		if (null == userID || userID.equals("")) {
			isAtMe = true;
			userID = ConfigHelper.LoginUserID;
			// The name comes from the stored login user when there is one, otherwise from the
			// account in the auth info.
			User u = ConfigHelper.getLoginUser(this);
			if (u != null) {
				userName = ConfigHelper.getLoginUser(this).getName();
			} else {
				userName = ConfigHelper.getAuthInfo(this).getUserAccount();
			}

		} else {
			if (userID.equals(ConfigHelper.LoginUserID)) {
				isAtMe = true;
				haveLeftBottom = true;
				userID = ConfigHelper.LoginUserID;

				User u = ConfigHelper.getLoginUser(this);
				if (u != null) {
					userName = ConfigHelper.getLoginUser(this).getName();
				} else {
					userName = ConfigHelper.getAuthInfo(this).getUserAccount();

				}
			} else {

				isAtMe = false;
				userName = intent
						.getStringExtra(getString(R.string.key_username));
				if (null == userName || userName.equals("")) {
					// The local store is tried before the server, and a user fetched from the
					// server is saved locally before its name is used. If the server call fails,
					// userName stays null or empty.
					User u = ConfigHelper.getDataHelper(this).getUser(userID);
					if (null == u) {
						try {
							u = ConfigHelper.getWeiBoInst().showUser(userID);
							if (null != u) {
								ConfigHelper.getDataHelper(this).SaveUser(u);
								userName = u.getName();
							}
						} catch (WeiboException e) {
							e.printStackTrace();
						}
					} else {
						userName = u.getName();
					}

				}
			}

		}
	}

	/**
	 * Sets up the signed-in user's header: it hides the follow button and the other-user counters
	 * and shows the login name and nickname.
	 */
	private void initAboutMeHeadView() {
		friendButton.setVisibility(View.GONE);
		otherLayout.setVisibility(View.GONE);

		// "USERACCOUNT" is the same key that OnLogOut removes, and it
		// reads as an empty string once the user has logged out.
		SharedPreferences settings = getSharedPreferences("MoWaUser", Context.MODE_PRIVATE);
		userIDTextView.setText("登录名：" + settings.getString("USERACCOUNT", ""));
		screenNameTextView.setText("昵称：" + userName);
		// New WRAP_CONTENT params replace any params and rules the name view had from the inflated
		// layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		screenNameTextView.setLayoutParams(params); // 使TextView重新布局
	}

	private void setAboutMeHeadData() {
		setOwnerInfo();
	}

	/**
	 * Hides the parts used only on the signed-in user's own page: the description editor, the
	 * description text, the three-tab strip and the own-counter table. The user name becomes the
	 * title line.
	 */
	private void initDatemHeadView() {
		input.setVisibility(View.GONE);
		synopsisTextView.setVisibility(View.GONE);
		buttonTableLayout.setVisibility(View.GONE);
		mytabTableLayout.setVisibility(View.GONE);
		CommFunc.PrintLog(Log.WARN, LOGTAG, "username:" + userName);
		screenNameTextView.setText(userName);
	}

	/**
	 * The drawable follows isMakeFriend: btn_datum_notfriend while following, btn_datum_friending
	 * otherwise. MAKE_FRIEND and BREAK_FRIEND in myHandler set the same pair directly.
	 */
	private void setIsMakeFriend() {
		if (isMakeFriend) {
			friendButton.setBackgroundResource(R.drawable.btn_datum_notfriend);
		} else {
			friendButton.setBackgroundResource(R.drawable.btn_datum_friending);
		}
	}

	/**
	 * Fills another user's header from the stored user record. Any exception is caught at the end
	 * and stops the remaining setup.
	 */
	private void setDatemHeadData() {
		try {
			user = ConfigHelper.getDataHelper(this).getUser(userID);
			userIDTextView.setMaxEms(10);
			if (null == user) {
				finish();
			}
			userIDTextView.setText("介绍："
					+ user.getDescription());
			// This is a local answer only. The server answer from getIsMakeFriendThread later
			// arrives as ISMAKEFRIEND and overwrites it.
			isMakeFriend = ConfigHelper.getDataHelper(this).whetherBeFriend(
					ConfigHelper.getAuthInfo(this).getUserId(), userID);
			setIsMakeFriend();
			String sex;// //性別信息
			String he;// 他或她
			// Any gender value other than "m" gets the woman and she strings.
			if (user.getGender().equals("m")) {
				sex = getString(R.string.man);
				he = getString(R.string.he);
			} else {
				sex = getString(R.string.woman);
				he = getString(R.string.she);
			}
			Bitmap bitmap = CommFunc.getImageBitmap(this, user
					.getProfileImageURL().toString(), R.drawable.wb_user_default);
			portrait.setImageBitmap(bitmap);
			otherLookTextView.setText(he
					+ getString(R.string.look));
			infoTextView.setText(sex + "  " +

			user.getLocation());
			otherFollowerTextView.setText("" + user.getFollowersCount()); // 粉丝
			otherFriendTextView.setText("" + user.getFriendsCount()); // 关注
			SpannableString sp = new SpannableString(he
					+ getString(R.string.blog_send_status)
					+ user.getStatusesCount() + getString(
					R.string.blog_tiao));
			sp.setSpan(new ForegroundColorSpan(Color.BLUE), 6, sp.length() - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses the header filler by isAtMe, so getValuesFromIntent must have run before this.
	 */
	private void setHeadData() {
		CommFunc.PrintLog(Log.WARN, LOGTAG, "setHeadData---userID:" + userID);
		if (isAtMe) {
			setAboutMeHeadData();
		} else {
			setDatemHeadData();
		}
	}

	/**
	 * Inflates the header with no parent and looks up all its views. ivGoTop is looked up in the
	 * activity's own layout, not in the header. setListeners is called at the end, so
	 * weibo_ListView must already exist.
	 */
	private void InitTopView() {
		CommFunc.PrintLog(Log.WARN, LOGTAG, "InitTopView");
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mLayoutInflater.inflate(R.layout.datum_listhand, null);

		topLayout = (LinearLayout) view
				.findViewById(R.id.LinearLy_persioninfo);
		// 自我简介
		synopsisTextView = (TextView) view.findViewById(R.id.synopsisTextView);
		input = (LinearLayout) view.findViewById(R.id.datumInputLinearLayout);
		saveSynopsis = (Button) view.findViewById(R.id.saveSynopsisButton);
		mytabTableLayout = (TableLayout) view
				.findViewById(R.id.datumTableLayout);
		friendButton = (Button) view.findViewById(R.id.otherFriendCheckBox);
		otherLookTextView = (TextView) view.findViewById(R.id.othersLookTextView);
		buttonTableLayout = (LinearLayout) view.findViewById(R.id.buttonTable);
		otherLayout = (LinearLayout) view.findViewById(R.id.datumOthersLayout);
		otherFollowerLinearLayout = (LinearLayout) view
				.findViewById(R.id.othersFollowersLinearLayout);
		otherFriendlinLayout = (LinearLayout) view
				.findViewById(R.id.othersFriendLinearLayout);

		otherLooklinLayout = (LinearLayout) view
				.findViewById(R.id.othersLookLinearLayout);

		otherFollowerTextView = (TextView) view
				.findViewById(R.id.othersFollower_count_tv);
		otherFriendTextView = (TextView) view
				.findViewById(R.id.othersFriends_count_tv);

		followerLayout = (LinearLayout) view
				.findViewById(R.id.followersLinearLayout);
		friendLayout = (LinearLayout) view
				.findViewById(R.id.friendLinearLayout);
		weiboLayout = (LinearLayout) view
				.findViewById(R.id.statusesLinearLayout);
		collectLayout = (LinearLayout) view
				.findViewById(R.id.collectLinearLayout);
		// 头像
		portrait = (ImageView) view.findViewById(R.id.image_person_info_photo);

		screenNameTextView = (TextView) view.findViewById(R.id.ScreenName_tv);

		// 微博用户ID
		userIDTextView = (TextView) view.findViewById(R.id.UserID_tv);
		// 微博用户ID详细信息文本
		infoTextView = (TextView) view.findViewById(R.id.UserInfo_tv);

		synopsisEditText = (EditText) view.findViewById(R.id.synopsisEditText);
		submitButton = (TextView) view.findViewById(R.id.btn_submit);
		draughtButton = (TextView) view.findViewById(R.id.btn_draught);
		commentButton = (TextView) view.findViewById(R.id.btn_comment);
		// 粉丝数
		followersTextView = (TextView) view
				.findViewById(R.id.followers_count_tv);
		friendsTextView = (TextView) view.findViewById(R.id.friends_count_tv);
		// 发布微博数
		weiboTextView = (TextView) view.findViewById(R.id.statuses_count_tv);
		// 收藏个数
		collectTextView = (TextView) view.findViewById(R.id.collect_count_tv);

		setShowTextView = (TextView) view.findViewById(R.id.setCountShow_tv);

		ivGoTop = (ImageView) findViewById(R.id.datumTopImageView);
		setListeners();
	}

	/**
	 * Runs from both InitTopView and initDate. Setting a listener again replaces the earlier one,
	 * so the repeated call is harmless.
	 */
	private void setListeners() {
		ivGoTop.setOnClickListener(this);
		saveSynopsis.setOnClickListener(this);
		synopsisTextView.setOnClickListener(this);
		followerLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		// The three tab buttons use the touch listener so that one shared background can show
		// which tab is pressed.
		submitButton.setOnTouchListener(listener);
		draughtButton.setOnTouchListener(listener);
		commentButton.setOnTouchListener(listener);
		otherFollowerLinearLayout.setOnClickListener(this);
		otherFriendlinLayout.setOnClickListener(this);
		otherLooklinLayout.setOnClickListener(this);

		// 设置滚动事件监听
		weibo_ListView.setOnScrollListener(this);
		// ListView的每条微博的监听
		weibo_ListView.setOnItemClickListener(this);

		weibo_ListView.setOnListBounceListener(this);
		weibo_ListView.setFastScrollEnabled(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * On press, the strip gets the background variant for the touched tab. On release, the tab's
	 * screen opens and the plain background comes back. Returning true consumes every event, so
	 * these views receive no click callbacks.
	 */
	View.OnTouchListener listener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				switch (v.getId()) {
				case R.id.btn_submit:
					buttonTableLayout
							.setBackgroundResource(R.drawable.datum_button_bg1);
					break;
				case R.id.btn_draught:
					buttonTableLayout
							.setBackgroundResource(R.drawable.datum_button_bg2);
					break;
				case R.id.btn_comment:
					buttonTableLayout
							.setBackgroundResource(R.drawable.datum_button_bg3);
					break;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (v.getId()) {
				case R.id.btn_submit:
					onBtnSubmit();
					break;
				case R.id.btn_draught:
					onBtnDraft();
					break;
				case R.id.btn_comment:
					onBtnComment();
					break;
				}
				buttonTableLayout.setBackgroundResource(R.drawable.datum_button_bg);
			}
			return true;
		}
	};

	@Override
	protected void initOtherLast() {
		InitTopView();// 初始化设置顶部登录布局
		if (null == weibo_ListView.getAdapter()) {
			weibo_ListView.addHeaderView(view);
			weibo_ListView.setAdapter(getNewAdapter(weibo_ListView));
		}

		container.removeAllViews();
		container.addView(weibo_ListView);
		isUpdating_top = false;
		if (foot_View != null) {
			foot_View.removeAllViews();
			foot_View.addView(loading_foot);
		}
		if (isAtMe) {
			initAboutMeHeadView();
		} else {
			initDatemHeadView();
		}
	}

	public void onClick(View arg0) {

		// The input method manager is fetched on every click but used only when saving the
		// description, to hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (arg0.getId()) {
		case R.id.otherFriendCheckBox:
			CommFunc.DisplayToast(this, R.string.blog_transacting);// 进行中...
			onOthersMakeFriend();
			break;
		case R.id.synopsisTextView:
			onImputSynopsis();
			break;
		case R.id.saveSynopsisButton:
			onSetSynopsis();
			imm.hideSoftInputFromWindow(synopsisEditText.getWindowToken(), 0);
			break;

		case R.id.othersFollowersLinearLayout:
			onOthersFollower();// 他的关注
			break;
		case R.id.othersFriendLinearLayout:
			onOthersFriend();// 他的粉丝
			break;
		case R.id.othersLookLinearLayout:
			onOthersLook();// 他的档案资料
			break;
		case R.id.followersLinearLayout:
			onFollower();// 我的关注
			break;
		case R.id.friendLinearLayout:
			onFriend();// 我的粉丝
			break;
		case R.id.statusesLinearLayout:
			onStatuses();
			break;
		case R.id.collectLinearLayout:
			onCollect();// 我的收藏
			break;
		case R.id.datumTopImageView:
			onBackTop();// 回到微博顶端
			break;
		}
	}

	/**
	 * 弹出输入框
	 */
	private void onImputSynopsis() {
		synopsisTextView.setVisibility(View.GONE);
		input.setVisibility(View.VISIBLE);
		synopsisEditText.requestFocus();
		synopsisEditText.setFocusable(true);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}

	/**
	 * 他人的加为好友
	 */
	private void onOthersMakeFriend() {

		// The network call runs first and the local friendship row changes only after it succeeds.
		// On failure both isMakeFriend and the database stay as they were. The button takes no
		// touch until the answer's message makes it clickable again.
		friendButton.setClickable(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// bIsMakeFriend records which direction was attempted, so the catch block can
				// build the matching failure text.
				boolean bIsMakeFriend = false;

				try {

					if (!isMakeFriend) {
						bIsMakeFriend = true;

						ConfigHelper.getWeiBoInst().createFriendshipByUserid(
								userID);

						TFriendsUsers friendsUsers = new TFriendsUsers();
						friendsUsers.setOwner(ConfigHelper.LoginUserID);
						friendsUsers.setUid(ConfigHelper.LoginUserID);
						friendsUsers.setFriendsuid(userID);

						ConfigHelper.getDataHelper(DatumActivity.this)
								.SaveFriendsUsers(friendsUsers);

						isMakeFriend = true;
						// frindTip is written before the message is sent, and the handler reads it
						// when it shows the toast.
						frindTip = getString(R.string.datum_makeFriendships)
								+ user.getScreenName() + "了!";
						Message message = new Message();
						message.what = MAKE_FRIEND;
						myHandler.sendMessage(message);

					} else {
						bIsMakeFriend = false;
						CommFunc.PrintLog(Log.WARN, "test", userID);
						ConfigHelper.getWeiBoInst()
								.destroyFriendshipByUserid(userID);
						ConfigHelper.getDataHelper(DatumActivity.this)
								.deleteFriendship(ConfigHelper.LoginUserID,
										ConfigHelper.LoginUserID, userID);

						isMakeFriend = false;
						frindTip = getString(R.string.datum_destroyFriendships)
								+ user.getScreenName()
								+ getString(R.string.blog_friend);

						Message message = new Message();
						message.what = BREAK_FRIEND;
						myHandler.sendMessage(message);
					}

				} catch (WeiboException e) {

					if (bIsMakeFriend) {
						frindTip = getString(R.string.attention)
								+ user.getScreenName()
								+ getString(R.string.fail);
					} else {
						frindTip = getString(R.string.cancel_to)
								+ user.getScreenName()
								+ getString(R.string.blog_friend)
								+ getString(R.string.fail);
					}
					Message message = new Message();
					message.what = MAKEFRIEND_FAIL;
					myHandler.sendMessage(message);

					e.printStackTrace();
				}

			}
		});
		thread.start();

	}

	/**
	 * 设置保存TOAST提示信息
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MY_IMAGE:
				User u = ConfigHelper.getLoginUser(DatumActivity.this);
				if (null != u) {
					final String url = u.getProfileImageURL().toString();
					Bitmap bitmap = CommFunc.getImageBitmap(DatumActivity.this, url,
							R.drawable.wb_user_default);
					portrait.setImageBitmap(bitmap);
				}
				break;

			// Re-queries the status cursor, redraws the signed-in user's counters and refreshes
			// the list. Both upDateOwnerInfo and onSetSynopsis send this message.
			case UPDATE_MYINFO:
				// 完成主界面更新,拿到数据后通知adapter更新界面
				if (null != statuses) {
					statuses.requery();
				}
				setOwnerInfo();
				if (null != getAdapter()) {
					getAdapter().notifyDataSetChanged();
				}
				break;

			case CALL_DIALOG:
				if (msg.arg1 == 1) {
					CommFunc.DisplayToast(DatumActivity.this, getString(R.string.datum_save)
							+ getString(R.string.fail));
				}
				break;

			case MOVE_TO_TOP:
				// Places the row at secondItem this many pixels below the top of the list.
				// onBackTop sends a series of these messages with growing offsets.
				int location = msg.getData().getInt("Location");
				weibo_ListView.setSelectionFromTop(secondItem, location);
				break;
			case ISMAKEFRIEND:
				// The friendship answer comes from arg1, not from the field.
				isMakeFriend = msg.arg1 == 1;
				setIsMakeFriend();
				break;
			// The button becomes clickable again only in the three result cases below, each of
			// which follows an onOthersMakeFriend attempt.
			case MAKE_FRIEND:
				friendButton
						.setBackgroundResource(R.drawable.btn_datum_notfriend);
				friendButton.setClickable(true);
				CommFunc.DisplayToast(DatumActivity.this, frindTip);
				break;
			case BREAK_FRIEND:
				friendButton
						.setBackgroundResource(R.drawable.btn_datum_friending);
				friendButton.setClickable(true);
				CommFunc.DisplayToast(DatumActivity.this, frindTip);
				break;
			case MAKEFRIEND_FAIL:
				friendButton.setClickable(true);

				CommFunc.DisplayToast(DatumActivity.this, frindTip);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 查看他人的知情人
	 */
	private void onOthersLook() {
		CommFunc.DisplayToast(this, R.string.blog_transacting);// 进行中...
		// The user name passed along is taken from the header text, which initDatemHeadView set to
		// userName.
		Intent intent = new Intent(this, VisualAngleHomepageActivity.class);
		intent.putExtra(getResources().getString(R.string.key_userid), userID);
		intent.putExtra(getResources().getString(R.string.key_username),
				screenNameTextView.getText().toString());

		startActivity(intent);

	}

	/**
	 * 查看他人的粉丝
	 */
	private void onOthersFriend() {
		// Type 2 together with userID lists the viewed user's followers. onFriend sends the same
		// type without an id for the signed-in user.
		Intent intent = new Intent(this, SearchAtCircleActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("userID", userID);
		Log.e("userId", userID + "");
		startActivity(intent);

	}

	/**
	 * 查看他人的关注
	 */
	private void onOthersFollower() {
		Intent intent = new Intent(this, SearchAtCircleActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("userID", userID);
		startActivity(intent);

	}

	/**
	 * Scrolls the first status row, which sits at index getHeaderViewsCount, to a gap equal to the
	 * vertical distance between two header views. For example, friendsTextView at y=300 and
	 * setShowTextView at y=420 place the first status 120 px below the top of the list.
	 */
	private void onStatuses() {

		int[] xy1 = new int[2];
		int[] xy2 = new int[2];
		friendsTextView.getLocationOnScreen(xy1);
		setShowTextView.getLocationOnScreen(xy2);
		Log.e("DatumActivity", "x:" + xy1[0] + "y:" + xy1[1] + "xy2[1]:"
				+ xy2[1]);
		weibo_ListView.setSelectionFromTop(weibo_ListView.getHeaderViewsCount(),
				xy2[1] - xy1[1]);
	}

	/**
	 * 我的收藏
	 */
	private void onCollect() {
		// Opens the favorites list for the signed-in user.
		Intent intent = new Intent(this, FavoritesActivity.class);
		startActivity(intent);
	}

	/**
	 * 我的好友
	 */
	private void onFriend() {
		Intent intent = new Intent(this, SearchAtCircleActivity.class);
		intent.putExtra("type", 2);
		startActivity(intent);

	}

	/**
	 * 我的关注
	 */
	private void onFollower() {
		Intent intent = new Intent(this, SearchAtCircleActivity.class);
		intent.putExtra("type", 1);
		startActivity(intent);
	}

	/**
	 * 评论
	 */
	private void onBtnComment() {
		Intent intent = new Intent(this, CommentBoxActivity.class);
		startActivity(intent);
	}

	/**
	 * 草稿
	 */
	private void onBtnDraft() {
		Intent intent = new Intent(this, DraftActivity.class);
		startActivity(intent);

	}

	/**
	 * 即时留言
	 */
	private void onBtnSubmit() {
		Intent intent = new Intent(this, AtMeHomepageActivity.class);
		startActivity(intent);
	}

	/**
	 * ListView滚动时动态判断是否将回到顶部按钮显示
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstItem == -1 && visibleItemCount > 0) {// 判断起始位置是否获得值
			firstItem = firstVisibleItem;
			visbleCou = visibleItemCount;
		}
		if ((firstItem + visbleCou + 1) == firstVisibleItem) {// 显示回到顶部按钮后发送firstVisibleItem+1
			ivGoTop.setVisibility(View.VISIBLE);
			secondItem = firstVisibleItem;// 显示回到顶部按钮后回到距离头部像距
		}
		if ((secondItem - 1) >= firstVisibleItem) {
			ivGoTop.setVisibility(View.GONE);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onClickRightButton() {

		// On another user's page, the right button returns to MainActivity and clears the
		// activities above it. On the signed-in user's own page, it refreshes.
		if (!userID.equals(ConfigHelper.LoginUserID)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			update();

		}

	}

	public void update() {
		if (foot_View != null) {
			foot_View.removeAllViews();
			foot_View.addView(loading_foot);
		}
		// If the last load found no statuses, the whole page starts over through init(). Otherwise
		// only the profile and the newer posts are fetched.
		if (isNoDateTwo) {
			init();
		} else {
			CommFunc.DisplayToast(this, R.string.is_updating);
			upDateOwnerInfo();
		}

	}

	/**
	 * On a worker thread, this fetches the signed-in user and the friendship flag, stores the
	 * user, and pulls posts newer than the adapter's last id. It then clears view and sends
	 * UPDATE_MYINFO. A WeiboException at any step skips all later steps and sends no message.
	 */
	private void upDateOwnerInfo() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					User u = ConfigHelper.getWeiBoInst().showUser(
							ConfigHelper.getAuthInfo(DatumActivity.this)
									.getUserId());

					isMakeFriend = ConfigHelper.getWeiBoInst()
							.existsFriendship(ConfigHelper.LoginUserID, userID);

					ConfigHelper.getDataHelper(DatumActivity.this).UpdateUser(
							u);

					Paging paging = new Paging();
					paging.setCount(ConfigHelper.GET_WEIBO_COUNT);
					if (null != getAdapter()) {
						paging.setSinceId(Long.parseLong(getAdapter()
								.getLastID()));
					}
					statusList = ConfigHelper.getWeiBoInst().getUserTimeline(
							userID, paging);
					// The result is used without a null check, so getUserTimeline has to return a
					// list when it does not throw.
					if (statusList.size() > 0) {
						SaveDBData(statusList);
					}
					view = null;

					// 通知视图线程更新数据
					Message message = new Message();
					message.what = UPDATE_MYINFO;
					myHandler.sendMessage(message);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	public void onClickLeftButton() {
		finish();

	}

	/**
	 * 退出登录
	 */
	public void OnLogOut() {
		// Removes the stored account and id and clears the static login state, then opens
		// LoginActivity with isDatumJump set to "1" and closes this screen.
		SharedPreferences uiState = getSharedPreferences("MoWaUser",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.remove("USERACCOUNT");
		editor.remove("USERID");
		editor.commit();
		ConfigHelper.LoginUserID = null;
		ConfigHelper.IsLocalRegSuc = false;
		Intent intent = new Intent(this, LoginActivity.class);
		// 表示是从个人详细资料跳来的
		intent.putExtra("isDatumJump", "1");
		startActivity(intent);
		this.finish();
	}

	/**
	 * 提示退出登陆
	 */
	public void showTipsDialog() {

		// Only the confirm button logs out; the cancel button just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tips_logout);
		builder.setTitle(R.string.tip);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OnLogOut();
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

	private void onSetSynopsis() {
		// Sends the edited description to the server and stores the returned user. CALL_DIALOG
		// reports failure through arg1. After 1500 ms, UPDATE_MYINFO redraws the header, and
		// setOwnerInfo then hides the editor whether or not the save worked. The editor text is
		// read on the worker thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				User user = null;
				try {
					user = ConfigHelper.getWeiBoInst().updateProfile(null,
							null, null, null, synopsisEditText.getText().toString());
					ConfigHelper.getDataHelper(DatumActivity.this)
							.UpdateUser(user);
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}

				Message message = new Message();
				message.what = CALL_DIALOG;
				// arg1 1: the save failed (no user came back), and the handler says so
				message.arg1 = null == user ? 1 : 0;
				myHandler.sendMessage(message);
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				Message message1 = new Message();
				message1.what = UPDATE_MYINFO;
				myHandler.sendMessage(message1);

			}

		});

		t.start();
	}

	private void onBackTop() {
		// Jumps to secondItem at offset 0. The worker then sends 400 MOVE_TO_TOP messages, with
		// offsets 0, 5, up to 1995 and about 2 ms apart, so the rows appear to slide down from the
		// top.
		weibo_ListView.setSelectionFromTop(secondItem, 0);
		int xy1[] = new int[2];
		int xy2[] = new int[2];
		topLayout.getLocationOnScreen(xy1);
		setShowTextView.getLocationOnScreen(xy2);
		Thread thread = new Thread(new Runnable() {
			public void run() {

				for (int i = 0; i < 2000; i += 5) {
					Message message1 = new Message();
					Bundle date1 = new Bundle();
					date1.putInt("Location", i);
					message1.setData(date1);
					message1.what = MOVE_TO_TOP;
					myHandler.sendMessage(message1);
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		});
		thread.start();
	}

	/**
	 * 我的相关资料信息
	 */
	private void setOwnerInfo() {

		// Fills the signed-in user's header from the stored login user. When no stored user
		// exists, only the editor and description visibility change. An empty or missing
		// description shows the datum_descreption placeholder.
		input.setVisibility(View.GONE);
		synopsisTextView.setVisibility(View.VISIBLE);
		User loginuser = ConfigHelper.getLoginUser(this);
		if (null != loginuser) {

			Bitmap bitmap = CommFunc.getImageBitmap(this, loginuser
					.getProfileImageURL().toString(), R.drawable.wb_user_default);
			portrait.setImageBitmap(bitmap);

			// 地址
			infoTextView.setText("地址：" + loginuser.getLocation());
			// 粉丝
			followersTextView.setText(loginuser.getFollowersCount() + "");
			// 关注
			friendsTextView.setText(loginuser.getFriendsCount() + "");
			weiboTextView.setText(loginuser.getStatusesCount() + "");
			collectTextView.setText(loginuser.getFavouritesCount() + "");
			String description = loginuser.getDescription();
			if (null == description || description.equals("")) {
				description = getResources().getString(R.string.datum_descreption);
			}
			synopsisTextView.setText(description);
			SpannableString sp = new SpannableString("我发布的微博"
					+ loginuser.getStatusesCount() + "条");
			sp.setSpan(new ForegroundColorSpan(Color.BLUE), 6, sp.length() - 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

	}

	@Override
	protected void InitTitle() {
		// The signed-in user's page gets refresh on the right and shows the left exit button only
		// when haveLeftBottom is set. Another user's page gets exit and home buttons with a blank
		// title.
		if (isAtMe) {
			title.setTitle("关于我", false);
			if (haveLeftBottom) {
				title.setButtonBackground(R.drawable.title_exit,
						R.drawable.title_refurbish);
			} else {
				title.setButtonBackground(-1, R.drawable.title_refurbish);
			}
		} else {

			title.setTitle(" ", false);
			title
					.setButtonBackground(R.drawable.btn_title_exit,
							R.drawable.title_home);
		}

	}

	@Override
	protected String setEvent() {
		return "1221";
	}

	/**
	 * 有父Activity时返回键交给父Activity处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside a parent activity, the back key goes to the parent, which decides how to handle
		// it. Without a parent, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getParent() != null) {
				return getParent().onKeyDown(keyCode, event);
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);

		}
	}

}
