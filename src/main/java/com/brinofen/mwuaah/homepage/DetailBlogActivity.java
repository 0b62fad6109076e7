/*
 * Shows one status with its author, comment and forward counts and a paged comment list, and
 * offers follow, favorite, forward, quick forward, comment, MMS and delete actions. onCreate calls
 * init, which reads the status id from the intent, loads the status and author from the local data
 * helper, and queues INIT_VIEW so the list is first built from local data. GetDataThread then
 * checks the follow state, fetches the first comment page and the counts from the network, and
 * posts NOTIFY_VIEW to rebuild the list. Worker threads report to handlerOperDialog, whose message
 * codes drive the UI changes, and reaching the list end loads further pages through the shared
 * Paging object.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TMyStatus;
import com.brinofen.mwuaah.datum.DatumActivity;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import zendetec.Comment;
import zendetec.Count;
import zendetec.Paging;
import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

/**
 * 微博详细
 * 
 */
public class DetailBlogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TitleView.OnTitleActed, AbsListView.OnScrollListener, StatusListView.OnListHeaderListener {
	// 当前微博对象
	private Status status;
	// 微博对应的用户对象
	private User user;
	// 微博id
	private long curId;
	// 列表数据
	private CommonAdapter comAdapt;
	// 文字
	private TextView tvName;
	// 头像
	private ImageView ivHead;
	/**
	 * Title bar; its left button finishes the activity through onClickLeftButton.
	 */
	private TitleView titleView;
	/**
	 * Marker shown while the status is in the local favorites; set by isFavoriteStatue and by the
	 * COLLECTING and CANCEL_COLLECTING messages.
	 */
	private ImageView ivIsCollection;
	private LinearLayout layout_menu_table;
	// 关注
	private ImageView cbAttention;
	// 收藏
	private ImageView btnCollect;
	// 转发
	private ImageView btnForward;
	// 快速转发
	private ImageView btnQuickForward;
	// 评论
	private ImageView btnComment;
	// 使用彩信转发
	private ImageView btnMMS;
	/**
	 * Made visible only by blogOwnerChange; a click asks for confirmation before connect(8)
	 * deletes the status.
	 */
	private ImageView btnDel;
	/**
	 * Footer container inside the list that holds either loading_foot while a page is loading or
	 * to_loading_foot when idle.
	 */
	private LinearLayout foot_View;
	private View loading_foot;
	private View to_loading_foot;
	/**
	 * First visible position recorded once the list has scrolled one screen down; the go-top
	 * button jumps back to it before smooth scrolling up.
	 */
	private int secondItem ;
	private RelativeLayout container;
	/**
	 * Replaced by a new instance on every initListViews call, so its footer, adapter and listeners
	 * are attached again each time.
	 */
	private StatusListView lvComment;

	// 微博对应的评论列表
	private List<Comment> list;
	/**
	 * Latest extra page fetched by the onListViewEnd thread and consumed by REMOVE_FOOT_VIEW on
	 * the UI thread.
	 */
	private List<Comment> listAdd;

	/**
	 * First comment page collected by getData, or the cached comments when the fetch fails;
	 * NOTIFY_VIEW appends it to list.
	 */
	private List<Comment> comlist;
	// 翻页相关
	private Paging page;
	
	private ImageView ivGoTop;
	
	
	/**
	 * Tag passed to every CommFunc.PrintLog call in this class.
	 */
	private String LOGTAG = "DetailBlogActivity";
	// 微博评论总数
	long commentCount;
	// 微博转发总数
	long forwardCount;

	/**
	 * Whether the login user follows the author; set by setBtnAttention, flipped by connect(5) and
	 * connect(6), and read to choose the attention drawable and the action on the next click.
	 */
	private boolean isFriend;

	/**
	 * Set in initListViews when there are more than 20 comments and cleared by REMOVE_FOOT_VIEW
	 * once the list nears the total; onListViewEnd loads nothing while it is false.
	 */
	private boolean canAddData = false;
	/**
	 * True while a page fetch is in flight, so repeated end-of-list callbacks start only one
	 * fetch.
	 */
	private boolean haveAdd = false;
	
	/**
	 * Both stay -1 until the first onScroll call that reports visible rows.
	 */
	private int firstItem = -1;
	private int visbleCou = -1;
	
	
	@Override
	public void onCreate(Bundle bund) {
		super.onCreate(bund);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.detail_mini_blog);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void init() {
		ivGoTop = (ImageView)findViewById(R.id.iv_go_top);
		ivHead = (ImageView) findViewById(R.id.iv_detail_head);
		titleView = (TitleView) findViewById(R.id.title_detail);
		titleView.setTitle(" ", false);
		titleView.setButtonBackground(R.drawable.btn_title_exit, -1);

		cbAttention = (ImageView) findViewById(R.id.btn_attention);
		btnCollect = (ImageView) findViewById(R.id.btn_collection);
		btnForward = (ImageView) findViewById(R.id.btn_forward);
		btnQuickForward = (ImageView) findViewById(R.id.btn_quick_forward);
		btnComment = (ImageView) findViewById(R.id.btn_comment);
		btnMMS = (ImageView) findViewById(R.id.btn_mms);
		btnDel = (ImageView) findViewById(R.id.btn_delete);
		tvName = (TextView) findViewById(R.id.tv_detail_name_value);
		ivIsCollection = (ImageView) findViewById(R.id.isCollection);
		container = (RelativeLayout)findViewById(R.id.container);
		// cbAttention gets its listener only in INIT_VIEW or NOTIFY_VIEW, after the list and the
		// attention drawable are set up.
		ivGoTop.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnQuickForward.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		btnMMS.setOnClickListener(this);
		btnDel.setOnClickListener(this);

		ivHead.setOnClickListener(this);
		tvName.setOnClickListener(this);

		titleView.setOnTitleActed(this);

		// Starts empty, so the list built by INIT_VIEW shows only the status header until
		// NOTIFY_VIEW appends comments.
		list = new ArrayList<Comment>();

		// Page 1 is fetched first; each successful fetch moves the page number on, and
		// prepareCommentData and onListViewEnd share it.
		page = new Paging(1);
		Bundle bund = this.getIntent().getExtras();
		// The status id is read with getLong under the key_userid string, so the launching intent
		// must put a long there.
		curId = bund.getLong(getString(R.string.key_userid));
		// Needs curId, so it has to follow the read above.
		isFavoriteStatue();

		CommFunc.PrintLog(Log.WARN, LOGTAG, "StatusID:" + curId);
		CommFunc.PrintLog(Log.WARN, LOGTAG, "initUserData---begin");
		// Runs on the UI thread before INIT_VIEW is queued, so status and user are ready when the
		// adapter is built.
		initUserData();
		Message m = new Message();
		m.what = INIT_VIEW;
		// At this point commentCount is still 0, so the first build leaves canAddData false until
		// NOTIFY_VIEW rebuilds with the fetched counts.
		handlerOperDialog.sendMessage(m);
		GetDataThread gd = new GetDataThread();
		gd.start();
	}

	/**
	 * Reads the favorite flag from the local store; if that throws, isCon stays false and the
	 * marker is hidden.
	 */
	private void isFavoriteStatue() {
		boolean isCon = false;
		try {
			isCon = ConfigHelper.getDataHelper(this).isFavoritesActivity(
					String.valueOf(curId));
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		if (isCon) {
			ivIsCollection.setVisibility(View.VISIBLE);
		} else {
			ivIsCollection.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取原创微博的评论数和转发数
	 */
	public void getOrigStausComNUM() {
		// The counts query takes an id string, here a single id. Counts from the server are
		// written into the status and saved locally; otherwise the stored strings are used, with
		// null, empty or "-1" meaning 0, e.g. "" becomes "-1" and gives 0, while "12" gives 12.
		String ids = "";
		ids += status.getId();
		List<Count> countList = null;
		try {
			countList = ConfigHelper.getWeiBoInst().getCounts(ids);
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		if (countList != null && countList.size() > 0) {
			status.setCommentNum(countList.get(0).getComments() + "");
			status.setRTNum(countList.get(0).getRt() + "");
			forwardCount = countList.get(0).getRt();
			commentCount = countList.get(0).getComments();
			ConfigHelper.getDataHelper(this).UpdateStatus(status);
		} else {
			String c_num = status.getCommentNum();
			if (c_num == null || c_num.equals(""))
				c_num = "-1";
			if (Long.parseLong(c_num) == -1)
				commentCount = 0;
			else
				commentCount = Long.parseLong(status.getCommentNum());

			String rt_num = status.getRTNum();
			if (rt_num == null || rt_num.equals(""))
				rt_num = "-1";
			if (Long.parseLong(rt_num) == -1)
				forwardCount = 0;
			else
				forwardCount = Long.parseLong(status.getRTNum());
		}
	}

	/**
	 * 获取转发微博的评论数和转发数
	 */
	public void getReStatusCommNUM() {
		// An in-reply-to id of -1 means the status reposts nothing. Otherwise the reposted status
		// is loaded locally, its counts fetched, and the refreshed copy saved; commentCount and
		// forwardCount are not changed here.
		long reStatusid = status.getInReplyToStatusId();
		Status reBlog = null;
		String ids = null;
		if (reStatusid != -1) {
			try {
				reBlog = ConfigHelper.getDataHelper(this).getStatus(
						String.valueOf(reStatusid));
			} catch (WeiboException e1) {
				e1.printStackTrace();
			}

			if (reBlog != null)
				ids = "" + reBlog.getId();
			List<Count> countList = null;

			try {
				countList = ConfigHelper.getWeiBoInst().getCounts(ids);
			} catch (WeiboException e) {
				e.printStackTrace();
			}

			if (countList != null && countList.size() > 0) {
				reBlog.setCommentNum(countList.get(0).getComments() + "");
				reBlog.setRTNum(countList.get(0).getRt() + "");
				ConfigHelper.getDataHelper(this).UpdateStatus(reBlog);
			}
		}
	}

	/**
	 * 初始化用户信息,微博信息,评论信息
	 */
	public void initUserData() {
		try {
			int i = 0;
			// If the status is not stored locally the method returns before the author lookup and
			// the owner check.
			status = ConfigHelper.getDataHelper(this).getStatus(
					String.valueOf(curId));
			if (status == null)
				return;

			if (i == 0) {
				String iconUrl = null;

				user = ConfigHelper.getDataHelper(this).getUser(
						"" + status.getSuid());
				URL url = user.getProfileImageURL();
				if (url != null)
					iconUrl = user.getProfileImageURL().toString();

				// With no profile URL the default avatar drawable is decoded; otherwise
				// CommFunc.getImageBitmap is given the URL and the same drawable as its fallback.
				if (iconUrl == null) {
					Bitmap deflaut_Bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.wb_user_default);
					ivHead.setImageBitmap(deflaut_Bitmap);
				} else {
					Bitmap bitmap = CommFunc.getImageBitmap(this, iconUrl,
							R.drawable.wb_user_default);
					ivHead.setImageBitmap(bitmap);
				}
			}
			tvName.setText(user.getName());

		} catch (WeiboException e) {
			e.printStackTrace();
		}
		// 如果微博的作者是自己
		if ((status.getSuid() + "").equals(ConfigHelper.LoginUserID)) {
			// The author id is compared as a string with ConfigHelper.LoginUserID; on a match the
			// owner layout is applied.
			blogOwnerChange();
		}
	}

	/**
	 * Runs on GetDataThread. prepareCommentData is the only call here that lets a WeiboException
	 * out, so the catch branch means the first page failed and the counts calls were skipped.
	 */
	private void getData() {
		CommFunc.PrintLog(Log.WARN, LOGTAG, "getData-begin");
		comlist = new ArrayList<Comment>();
		try {
			prepareCommentData();
			getOrigStausComNUM();
			getReStatusCommNUM();
		} catch (WeiboException e) {
			e.printStackTrace();
			// Cached comments for this status stand in for the failed network page.
			comlist = ConfigHelper.getDataHelper(this).getListComment(curId+"");
			int i = 0;
	        for(Comment comment : comlist){
	        	i++;
	        }
			// Stored counts of null or "-1" become 0, and the normalized values are written back,
			// e.g. RT "-1" becomes forwardCount 0 and RTNum "0".
			String str = status.getCommentNum();
			if (str != null && !str.equals("-1"))
				commentCount = Long.valueOf(str);
			else
				commentCount = 0;

			str = status.getRTNum();
			if (str != null && !str.equals("-1"))
				forwardCount = Long.valueOf(str);
			else
				forwardCount = 0;
			status.setCommentNum(String.valueOf(commentCount));
			status.setRTNum(String.valueOf(forwardCount));
		}
	}

	/**
	 * 准备评论数据
	 * 
	 * @throws WeiboException
	 */
	public void prepareCommentData() throws WeiboException {
		// Fetches the current page of comments; a non-empty result moves the page on (page 1 with
		// 20 comments leaves page 2 for onListViewEnd), while an empty one leaves it.
		List<Comment> listCom = ConfigHelper.getWeiBoInst().getComments(
				String.valueOf(status.getId()), page);
		if (listCom.size() > 0) {
			page.setPage(page.getPage() + 1);
			for (int i = 0; i < listCom.size(); i++) {
				Comment comment = listCom.get(i);
				if (comment != null)
					comlist.add(comment);
				User user = comment.getUser();
				if (user != null)
					ConfigHelper.getDataHelper(this).SaveUser(comment.getUser());
				// Each comment and its author are saved to the local store, which the fallback in
				// getData reads back.
				ConfigHelper.getDataHelper(this).saveComment(comment);
			}
		}
	}

	/**
	 * Asks the server whether the login user follows the author; an exception is caught by
	 * GetDataThread and leaves isFriend false.
	 */
	private void setBtnAttention() throws WeiboException {
		isFriend = ConfigHelper.getWeiBoInst().existsFriendship(
				ConfigHelper.LoginUserID + "", user.getId() + "");
	}

	/**
	 * 如果微博的作者为当前用户,做相应的变化
	 */
	private void blogOwnerChange() {
		// The author cannot follow or quick-forward their own status, but can delete it.
		cbAttention.setVisibility(View.GONE);
		btnQuickForward.setVisibility(View.GONE);
		btnDel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent inte;
		switch (id) {
		case R.id.iv_detail_head:
		case R.id.tv_detail_name_value:
			inte = new Intent(this, DatumActivity.class);
			// Author id and name are passed as strings under the key_userid and key_username keys.
			inte.putExtra(getString(R.string.key_userid), "" + user.getId());
			inte.putExtra(getString(R.string.key_username), "" + user.getName());
			startActivity(inte);
			break;
		case R.id.btn_attention:
			CommFunc.DisplayToast(this, R.string.blog_transacting);
			// Stays unclickable until FRIENDSHIP, UNFRIENDSHIP or FRIENDSHIP_FAIL makes it
			// clickable again, so a second click can't start a second request.
			cbAttention.setClickable(false);
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (isFriend) {
						// 取消关注
						connect(6);
					} else {
						// 关注
						connect(5);
					}
				}
			});
			thread.start();
			break;
		case R.id.btn_collection:

			try {
				// The local favorite flag decides whether this click adds or removes the favorite.
				if (!ConfigHelper.getDataHelper(this).isFavoritesActivity(
						String.valueOf(curId))) {
					collection();
				} else {
					cancelCollection();
				}
			} catch (WeiboException e1) {
				e1.printStackTrace();
			}
			break;
		case R.id.btn_forward:
			inte = new Intent(DetailBlogActivity.this, ForwardActivity.class);
			CommFunc.PrintLog(Log.WARN, "------------",
					"status.getText()=" + status.getText());
			long reStatusid = status.getInReplyToStatusId();
			CommFunc.PrintLog(Log.WARN, LOGTAG, "restatusid:" + reStatusid);
			// A repost prefills trainContent so the forward keeps the chain, e.g. author "amy"
			// with text "hi" gives "  //@amy:hi".
			if (reStatusid != -1) {
				inte.putExtra("trainContent", "  //@" + user.getName() + ":"
						+ status.getText());
			}
			inte.putExtra("blog_id", curId);
			startActivity(inte);
			break;

		case R.id.btn_quick_forward:
			// connect(1) reposts with empty text; the result is reported after a 300 ms pause,
			// success meaning a non-null result.
			CommFunc.DisplayToast(this, getText(R.string.forwarding).toString());
			new Thread() {
				@Override
				public void run() {
					// 快速转发
					Object result = connect(1);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = handlerOperDialog.obtainMessage();
					msg.what = QUICK_FORWARK;
					msg.arg1 = R.string.forward;
					if (result != null) {
						msg.arg2 = R.string.succeed;
					} else
						msg.arg2 = R.string.fail;
					handlerOperDialog.sendMessage(msg);
				}
			}.start();

			break;
		case R.id.btn_comment:
			inte = new Intent(DetailBlogActivity.this, CommentActivity.class);
			inte.putExtra("kind", 0);
			inte.putExtra("status_id", curId);
			startActivity(inte);
			break;
		case R.id.iv_go_top:
			// Jumps to the recorded position, then the thread posts visbleCou SMOOTH_TO messages
			// 200 ms apart with falling targets; visbleCou 5 posts 4, 3, 2, 1, 0, and 0 is raised
			// to 1 so one message goes out.
			lvComment.setSelection(secondItem);
			ivGoTop.setVisibility(View.GONE);
			new Thread(){
				int count = visbleCou;
				@Override
				public void run(){
					if(count == 0)
						count = 1;
					while(count-->0){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message msg = handlerOperDialog.obtainMessage();
						msg.what = SMOOTH_TO;
						msg.arg1 = count;
						handlerOperDialog.sendMessage(msg);
					}
				}
			}.start();
			break;
		case R.id.btn_mms:
			inte = new Intent(this, SendMMSActivity.class);
			inte.putExtra("blog_id", curId);
			startActivity(inte);
			break;

		case R.id.btn_delete:
			// Deleting needs confirmation; the positive button calls connect(8) on the UI thread.
			new AlertDialog.Builder(this)
					.setTitle(R.string.blog_del)
					.setMessage(R.string.blog_del_notice)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 删除微博
									connect(8);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			break;
		}
	}

	/**
	 * connect(0) runs on a worker thread; COLLECTING then shows the marker and a toast joined from
	 * the arg1 and arg2 strings.
	 */
	private void collection() {
		CommFunc.DisplayToast(this, getText(R.string.collectioning).toString());
		new Thread() {
			@Override
			public void run() {
				// 收藏
				Object result = connect(0);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handlerOperDialog.obtainMessage();
				msg.what = COLLECTING;
				msg.arg1 = R.string.collection;
				if (result != null) {
					msg.arg2 = R.string.succeed;
				} else
					msg.arg2 = R.string.fail;
				handlerOperDialog.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Mirrors collection with connect(10); CANCEL_COLLECTING hides the marker.
	 */
	private void cancelCollection() {
		CommFunc.DisplayToast(this, getText(R.string.cancel_collection)
				.toString());
		new Thread() {
			@Override
			public void run() {
				// 取消收藏
				Object result = connect(10);
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handlerOperDialog.obtainMessage();
				msg.what = CANCEL_COLLECTING;
				msg.arg1 = R.string.uncollection;
				if (result != null) {
					msg.arg2 = R.string.succeed;
				} else
					msg.arg2 = R.string.fail;
				handlerOperDialog.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Builds a dialog reading the doing and and_so_on strings around msg, with a cancel button,
	 * and returns it without showing it.
	 */
	private ProgressDialog showProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getText(R.string.doing) + msg
				+ getText(R.string.and_so_on));
		progressDialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		return progressDialog;
	}

	@Override
	public void onItemClick(final AdapterView<?> viewParent, View view,
			final int position, long idRow) {
		// Position 0 and header positions do nothing; other rows open CommentActivity with kind 1
		// and the comment id, while the comment button sends kind 0 without one.
		if (position != 0) {
			int headerscount = lvComment.getHeaderViewsCount();
			CommFunc.PrintLog(Log.WARN, LOGTAG, "position:" + position
					+ "headerscount:" + headerscount);
			if (position < headerscount) {
				CommFunc.PrintLog(Log.WARN, LOGTAG, "position < headerscount");
			} else {
				viewParent.getId();
				Intent inte = new Intent();
				inte.setClass(DetailBlogActivity.this, CommentActivity.class);
				inte.putExtra("kind", 1);

				inte.putExtra("status_id", curId);

				inte.putExtra("comment_id",
						((Comment) comAdapt.getItem(position)).getId());
				startActivity(inte);
			}
		}
	}

	/**
	 * 微博操作处理任务
	 * 
	 * @param cmd
	 *            操作
	 * @return 操作结果
	 */
	private Object connect(int cmd) {
		// Returns the server result, or null on failure or for codes that only break; any
		// exception is swallowed, and for 5 and 6 FRIENDSHIP_FAIL is posted so the attention
		// button becomes clickable again.
		try {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "cmd:" + cmd + "----CUrID:" + curId);
			switch (cmd) {
			case 0: // 收藏
				final Status statusRet = ConfigHelper.getWeiBoInst()
						.createFavorite(curId);
				// The favorite is recorded locally as a favorites-timeline row only when the
				// server returns the status.
				if (statusRet != null) {
					TMyStatus t = new TMyStatus();
					t.setSid(String.valueOf(curId));
					t.setUid(ConfigHelper.LoginUserID);
					t.setTltype(ConfigHelper.tltype_favorites);
					ConfigHelper.getDataHelper(this).SaveMyStatus(t);
				}
				return statusRet;
			case 1: // 快速转发
				return ConfigHelper.getWeiBoInst().repost(
						curId + "", "");
			case 4:

				ConfigHelper.getWeiBoInst().existsFriendship(
						ConfigHelper.LoginUserID, user.getId() + "");
				break;
			case 5: // 关注
				// user is replaced by the object the server returns, which the FRIENDSHIP toast
				// reads for the screen name; isFriend is set before the message is posted.
				user = ConfigHelper.getWeiBoInst()
						.createFriendshipByUserid(user.getId() + "");
				isFriend = true;
				Message followMsg = handlerOperDialog.obtainMessage();
				followMsg.what = FRIENDSHIP;
				handlerOperDialog.sendMessage(followMsg);
				return user;
			case 6: // 取消关注

				// Same as follow, but clears isFriend and posts UNFRIENDSHIP.
				user = ConfigHelper.getWeiBoInst().destroyFriendshipByUserid(
						user.getId() + "");
				isFriend = false;
				Message unfollowMsg = handlerOperDialog.obtainMessage();
				unfollowMsg.what = UNFRIENDSHIP;
				handlerOperDialog.sendMessage(unfollowMsg);
				return user;
			case 7:
				return ConfigHelper.getWeiBoInst()
						.getCounts(String.valueOf(curId));

			// Runs from the delete dialog on the UI thread, so the toast can be shown directly.
			// The screen then closes, and the local copy of the status is removed once the server
			// has deleted it.
			case 8: // 删除微博
				Status status = ConfigHelper.getWeiBoInst().destroyStatus(
						curId);
				if (status != null) {
					Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "删除失败", Toast.LENGTH_LONG).show();
				}
				finish();
				if (status != null)
					ConfigHelper.getDataHelper(this).DelStatus(
							String.valueOf(curId));
				return status;
			case 9:

				new Thread() {
					public void run() {
						try {
							ConfigHelper.getWeiBoInst().getProvinceInfo();
						} catch (WeiboException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case 10: // 取消收藏
				final Status unfavorited = ConfigHelper.getWeiBoInst()
						.destroyFavorite(curId);
				// The local favorite row is removed only after the server confirms.
				if (unfavorited != null) {
					ConfigHelper.getDataHelper(this).DelMyStatusFavorites(
							String.valueOf(curId));
				}
				return unfavorited;
			}

		} catch (Exception e) {
			switch (cmd) {
			case 5:
			case 6:
				Message msg = handlerOperDialog.obtainMessage();
				msg.what = FRIENDSHIP_FAIL;
				handlerOperDialog.sendMessage(msg);
				break;
			}
		}
		return null;
	}

	private View footView;

	/**
	 * Message codes 0 to 9 for handlerOperDialog; each value is distinct, so one switch handles
	 * both sets.
	 */
	final private int COLLECTING = 4;
	final private int CANCEL_COLLECTING = 5;
	final private int QUICK_FORWARK = 6;
	final private int FRIENDSHIP = 7;
	final private int UNFRIENDSHIP = 8;
	final private int FRIENDSHIP_FAIL = 9;
	private static final int REMOVE_FOOT_VIEW = 0;
	private static final int SMOOTH_TO = 1;
	private static final int INIT_VIEW = 2;
	private static final int NOTIFY_VIEW = 3;
	/**
	 * Created as a field of the activity, so it runs on the UI thread; every view change requested
	 * by a worker thread goes through it.
	 */
	Handler handlerOperDialog = new Handler() {

		public void handleMessage(Message msg) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, "handlerOperDialog:msg.what="
					+ msg.what);
			switch (msg.what) {
			case REMOVE_FOOT_VIEW:
				// The idle footer comes back and haveAdd is cleared before the new page is merged.
				if (foot_View != null){
					foot_View.removeAllViews();
					foot_View.addView(to_loading_foot);
					haveAdd = false;
				}
					
				if (listAdd != null && listAdd.size() > 0) {
					// Both branches append at the end; when the list plus 20 reaches the total,
					// loading stops. E.g. 20 shown of 35: 40 >= 35, so canAddData is cleared; 20
					// of 100: loading goes on.
					if (comAdapt.list.size()+20 >= comAdapt.getCommentCount()) {
						int i = comAdapt.list.size();
						for (int j = 0; j < listAdd.size(); j++) {
							comAdapt.list.add(i, listAdd.get(j));
							i++;
						}
						canAddData = false;
					} else {
						comAdapt.list.addAll(listAdd);
					}
					comAdapt.setCommentCount(commentCount);
					comAdapt.setForwardCount(forwardCount);
					comAdapt.notifyDataSetChanged();
				}
				break;
			case SMOOTH_TO:
				// arg1 is the target position counted down by the go-top thread.
				lvComment.smoothScrollToPosition(msg.arg1);
				break;
			case INIT_VIEW:
				CommFunc.PrintLog(Log.WARN, LOGTAG, "INIT_VIEW");
				// First build, from local data, before the network answers.
				initListViews();
				cbAttention.setOnClickListener(DetailBlogActivity.this);
				break;
			case NOTIFY_VIEW:
				// The first page is always appended, and the list is built again with the counts
				// fetched with it, even when INIT_VIEW built it before the network answered.
				list.addAll(comlist);
				initListViews();
				// The footer is swapped to idle, because initListViews always starts it as
				// loading.
				foot_View.removeAllViews();
				foot_View.addView(to_loading_foot);
				cbAttention.setOnClickListener(DetailBlogActivity.this);
				break;
			case COLLECTING:
				// The marker is shown whatever arg2 says; the toast carries the outcome.
				ivIsCollection.setVisibility(View.VISIBLE);
				String strContent = getText(msg.arg1).toString()
						+ getText(msg.arg2).toString();
				CommFunc.DisplayToast(DetailBlogActivity.this, strContent);
				break;
			case CANCEL_COLLECTING:
				ivIsCollection.setVisibility(View.GONE);
				strContent = getText(msg.arg1).toString()
						+ getText(msg.arg2).toString();
				CommFunc.DisplayToast(DetailBlogActivity.this, strContent);
				break;
			case QUICK_FORWARK:
				strContent = getText(msg.arg1).toString()
						+ getText(msg.arg2).toString();
				CommFunc.DisplayToast(DetailBlogActivity.this, strContent);
				break;
			case FRIENDSHIP:
				strContent = getString(R.string.datum_makeFriendships);
				CommFunc.DisplayToast(DetailBlogActivity.this, strContent
						+ user.getScreenName() + "了" + "!");
				// After following, the notfriend drawable is shown, the same mapping as
				// initAttention with isFriend true.
				cbAttention.setBackgroundResource(R.drawable.btn_datum_notfriend);
				cbAttention.setClickable(true);
				break;
			case UNFRIENDSHIP:
				strContent = getString(R.string.datum_destroyFriendships);
				CommFunc.DisplayToast(DetailBlogActivity.this, strContent
						+ user.getScreenName() + "了" + "!");
				cbAttention.setBackgroundResource(R.drawable.btn_datum_friending);
				cbAttention.setClickable(true);
				break;
			case FRIENDSHIP_FAIL:
				// isFriend is unchanged on failure, so true means an unfollow failed and false
				// means a follow failed.
				if (isFriend) {
					CommFunc.PrintLog(Log.WARN, LOGTAG, "取消对 "
							+ user.getScreenName() + " 的关注失败");
				} else {
					CommFunc.PrintLog(Log.WARN, LOGTAG, "关注 " + user.getScreenName()
							+ " 失败");
				}
				cbAttention.setClickable(true);
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onClickLeftButton() {
		// The left title button closes the screen.
		finish();
	}

	@Override
	public void onClickRightButton() {
	}

	@Override
	public void onSearch(String s) {
	}

	/**
	 * 获取数据线程
	 * 
	 */
	private class GetDataThread extends Thread {

		@Override
		public void run() {
			try {
				// Runs before getData so isFriend is known when NOTIFY_VIEW calls initAttention;
				// an error leaves it false.
				setBtnAttention();
			} catch (Exception e) {
				e.printStackTrace();
			}
			getData();
			Message m = new Message();
			m.what = NOTIFY_VIEW;
			// Posted after getData whether the fetch worked or fell back to cached comments.
			handlerOperDialog.sendMessage(m);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first call with rows records the starting position and screen size. The button shows
		// when the list is exactly one screen down and hides when the last visible row is back at
		// or above secondItem; e.g. start 0 with 6 rows shows it at position 6 and hides it once
		// first plus count is 6 or less.
		if(firstItem == -1 && visibleItemCount>0){
			firstItem = firstVisibleItem;
			visbleCou = visibleItemCount;
		}
		if(firstItem+visbleCou == firstVisibleItem){
			ivGoTop.setVisibility(View.VISIBLE);
			secondItem = firstVisibleItem;
		}
		if(firstVisibleItem+visibleItemCount<=secondItem){
			ivGoTop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void initAttention() {
		// The notfriend drawable is shown while following, and friending when not.
		if (isFriend) {
			cbAttention.setBackgroundResource(R.drawable.btn_datum_notfriend);
		} else {
			cbAttention.setBackgroundResource(R.drawable.btn_datum_friending);
		}
	}

	private void initListViews() {
		// Builds a fresh list each call from the current status, list and counts and swaps it into
		// container; it runs for INIT_VIEW and again for NOTIFY_VIEW.
		initAttention();
		lvComment = new StatusListView(DetailBlogActivity.this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		foot_View = new LinearLayout(this);
		// The footer is added before setAdapter, which older Android versions require.
		lvComment.addFooterView(foot_View, null, false);
		loading_foot = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.homepage_weibolistview_foot, null, false);
		// Both footer views are sized to the full display width.
		loading_foot.setLayoutParams(new ViewGroup.LayoutParams(wm
				.getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		to_loading_foot = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.homepage_weibolistview_foot_message, null, false);
		to_loading_foot.setLayoutParams(new ViewGroup.LayoutParams(wm
				.getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
		foot_View.addView(loading_foot);
		lvComment.setSelector(R.color.no_color);
		lvComment.setDivider(getResources().getDrawable(R.drawable.wb_line));
		CommFunc.PrintLog(Log.WARN, LOGTAG, "list.size=" + (list == null ? 0:list.size()));
		comAdapt = new CommonAdapter(this,
				R.layout.detail_blog_list_item_comment, status, list,
				commentCount, forwardCount, lvComment);
		lvComment.setAdapter(comAdapt);
		comAdapt.notifyDataSetChanged();
		// More than 20 comments means more pages exist, so end-of-list loading is enabled.
		if(commentCount>20)
			canAddData = true;
		container.removeAllViews();
		container.addView(lvComment);
		lvComment.setOnItemClickListener(this);
		lvComment.setOnScrollListener(this);
		lvComment.setOnListBounceListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The adapter may not exist yet if onPause comes before INIT_VIEW has run.
		if (comAdapt != null)
			comAdapt.stopMedia();
	}

	@Override
	public void onBounceEnd() {
	}

	@Override
	public void onBounceLessThanThreshold() {
	}

	@Override
	public void onBounceMoreThanThreshold() {
	}

	@Override
	public void onListViewEnd() {
		// Loads nothing when there is no more data or a fetch is already running.
		if (!canAddData || haveAdd)
			return;
		if (foot_View != null){
			foot_View.removeAllViews();
			foot_View.addView(loading_foot);
			haveAdd = true;
		}
		// A WeiboException is only printed, so the loading footer stays and haveAdd stays true,
		// blocking later loads on this list.
		new Thread() {
			public void run() {
				try {
						listAdd = ConfigHelper.getWeiBoInst().getComments(
								String.valueOf(status.getId()), page);
						
							// The page moves on even when the fetched page is empty, unlike
							// prepareCommentData.
							page.setPage(page.getPage() + 1);
							CommFunc.PrintLog(Log.WARN, LOGTAG,
									"list add page" + page.getPage());
							Message msg = handlerOperDialog.obtainMessage();
							msg.what = REMOVE_FOOT_VIEW;
							handlerOperDialog.sendMessage(msg);
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
