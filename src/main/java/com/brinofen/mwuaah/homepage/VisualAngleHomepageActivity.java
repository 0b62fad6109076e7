/*
 * Shows the statuses posted by the friends of another user, chosen by the user id and name passed
 * in the intent. getListFromWeb starts paging from the cursor -1 and getOldListFromWeb continues
 * from the cursor the last response returned. Each page asks the web API for up to five friends,
 * then makes a separate showStatus call for each friend who has a status. The base activity uses
 * setSelection and setSaveStatusType to key cached rows by the viewed user and the logged-in
 * owner.
 */
package com.brinofen.mwuaah.homepage;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.ArrayList;
import java.util.List;

import zendetec.Status;
import zendetec.User;
import zendetec.UserWapper;
import zendetec.WeiboException;

/**
 * 视角
 * 
 */
public class VisualAngleHomepageActivity extends BaseHomePageActivity {
	
    /**
     * page_cursor is kept by each instance. getListFromWeb resets it to -1 and getOldListFromWeb
     * continues from it, so each open instance pages through its own user's cursor.
     */
    private final String LOGTAG = VisualAngleHomepageActivity.class.getSimpleName();
	/**
	 * Viewed user's id, set by getValuesFromIntent. It is the key for every friends request, and
	 * setSelection and setSaveStatusType both use it as the timeline value.
	 */
	private String visual_angle_user_id;
	private String visual_angle_user_name;
	private UserWapper wapper;
	/**
	 * Friends asked for per page. Each friend adds at most one status, so a page yields zero to
	 * five statuses.
	 */
	private int count_max=5;
	private Long  page_cursor=-1L;
	StatusCursorAdapter adapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void InitView() {
		super.InitView();
	}
	
	@Override
	protected List getListFromWeb(String sid) {
	
		return getListFromWeb();
	}
	@Override
	public String getUpdatePromptText(){
		return "刷新完毕";
		
	}
	@Override
	public void addToHead(){
		super.addToHead();
	}
	
	@Override
	protected String setSelection(){
		// Both ids go through sqlEscapeString, so each is quoted as an SQL literal. Example: ids
		// 42 and 7 give timeline  = '42'  AND OWNER = '7'.
		return "timeline"+" "+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(visual_angle_user_id))+" "
		+" AND "+"OWNER"+" = "+DatabaseUtils.sqlEscapeString(String.valueOf(ConfigHelper.LoginUserID));
	}
	@Override
	protected void initListViews() {
		super.initListViews();
	}
	
	@Override
	protected void InitTitle() {
		//截取视角用户名
		if (visual_angle_user_name.length()>5){
			visual_angle_user_name=visual_angle_user_name.substring(0, 5);
			visual_angle_user_name+="...";
		}
		String titleStr = visual_angle_user_name + "的视角";

		title.setOnTitleActed(this);
		title.setButtonBackground(R.drawable.btn_title_exit, -1);
		title.setTitle(titleStr, false);
		}
	
	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView listView) {
		adapter = new StatusCursorAdapter(this, statuses, listView);
		return adapter;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.stopMedia();
		}
	}
	
	
	@Override
	protected List getListFromWeb() {
		// Resetting the cursor makes a refresh always load the first page, whatever paging had
		// reached before.
		page_cursor=-1L;
		List statusList=new ArrayList();
		try {
			wapper = ConfigHelper.getWeiBoInst().getFriendsStatusesWapper(
			visual_angle_user_id, page_cursor.intValue(), count_max);
			List<User> userlist = wapper.getUsers();
			// The next cursor is stored before the statuses are fetched. A WeiboException thrown
			// later in the loop still leaves the cursor moved forward.
			page_cursor=wapper.getNextCursor();
			for (User user : userlist) {
				long statusId = user.getStatusId();
				// A status id of -1 means the friend has no status to show, so no showStatus call
				// is made for that friend.
				if (statusId != -1) {
					
					 Status status =
					 ConfigHelper.getWeiBoInst().showStatus(statusId);
					 if (status!=null){
					statusList.add(status);
					 }
				}

			}

			return statusList;
		} catch (WeiboException e) {
			
			e.printStackTrace();
			
		}
		// Any WeiboException from the list request or from a showStatus call gives null rather
		// than a partial list.
		return null;

	}

	
	
	public void onClickLeftButton() {	
		VisualAngleHomepageActivity.this.finish();
	}
	@Override
	public void onClickRightButton() {
		
	}

	@Override
	public void onSearch(String key) {

	}

	
	@Override
	public void initDate() {
		
		super.initDate();
	}
	@Override
	protected int getFirstPageStatus(){
		
		return super.getFirstPageStatus();
	}
	@Override
	public void noDate(){
		// With no cached data, loading falls to FirstInitDataThread.
		new FirstInitDataThread().start();
	}
	@Override
	protected String setSaveStatusType(){
		// Same id that setSelection matches against the timeline column.
		return visual_angle_user_id;
	}
	
	@Override
	protected void getValuesFromIntent(){
		/** 获取上一个页面传递过来的用户ID和用户名 **/
		Bundle bundle = getIntent().getExtras();
		// Without extras, both fields keep their earlier values (null on a fresh instance).
		if (bundle != null) {

			visual_angle_user_id = bundle
					.getString(getString(R.string.key_userid));
			visual_angle_user_name = bundle
					.getString(getString(R.string.key_username));
			CommFunc.PrintLog(Log.WARN,LOGTAG+"+"+visual_angle_user_name,visual_angle_user_id);
		}
	}
	
	@Override
	protected String setEvent() {
		return TUserBeHave.EVENT_VISUALANGLE_HOMEPAGE;
	}
	@Override
	protected List getOldListFromWeb(String id) {
	
		try {
			
			// Continues from page_cursor as left by the previous request, not from the id
			// argument. Each call moves the cursor on by one page.
			wapper = ConfigHelper.getWeiBoInst().getFriendsStatusesWapper(visual_angle_user_id, page_cursor.intValue(), count_max);

			List<User> userlist = wapper.getUsers();
			page_cursor=wapper.getNextCursor();
			List statusList=new ArrayList();
			for (User user : userlist) {
				long statusId = user.getStatusId();
				if (statusId != -1) {
					
					 Status status = ConfigHelper.getWeiBoInst()
							.showStatus(statusId);
					 if (status!=null){
					statusList.add(status);
					 }
					
				}

			}
			
			return statusList;
		} catch (WeiboException e) {
	
			e.printStackTrace();
			
		}
		
		return null;

	}
	
}
