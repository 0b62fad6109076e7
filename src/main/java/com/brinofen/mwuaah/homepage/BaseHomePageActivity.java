/*
 * Drives an abstract timeline screen that lists statuses from a local database cursor in a
 * StatusListView, with a pull-to-refresh header and a load-more footer; subclasses supply the web
 * fetches, the cursor selection, the saved status type, the title, the adapter and the event name.
 * Worker threads fetch lists from the web, store them through SaveDBData, then post a message code
 * to initDateHandle, whose handleMessage updates the cursor, the adapter's visible count and the
 * header and footer views. update_tag holds the id of the last status of the latest saved batch
 * and serves as the starting point for loading older pages. onResume registers a broadcast
 * receiver and starts a usage event, which onPause unregisters, times and saves.
 */
package com.brinofen.mwuaah.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TImageInfo;
import com.brinofen.mwuaah.beans.TMyStatus;
import com.brinofen.mwuaah.beans.TMyUsers;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.main.TitleView;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;
import com.brinofen.mwuaah.util.ImageDownThread;

import java.util.Iterator;
import java.util.List;

import zendetec.Status;
import zendetec.User;
import zendetec.WeiboException;

/**
 * Acts as its own title bar, item click and list bounce listener, so taps, pulls and reaching the
 * list end all arrive here and are mostly routed through initDateHandle.
 */
public abstract class BaseHomePageActivity extends Activity implements TitleView.OnTitleActed,OnItemClickListener,StatusListView.OnListHeaderListener{

	private final String LOGTAG = "BaseHomePageActivity";
	protected String title_Str;
	public Cursor statuses;
	protected StatusListView weibo_ListView=null;
	protected LayoutParams layoutParams;
	protected LayoutParams layoutParams_fill;
	protected View loading_foot;
	protected View to_loading_foot;
	protected LinearLayout head_View;
	protected LinearLayout foot_View;
	protected Message message;
	/**
	 * Rows a head refresh added, measured in addToHead as cursor growth across a requery and reset
	 * to 0 afterwards.
	 */
	public int add_weibo_count = 0;
	/**
	 * Rows saved by the last load-older fetch, written by GetOldDateThread, compared with 20 in
	 * addToFoot and then reset to 0.
	 */
	protected int add_old_weibo_count = 0;
	public int page_count = 1;
	public ProgressDialog dialog =null;
	protected boolean isUpdating_top = false;
	protected boolean isUpdating_foot = false;
	/**
	 * While true, the no-data panel tracks the finger; it is cleared once a pull fires, so one
	 * gesture starts at most one FirstInitDataThread.
	 */
	protected boolean isCanUpdating = true;
	/**
	 * Set when a first web fetch still finds nothing; update() then rebuilds the whole screen
	 * through init instead of fetching newer rows.
	 */
	protected boolean isNoDateTwo = false;
	/**
	 * Static, so the width from the most recent initData is shared by every instance.
	 */
	public static int windowWidth;
	protected TitleView title = null;
	protected LinearLayout container = null;
	protected LinearLayout nodate_LL = null;
	protected LinearLayout nodate_inner_LL = null;
	protected List newStatus = null;
	
	protected Animation animation;
	protected LinearLayout update_prompt_LL = null;
	protected TextView update_prompt_text = null;
	
	public Handler initDateHandle = null;
	/**
	 * Message codes that InitDateHandle switches on; the byte constants widen to int when compared
	 * with msg.what.
	 */
	public static final byte INITDATE = 100,ADD_TO_FOOT = 101,ADD_TO_HEAD =102,UPDATE = 103,NODATE = 104,NODATE_TWO= 108,ERR = 107,WEBERR = 106,NOTIFYDATA = 109,SUCCESS = 110,FAIL = 111;
	protected StatusAdapterInterface statusAdapter = null;
	/**
	 * System.nanoTime stamps taken in onResume and onPause to time how long the page was shown.
	 */
	protected long begintime;
	protected long endtime;
	protected TUserBeHave page_event;
	protected String strSelection = "";
	/**
	 * update_tag is the id of the last element of the latest batch SaveDBData stored;
	 * update_new_tag copies it after a head refresh of 20 or more rows.
	 */
	protected String update_tag,update_new_tag;
	protected UpdateBroadcastReceiver updateBroadcastReceiver = null;
	protected View loading,loading_child;
	protected LayoutInflater inflater = null;
	protected ImageDownThread DownImagethread = null;
	/**
	 * Touch positions for the no-data pull gesture: y is where the finger went down, goal_y the
	 * latest move position.
	 */
	protected float y = 0;
	protected float goal_y = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Without a logged-in user and outside show-any mode the process is ended before
		// super.onCreate; System.exit does not return, so setup below is skipped.
		if (ConfigHelper.LoginUserID == null && !ConfigHelper.bShowAny) {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"onCreate----1");
			finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onCreate(savedInstanceState);
		CommFunc.PrintLog(Log.WARN, LOGTAG,"onCreate--2");
		// Must run before setContentView, which init calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}
	/**
	 * Order matters: the layout must exist before InitView looks up views, initData sets the
	 * handler and layout params InitView and initListViews use, and InitDateThread starts last
	 * because it posts to initDateHandle. update() calls this again after noDateTwo.
	 */
	protected void init(){
		setContentView(R.layout.main_homepage);
		initData();
		InitView();
		initListViews();
		initOtherLast();
		new InitDateThread().start();
	}
	/**
	 * Hook for subclasses, run after the list is built and before the first load thread starts.
	 */
	protected void initOtherLast(){
		
	}
	/**
	 * The handler is created on the main thread during onCreate, so handleMessage runs there even
	 * when worker threads post to it.
	 */
	protected void setHandler(){
		setHandler(new InitDateHandle());
	}
	protected void setHandler(Handler handler){
		initDateHandle = handler;
	}
	/**
	 * Builds a fresh Message on every call and also stores it in message; worker threads call this
	 * too, so getMessage returns whichever call ran last.
	 */
	public Message setMessageWhat(int what){
		Message msg = new Message();
		msg.what = what;
		message = msg;
		return message;
	}
	/**
	 * getValuesFromIntent runs before setSelection so a subclass can build the cursor selection
	 * from intent values.
	 */
	protected final void initData(){
		getValuesFromIntent();
		strSelection = setSelection();
		setHandler();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
		layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// A fixed pixel width equal to the display width, used by the header loading view and both
		// footer views.
		layoutParams_fill = new LayoutParams(windowWidth,LayoutParams.WRAP_CONTENT);
	}
	protected void InitView(){
		title = (TitleView) findViewById(R.id.title_homepage);
		title.setOnTitleActed(this);
		container = (LinearLayout) findViewById(R.id.container);
		nodate_LL = (LinearLayout) findViewById(R.id.update_date);
		nodate_inner_LL = (LinearLayout) findViewById(R.id.update_date_inner);
		update_prompt_LL = (LinearLayout) findViewById(R.id.update_prompt);
		update_prompt_text = (TextView) findViewById(R.id.prompt_text);
		//设置顶部的加载控件
		LayoutInflater inflate_loading = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the loading_layout child of the inflated header is kept; showLoadNewMoodProgressbar
		// adds it to or removes it from head_View.
		loading = inflate_loading.inflate(R.layout.homepage_weibolistview_head, null, false); 
		loading_child = (LinearLayout) loading.findViewById(R.id.loading_layout);
		loading_child.setLayoutParams(layoutParams_fill);
		// The listener shows the prompt while the alpha animation runs and hides it at the end, so
		// the new-status count appears only for the animation's length.
		animation = AnimationUtils.loadAnimation(this, R.anim.my_alpha_action);
		animation.setAnimationListener(new AnimationListener(){
			public void onAnimationEnd(Animation animation) {
				update_prompt_LL.setVisibility(View.GONE);
			}
			public void onAnimationRepeat(Animation animation) {
				update_prompt_LL.setVisibility(View.VISIBLE);
			}
			public void onAnimationStart(Animation animation) {
				update_prompt_LL.setVisibility(View.VISIBLE);
			}
		});
		InitTitle();
	}
	/**
	 * 初始化TITLE
	 */
	protected abstract void InitTitle();
	/**
	 * 初始化ListView及相关组件
	 * 加载和下部组件的结构
	 * <br>
	 * 头部:<br>
	 * <div>container-->ll(loading)-->
	 * 				|-- RL(progressbar)
	 * 				|-- image
	 * 				|-- text  
	 * </div>
	 * <br>
	 * 下部:
	 * <div>container-->ll(在onListViewEnd触发开始展示)
	 * 				|--RL(progressbar)
	 * 				|--text
	 * </div>
	 */
	protected void initListViews(){
		// Header and footer views are added here, before initDate calls setAdapter, as older
		// ListView versions require.
		weibo_ListView = new StatusListView(this);
		weibo_ListView.setSelector(R.color.no_color);
		weibo_ListView.setDivider(getResources().getDrawable(R.drawable.wb_line));
		weibo_ListView.setHeaderDividersEnabled(true);
		weibo_ListView.setFooterDividersEnabled(true);
		weibo_ListView.setLayoutParams(layoutParams);
		weibo_ListView.setFastScrollEnabled(true);
		head_View = new LinearLayout(this);
		foot_View = new LinearLayout(this);
		// Passing false for isSelectable keeps the empty header and footer from being selectable;
		// onItemClick still checks the position against the header count.
		weibo_ListView.addHeaderView(head_View,null,false);
		weibo_ListView.addFooterView(foot_View,null,false);
		LayoutInflater inflate_loading_foot = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loading_foot = inflate_loading_foot.inflate(R.layout.homepage_weibolistview_foot, null, false); 
		loading_foot.setLayoutParams(layoutParams_fill);
		LayoutInflater inflate_Tolading_foot = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		to_loading_foot = inflate_Tolading_foot.inflate(R.layout.homepage_weibolistview_foot_message, null, false); 
		to_loading_foot.setLayoutParams(layoutParams_fill);
		// The footer starts with the prompt view; onListViewEnd swaps in loading_foot and
		// addToFoot swaps the prompt back.
		foot_View.addView(to_loading_foot);
		showLoadNewMoodProgressbar(false);
	}
	
	/**
	 * 显示进度条，
	 * @param isShow
	 */
	protected void showLoadNewMoodProgressbar(boolean isShow) {
		// Removing before adding keeps repeated show calls from adding loading_child twice, since
		// a view that already has a parent cannot be added again; it is inflated here only when
		// InitView did not set it.
		if (inflater == null) {
			inflater = LayoutInflater.from(getBaseContext());
		}	
		if (isShow) {
			if (loading_child == null) {
				loading_child = inflater.inflate(R.layout.layout_progressbar_load_new_mood, null);
			}
			if (head_View != null) {
				head_View.removeView(loading_child);
				head_View.addView(loading_child);
			}	
		} else {
			if (head_View != null) {
				head_View.removeView(loading_child);
			}	
		}
	}
	/**
	 * 获取网络数据，并存入数据库
	 */
	protected int getStatus() {
		// Returns how many MYSTATUS rows SaveDBData counted; offline it posts WEBERR and returns
		// 0, and a null web list also gives 0 but posts nothing.
		int savenum = 0;
		if (CommFunc.isNetConnect(this)) {
			List list = getListFromWeb();
			if (list != null) {
				CommFunc.PrintLog(Log.WARN, LOGTAG,"getstatus:"+list.size());
				savenum = SaveDBData(list);
			} 
		} else {
			initDateHandle.sendMessage(setMessageWhat(WEBERR));
			return 0;
		}
		return savenum;
	}
	/**
	 * Same as getStatus(), but asks the subclass for statuses newer than sid.
	 */
	protected int getStatus(String sid) {
		int savenum = 0;
		if (CommFunc.isNetConnect(this)) {
			List list = getListFromWeb(sid);
			if (list != null) {
				savenum = SaveDBData(list);
			}			
		} else {
			initDateHandle.sendMessage(setMessageWhat(WEBERR));
			return 0;
		}
		return savenum;
	}
	/**
	 * 获取具体的数据列表,具体的数据对象由子类实现<br><b>必须实现此方法</b>
	 */
	protected abstract List getListFromWeb();
	protected abstract List getListFromWeb(String sid);
	/**
	 * 获取更老的数据列表
	 */
	protected abstract List getOldListFromWeb(String oldId);
	
	protected int getOldStatus(String old_id) {
		int savenum = 0;
		if (CommFunc.isNetConnect(this)) {
			List list = null;
			// A non-empty update_tag, the last id of whatever batch was saved most recently, takes
			// precedence over old_id as the starting point.
			if (update_tag != null && !update_tag.equals("")) {
				list = getOldListFromWeb(update_tag);
			} else {
				list = getOldListFromWeb(old_id);
			}
			 
			if (list != null) {
				savenum = SaveDBData(list);
			} 
		} else {
			initDateHandle.sendMessage(setMessageWhat(WEBERR));
			return 0;
		}
		return savenum;
	}
	protected int getFirstPageStatus() {
		// Shows only the first page: the adapter's visible count is set to the configured page
		// size.
		statusAdapter.setCount(ConfigHelper.GET_WEIBO_COUNT);
		return statusAdapter.getCount();
	}
	/**
	 * Widens the visible window by one page and returns the growth as the adapter reports it; for
	 * example a count of 20 and a page of 20 gives setCount(40), and if the adapter then reports
	 * 40 the result is 20. A null adapter gives 0.
	 */
	protected int getNextPageStatus() {
		int nextcount = 0;
		if(statusAdapter != null){
			int totalcount = statusAdapter.getCount();
			statusAdapter.setCount(ConfigHelper.GET_WEIBO_COUNT+totalcount);
			CommFunc.PrintLog(Log.VERBOSE, LOGTAG, "getNextPageStatus()="+(statusAdapter.getCount()-totalcount));
			nextcount =  statusAdapter.getCount()-totalcount;
		} else {
			nextcount = 0;
			CommFunc.PrintLog(Log.VERBOSE, LOGTAG, "getNextPageStatus()="+nextcount);
		}
		return nextcount;
	}
	/**
	 * For each status it stores the status, its user, a user link when not in show-any mode, and a
	 * MYSTATUS row tagged with the subclass type; only MYSTATUS saves not returning -1 are
	 * counted, so retweeted statuses are stored but never added to the result.
	 */
	public int SaveDBData(List listdata) {
		int save_num = 0;

		if (listdata != null) {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"SaveDBData:"+listdata.size());
			int lenth = listdata.size();
			for (int i = 0; i < lenth; i++) {//展开增量
				Status s = (Status) listdata.get(i);
				// Takes the last element's id, so for ids listed as 30, 20, 10 update_tag becomes
				// "10".
				if (i == lenth - 1) {//获得最小ID
					update_tag = "" + s.getId();
				}
				
				ConfigHelper.getDataHelper(this).SaveStatus(s);
				ConfigHelper.getDataHelper(this).SaveUser(s.getUser());
				if (!ConfigHelper.bShowAny) {
					TMyUsers myusers = new TMyUsers();
					// With no login id the link row uses uid "-1", the same value show-any mode
					// uses for MYSTATUS.
					if (ConfigHelper.LoginUserID != null) 
					{
						myusers.setUid(ConfigHelper.LoginUserID);
					} else 
					{
						myusers.setUid("-1");
					}
					
					User tempUser = s.getUser();
					if (tempUser != null) {
						myusers.setUuid(""+tempUser.getId());
						myusers.setPriority("");
						ConfigHelper.getDataHelper(this)
								.SaveMyUsers(myusers);
					}
				}
				//存入MYSTATUS
				TMyStatus mystatus = new TMyStatus();
				mystatus.setSid(""+s.getId());
				if (!ConfigHelper.bShowAny) {
					mystatus.setUid(""+ConfigHelper.LoginUserID);
				} else {
					mystatus.setUid("-1");
				}
				mystatus.setTltype(setSaveStatusType());
				if (ConfigHelper.getDataHelper(this).SaveMyStatus(mystatus) != -1) {
					save_num++;
				}

				Status retweeted_status = s.getRetweeted_status();
				
				// The retweeted status gets its own MYSTATUS row of type tltype_retweeted, keyed
				// by its author's id rather than the login user, and only when that author is
				// present.
				if (retweeted_status != null) {
					ConfigHelper.getDataHelper(this).SaveStatus(retweeted_status);
					User user = retweeted_status.getUser();
					if (user != null) {
						ConfigHelper.getDataHelper(this).SaveUser(user);
						mystatus = new TMyStatus();
						mystatus.setSid(""+retweeted_status.getId());
						mystatus.setUid(""+user.getId());
						mystatus.setTltype(ConfigHelper.tltype_retweeted);
						ConfigHelper.getDataHelper(this).SaveMyStatus(mystatus);
					}
				}
				
			}   //增量展开结束
			//这里开线程下载所有没有下载的图片
			DownAllImage();
			CommFunc.PrintLog(Log.WARN, LOGTAG,"savedbnum:"+save_num);
		}
		return save_num;
	}
	
	/**
	 * Runs only while a network is available; profile URLs are gathered first, then status picture
	 * URLs are appended to the same list before it goes to ImageDownThread with initDateHandle.
	 */
	public void DownAllImage() {
		if (CommFunc.isNetConnect(this)) {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"downProfileImage--threadstop");
			DownImagethread = null;
			List<String> pathlist = ConfigHelper.getDataHelper(this).getDownProfileURLFromUser();
			SaveImageInfo(pathlist);
			
			List<String> pathlistPic = ConfigHelper.getDataHelper(this).getDownPicURLFromStatus();
			Iterator<String> iterator = pathlistPic.iterator();
			while(iterator.hasNext()) {
				String item = iterator.next();
				pathlist.add(item);
			}
			SaveImageInfo(pathlist);
			new ImageDownThread(
	                this, pathlist, initDateHandle, -1);
		}
	}
	
	public void DisposeDownProfileImage() {
		List<String> pathlist = ConfigHelper.getDataHelper(this).getDownProfileURLFromUser();
		SaveImageInfo(pathlist);
		DownImagethread = new ImageDownThread(
	            this, pathlist, initDateHandle, -1);
	}
	
	public void DisposeDownImage() {
		// A new download thread is created only when none exists or the previous one's bWorkFlag
		// is false; otherwise the request is just logged.
		if ((DownImagethread != null && !DownImagethread.bWorkFlag) || DownImagethread == null) {
			List<String> pathlistPic = ConfigHelper.getDataHelper(this).getDownPicURLFromStatus();
			SaveImageInfo(pathlistPic);
			DownImagethread = new ImageDownThread(
		            this, pathlistPic, initDateHandle, -1);
		} else {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"DisposeDownImage--thread is running");
		}
		
	}
	
	/**
	 * Registers one TImageInfo per URL through the data helper; an empty list saves nothing.
	 */
	public void SaveImageInfo(List<String> list) {
		for(int i = 0; i < list.size(); i++) {
			TImageInfo tImageInfo = new TImageInfo();
			tImageInfo.setUrl(list.get(i));
			ConfigHelper.getDataHelper(this).SaveImage(tImageInfo);
		}
	}
	/**
	 * 获取查询Cursor时使用的条件
	 */
	protected abstract String setSelection();
	/**
	 * Returns null when the data helper throws WeiboException, which is why callers test statuses
	 * for null.
	 */
	protected Cursor findCursor() {
		Cursor cur = null;
		try {
			cur = ConfigHelper.getDataHelper(this).getCursorFromVTimeLine(strSelection);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
		return cur;
	}
	protected void findDate() {
		statuses = findCursor();
		CommFunc.PrintLog(Log.WARN, LOGTAG,"findcursor--:"+statuses);
	}
	/**
	 * 获取具体的MYSTATUS中的数据类型<br><b>必须实现此方法</b>
	 */
	protected abstract String setSaveStatusType();

	/**
	 * 获取FROM数据<br>
	 * 子类继承后，在此方法中从Intent中获取FromActivity传递过来的参数.<br>
	 * <b>必须实现此方法</b>
	 */
	protected abstract void getValuesFromIntent();
	@Override
	public void onResume() {
		super.onResume();
		// A missing Weibo instance on resume ends the process the same way onCreate does.
		if (ConfigHelper.getWeiBoInst() == null) {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"OnResume--destroy");
			finish();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// A new receiver is registered on every resume and unregistered in onPause, so the two
		// calls stay paired.
		updateBroadcastReceiver = new UpdateBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("com.brinofen.mova.broadcast.update");
		this.registerReceiver(updateBroadcastReceiver, intentFilter);
		page_event = new TUserBeHave();
		page_event.setEvent(setEvent());//设置event值 
		if (CommFunc.isNetConnect(this)) {
			page_event.setNet(CommFunc.getConnectionType(this));
		}
		begintime = System.nanoTime();
		page_event.setStart_time(CommFunc.getFormatDate());
		// Requery and notify pick up rows written while the page was paused.
		if (statuses != null) {
			statuses.requery();
		}	
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}
	/**
	 * 设置在task中的event属性<br><b>必须实现此方法</b>
	 */
	protected abstract String setEvent();
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommFunc.PrintLog(Log.WARN, LOGTAG,"OnDestroy---");
		weibo_ListView = null;
		head_View = null;
		foot_View = null;
		if (statusAdapter != null) {
			if (statusAdapter.getCursor() != null) {
				statusAdapter.getCursor().close();
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(updateBroadcastReceiver);
		endtime = System.nanoTime();
		// Integer division of nanoseconds by 1e9 keeps whole seconds, so 2.5e9 ns is saved as "2".
		page_event.setLong_time((String.valueOf((endtime-begintime)/1000000000)));
		// Fills the network type at pause when it was left empty at resume, for example when the
		// device was offline then.
		if (page_event.getNet() == null || page_event.getNet().equals("")) {
			page_event.setNet(CommFunc.getConnectionType(this));
		}
		ConfigHelper.getDataHelper(this).SaveTUserBeHave(this,page_event);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count header rows, so with the single empty header position 0 is that header
		// and is ignored.
		int headerscount = weibo_ListView.getHeaderViewsCount();
		CommFunc.PrintLog(Log.WARN, LOGTAG,"arg2:"+position+"headerscount:"+headerscount);
		if (position < headerscount) {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"arg2<header");
		} else {
			// The adapter's row id is used both to look up the user name and as the user id extra
			// for the detail screen.
			String name = ConfigHelper.getDataHelper(this).getUserNameFromeVTimeLine(String.valueOf(id));
			Intent i = new Intent(BaseHomePageActivity.this,DetailBlogActivity.class);
			i.putExtra(getString(R.string.key_userid), id);
			i.putExtra(getString(R.string.key_username),name);
			startActivity(i);
		}
	}
	/**
	 * 获取相应的子类Adapter<br><b>必须实现此方法</b>
	 */
	protected abstract StatusAdapterInterface getNewAdapter(StatusListView av);
	protected StatusAdapterInterface getAdapter() {
		return statusAdapter; 
	}
	public Message getMessage() {
		return message;
	}
	/**
	 * Runs on the main thread once a load found rows: builds the adapter, shows the first page,
	 * attaches the list only when the cursor has rows, and clears the loading flags.
	 */
	public void initDate() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		statusAdapter = getNewAdapter(weibo_ListView);
		if (statusAdapter != null) {
			getFirstPageStatus();
			if (weibo_ListView != null) {
				weibo_ListView.setAdapter(statusAdapter);
				setOnListener();
				container.removeAllViews();
				if (statuses != null && statuses.getCount() != 0) {
					container.addView(weibo_ListView);
				}
			}
			isUpdating_top = false;
			isUpdating_foot = false;
			isNoDateTwo = false;
		}
	}
	/**
	 * 设置列表的点击和回弹listener
	 */
	protected void setOnListener() {
		weibo_ListView.setOnItemClickListener(this);
		weibo_ListView.setOnListBounceListener(this);
	}
	/**
	 * Reads add_weibo_count, so it must be called before addToHead resets the count to 0.
	 */
	public String getUpdatePromptText() {
		return "获取到"+add_weibo_count+"条新微博";
	}
	protected void showNew() {
		addNew();
	}
	/**
	 * Grows the visible count by the rows just added, so the previously shown items stay visible;
	 * a count of 20 with 5 new rows becomes 25.
	 */
	protected void addNew() {
		update_prompt_text.setText(getUpdatePromptText());
		update_prompt_LL.startAnimation(animation);
		statusAdapter.setCount(getAdapter().getCount()+add_weibo_count);statusAdapter.notifyDataSetChanged();
	}
	public void addToHead() {
		showLoadNewMoodProgressbar(false);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// New rows are measured as cursor growth across the requery: 40 rows before and 52 after
		// gives 12, which goes through addNew, while 20 or more goes through showNew, which
		// subclasses can override.
		if (getAdapter() != null && getAdapter().getCursor() != null) {
			int begin = getAdapter().getCursor().getCount();
			getAdapter().getCursor().requery();
			add_weibo_count = getAdapter().getCursor().getCount()-begin;
			if (add_weibo_count >= 20) {
				showNew();
			} else if(add_weibo_count > 0) {
				addNew();
			}
			isUpdating_top = false;
			add_weibo_count = 0;
		} 
	}
	/**
	 * The requery picks up rows GetOldDateThread saved, then one more page is made visible.
	 */
	protected void addOld() {
		Cursor cursor = getAdapter().getCursor();
		CommFunc.PrintLog(Log.WARN, LOGTAG,"addToFoot---requery--befory"+cursor.getCount());
		cursor.requery();
		CommFunc.PrintLog(Log.WARN, LOGTAG,"addToFoot---requery--after"+cursor.getCount());
		getNextPageStatus();
		statusAdapter.notifyDataSetChanged();
	}
	protected void showOld() {
		addOld();
	}
	/**
	 * 分页
	 */
	public void addToFoot() {
		// A full page of 20 older rows with a known update_tag goes through showOld, which
		// subclasses can override; either way the footer returns to its prompt and isUpdating_foot
		// is cleared so the next end of list can load again.
		if (update_tag != null && !update_tag.equals("") && add_old_weibo_count >= 20) {
			showOld();
		} else {
			addOld();
		}
		isUpdating_foot = false;
		if (foot_View != null) {
			foot_View.removeAllViews();
			foot_View.addView(to_loading_foot);
		}
		add_old_weibo_count = 0;
	}
	
	public void update() {
		// After noDateTwo the screen is rebuilt from scratch; otherwise the list scrolls to the
		// top, shows the header progress and fetches rows newer than the adapter's first id.
		// Without an adapter or cursor it posts ADD_TO_HEAD at once, which only hides the progress
		// bar.
		if (this.isNoDateTwo) {
			init();
		} else {
			if (weibo_ListView != null) {
				weibo_ListView.setSelection(0);
			}
			showLoadNewMoodProgressbar(true);
			isUpdating_top = true;
			if (statusAdapter != null && statuses != null) {
				String fistId = statusAdapter.getFirstID();
				CommFunc.PrintLog(Log.VERBOSE, LOGTAG, "fistId="+fistId);
				new AddLimelineDataThread(fistId).start();
			} else {
				initDateHandle.sendMessage(setMessageWhat(ADD_TO_HEAD));
			}
		}
	}
	/**
	 * Redraws rows, for example after images arrive, but only while the adapter's cursor is still
	 * open.
	 */
	public void updateImage() {
		if (statusAdapter != null) {
			if (!statusAdapter.getCursor().isClosed()) {
				statusAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * A downward drag of more than 50 pixels on the inner panel starts a web fetch: a touch at
	 * y=100 moving to y=160 gives 60 and triggers it.
	 */
	public void noDate() {
		isCanUpdating = true;
		nodate_LL.setVisibility(View.VISIBLE);
		nodate_inner_LL.setVisibility(View.VISIBLE);
		nodate_inner_LL.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					y = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					y = 0;
					goal_y = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					// After triggering, goal_y and y are reset and goal_y is no longer updated, so
					// 0 - 0 cannot trigger again until noDate runs.
					if (isCanUpdating) {
						goal_y = event.getY();
					}
					
					if (goal_y-y > 50) {//下滑
						isCanUpdating = false;
						nodate_LL.setVisibility(View.GONE);
						nodate_inner_LL.setVisibility(View.GONE);
						new FirstInitDataThread().start();
						y = 0;
						goal_y = 0;
					}
					break;
				default:
					break;
				}
				// Returning true consumes the touch so the panel keeps receiving MOVE and UP
				// events for the gesture.
				return true;
			}
		});
	}
	/**
	 * Shows the outer panel but hides the inner pull area, and marks the state so the next
	 * update() calls init.
	 */
	public void noDateTwo() {
		nodate_LL.setVisibility(View.VISIBLE);
		nodate_inner_LL.setVisibility(View.GONE);
		isNoDateTwo = true;
	}
	protected void success(){
		CommFunc.DisplayToast(BaseHomePageActivity.this,getString(R.string.succeed));
	}
	protected void fail(){
		CommFunc.DisplayToast(BaseHomePageActivity.this,getString(R.string.fail));
	}
	/**
	 * Requeries only an open cursor, then redraws through updateImage.
	 */
	protected void notifyData(){
		if (statuses != null && !statuses.isClosed()) {
			statuses.requery();
		}
		updateImage();
	}
	/**
	 * Clears both loading flags so the user can retry; the handler then falls through to
	 * notifyData.
	 */
	protected void webErr(){
		isUpdating_foot = false;
		isUpdating_top = false;
		CommFunc.DisplayToast(BaseHomePageActivity.this,R.string.web_err);
	}
	@Override
	public abstract void onClickLeftButton();
	@Override
	public abstract void onClickRightButton();
	@Override
	public abstract void onSearch(String text);
	@Override
	public void onBounceMoreThanThreshold() {

	}
	@Override
	public void onBounceLessThanThreshold() {

	}
	@Override
	public void onBounceEnd() {
		// A released pull is routed through the handler as UPDATE rather than calling update()
		// directly.
		initDateHandle.sendMessage(setMessageWhat(UPDATE));
	}
	/**
	 * When data is shown and no load-more is running, the footer switches to the loading view and
	 * rows older than the adapter's last id are fetched; offline it posts ADD_TO_FOOT directly,
	 * which only pages rows already in the cursor. Without data it falls back to update().
	 */
	@Override
	public void onListViewEnd() {
		CommFunc.PrintLog(Log.WARN, LOGTAG,"BaseHomePageActivity---end");
		if (statuses != null && getAdapter() != null) {
			if (!isUpdating_foot) {
				isUpdating_foot = true;
				if (foot_View != null) {
					foot_View.removeAllViews();
					foot_View.addView(loading_foot);
				}
				if (CommFunc.isNetConnect(this)) {
					new GetOldDateThread(getAdapter().getLastID()).start();
				} else {
					initDateHandle.sendMessage(setMessageWhat(ADD_TO_FOOT));
				}
			}
		} else {
			update();
		}
	}
	/**
	 * 初始化第一次获取到的数据，此时Cursor中无任何数据。
	 */
	public class FirstInitDataThread extends Thread {	
		@Override
		public void run() {
			getStatus();
			findDate();
			if (statuses != null && statuses.getCount() > 0) {
				initDateHandle.sendMessage(setMessageWhat(INITDATE));
			} else {
				initDateHandle.sendMessage(setMessageWhat(NODATE_TWO));
			}
		}
	}
	/**
	 * 初始化数据
	 */
	public class InitDateThread extends Thread{		
		@Override
		public void run() {
			CommFunc.PrintLog(Log.WARN, LOGTAG,"InitDateThread:start");
			isUpdating_top = true;
			findDate();
			if (statuses != null && statuses.getCount() > 0) {
				initDateHandle.sendMessage(setMessageWhat(INITDATE));
			} else {
				initDateHandle.sendMessage(setMessageWhat(NODATE));
			}
		}
	}
	/**
	 * 获取比指定节点更新的数据
	 */
	public class AddLimelineDataThread extends Thread {
		String sid;
		AddLimelineDataThread(String sid){
			this.sid = sid;
		}
		@Override
		public void run() {

			// ADD_TO_HEAD is posted whatever the fetch returned, including after the WEBERR
			// getStatus posts when offline, so the header progress is always removed.
			add_weibo_count = 0;
			if(getStatus(sid) >= 20){
				update_new_tag = update_tag;
			}
			initDateHandle.sendMessage(setMessageWhat(ADD_TO_HEAD));
		}
	}
	/**
	 * 下滑时获取老数据
	 */
	public class GetOldDateThread extends Thread {
		String last_id;
		GetOldDateThread(String last_id) {
			this.last_id = last_id;
		}
		@Override
		public void run() {
			// The saved count is stored before ADD_TO_FOOT is posted, so addToFoot reads this
			// fetch's value.
			isUpdating_top = true;
			add_old_weibo_count = getOldStatus(last_id);
			initDateHandle.sendMessage(setMessageWhat(ADD_TO_FOOT));
		}
	}
	/**
	 * InitDateHandle
	 * ADD_TO_FOOT：在Status的滚动条到底，该handler处理到底的数据<br>
	 * INITDATE:首次执行完网络数据的获取，获取Cursor<br>
	 * UPDATE:add数据
	 *
	 */
	public class InitDateHandle extends Handler {
		/**
		 * Codes not listed fall to default and are ignored; all messages then reach
		 * Handler.handleMessage.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NODATE:
				noDate();
				break;
			case INITDATE:
				initDate();
				break;
			case WEBERR:
				webErr();
				// 继续执行NOTIFYDATA
			case NOTIFYDATA:
				notifyData();
			break;
			case ADD_TO_FOOT:
				addToFoot();
			break;
			case UPDATE:
				update();
			break;
			case ADD_TO_HEAD:
				addToHead();
			break;
			// Message code 1 is not among the named constants; it redraws the rows through
			// updateImage.
			case 1:
				updateImage();
			break;
			case NODATE_TWO:
				noDateTwo();
			break;
			case SUCCESS:
				success();
			break;
			case FAIL:
				fail();
			break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
		/**
		 * Any broadcast with the registered action is turned into an UPDATE message, so a refresh
		 * runs on the handler's thread.
		 */
		public class UpdateBroadcastReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				initDateHandle.sendMessage(setMessageWhat(UPDATE));
			}
		}
}
