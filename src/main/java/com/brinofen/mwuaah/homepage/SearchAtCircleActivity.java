/*
 * Shows a list of users from the local database in one of three modes set by the intent's "type"
 * extra: all users for an @-mention picker, followers of a user, or friends of a user. findCursor
 * serves cached rows and returns null when there are none. getListFromWeb fetches the first page
 * and resets paging state, while getOldListFromWeb continues from nextFollowerCursor. SaveDBData
 * stores each fetched user with a follower or friend link. hasMore, set by both fetch methods and
 * read by initDate, decides whether the list footer stays. Tapping a row either hands "@name " to
 * a composing screen or opens that user's profile.
 */
package com.brinofen.mwuaah.homepage;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.TFollowersUsers;
import com.brinofen.mwuaah.beans.TFriendsUsers;
import com.brinofen.mwuaah.beans.TMyUsers;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.datum.DatumActivity;
import com.brinofen.mwuaah.information.FollowerListViewAdatper;
import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.util.List;

import zendetec.User;
import zendetec.UserWapper;
import zendetec.WeiboException;

public class SearchAtCircleActivity extends BaseHomePageActivity{
	private final String LOGTAG="SearchAtCircleActivity";
	/**
	 * Stays -1 until getValuesFromIntent reads it. A value outside the three mode constants takes
	 * the default branches: onItemClick opens a profile, findCursor leaves cursor unchanged, and
	 * InitTitle shows the friends title.
	 */
	public int type=-1;
	/**
	 * Kept as a field so onDestroy can close whatever cursor findCursor last opened.
	 */
	private Cursor cursor;
	private boolean iscommentAt,isForwardAt;
	private String userID, userName="";
	/**
	 * Paging position from the last server reply. -1 means no page has been fetched yet, and 0
	 * means the server reported no further page.
	 */
	private Long nextFollowerCursor=-1L;
	private boolean hasMore=true;
	private final int type_at=0,type_follower=1,type_friends=2;
	/**
	 * Last fetched page. It is reset to null before each fetch, so a skipped or failed request
	 * returns null.
	 */
	private List<User> followerList;
	UserWapper wapper=null;
	@Override
	public String getUpdatePromptText() {
		return "刷新完毕";
	}
	@Override
	public void onClickLeftButton() {
		finish();
	}
	@Override
	public void onClickRightButton() {
		String searchWord=title.getEditText();
		StringUtil.toPinYingAll(searchWord);
	}
	/**
	 * Stores each user of a friends page and links it from uid under the logged-in owner. It adds
	 * a my-users row only when uid is the logged-in user. A null list throws when the loop starts.
	 */
	private void saveFriendUserDB(List<User> templist,String uid){
		for (User info : templist) {
			ConfigHelper.getDataHelper(this).SaveUser(info);
			if(uid.equals(ConfigHelper.LoginUserID)){
				TMyUsers tmyusers=new TMyUsers();
				tmyusers.setUid(ConfigHelper.LoginUserID);
				tmyusers.setUuid(String.valueOf(info.getId()));
				ConfigHelper.getDataHelper(this).SaveMyUsers(tmyusers);
			}
			TFriendsUsers tfriendsusers=new TFriendsUsers();
			tfriendsusers.setOwner(ConfigHelper.LoginUserID);
			tfriendsusers.setUid(uid);
			tfriendsusers.setFriendsuid(String.valueOf(info.getId()));
			ConfigHelper.getDataHelper(this).SaveFriendsUsers(tfriendsusers);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommFunc.PrintLog(Log.WARN,LOGTAG,"onItemClick");
		// The row id is used directly as the user id string for the database lookups in both
		// branches.
		switch (type) {
		case type_at:
			try{
				CommFunc.PrintLog(Log.WARN,LOGTAG,"OnItemClick---position:"+position+"uid:"+id);
				User Info=ConfigHelper.getDataHelper(this).getUser(String.valueOf(id));
				// A user missing from the database leaves the name empty, so the result is "@ ". A
				// cached user named Amy gives "@Amy ".
				String atname="";
				if(Info!=null){
					atname=Info.getScreenName();
					CommFunc.PrintLog(Log.WARN,LOGTAG,"");
				}
				if(iscommentAt){
					//评论界面的@好友-搜索界面
					CommentActivity.SEARCH_NAME="@"+atname+" ";
				}else if(isForwardAt){
					//转发界面的@好友-搜索界面
					ForwardActivity.SEARCH_NAME="@"+atname+" ";
				}else{
					//from发微薄界面@好友-搜索界面
					NewBlogActivity.SEARCH_NAME="@"+atname+" ";
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs even after a swallowed exception, so the picker always closes after a tap in @
			// mode.
			finish();
			break;
		default:
			Intent i=new Intent(SearchAtCircleActivity.this, DatumActivity.class);
			// The user id is always passed, but the name extra is added only when the user is
			// cached locally.
			i.putExtra(getString(R.string.key_userid), String.valueOf(id));
			User user=ConfigHelper.getDataHelper(this).getUser(String.valueOf(id));
			if(user!=null){		
			i.putExtra(getString(R.string.key_username), user.getName());
			}
			startActivity(i);
			finish();
			break;
		}
	}
	@Override
	public void onSearch(String text) {
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor may already be closed or may never have been opened, so both cases are
		// checked before closing.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	@Override
	public void initDate() {
		super.initDate();
		// While pages remain, the base class's list-end handling runs; otherwise the footer views
		// are cleared so no load-more control shows.
		if (hasMore) {
			super.onListViewEnd();
		} else
			foot_View.removeAllViews();
	}
	@Override
	protected Cursor findCursor()  {
		try{
		// In @ mode it lists all users stored for the logged-in user. Follower and friend modes
		// query rows owned by the authorized account for userID. A WeiboException is only printed
		// and leaves cursor as it was.
		switch (type) {
		case type_at:
			cursor = ConfigHelper.getDataHelper(this).getALLUser(
					ConfigHelper.LoginUserID);
			break;
		case type_follower:
				cursor = ConfigHelper.getDataHelper(this).getFollowersList(ConfigHelper.getAuthInfo(this).getUserId(),String.valueOf(userID));
			break;
		case type_friends:
					cursor=ConfigHelper.getDataHelper(this).getFriendsList(ConfigHelper.getAuthInfo(this).getUserId(), String.valueOf(userID));
			break;
		}
		}catch(WeiboException e){
			e.printStackTrace();
		}
		// The caller gets null for a missing, empty or closed cursor. The field still holds an
		// empty cursor so onDestroy can close it.
		if (cursor == null || cursor.getCount() == 0 || cursor.isClosed()) {
			return null;
		} else
			return cursor;
	}
	@Override
	public void noDate() {
		new FirstInitDataThread().start();
	}
	@Override
	protected void InitTitle() {
		// A missing userID defaults to the logged-in user. Later queries and SaveDBData call
		// userID.equals, so it must be set by this point. A user not stored here keeps the empty
		// name.
		if(userID!=null){
			User user=ConfigHelper.getDataHelper(this).getUser(String.valueOf(userID));
			if(user!=null)
				userName=user.getName();
		}else{
			userID=ConfigHelper.LoginUserID;
			userName=this.getString(R.string.me);
		}
		// Each mode uses only the exit background on the left button and passes -1 for the right
		// one.
		if (type == type_at) {
			title.setTitle(getString(R.string.blog_alluser), false);
			title.setButtonBackground(R.drawable.btn_title_exit, -1);			
		} else if(type ==type_follower){
			title.setTitle(userName + getString(R.string.blog_follower), false);
			title.setButtonBackground(R.drawable.btn_title_exit, -1);
		}else{
			title.setTitle(userName + getString(R.string.blog_friend), false);
			title.setButtonBackground(R.drawable.btn_title_exit, -1);
		}
		title.setOnTitleActed(this);
	}
	@Override
	protected List getListFromWeb() {
		// Resets the paging state so a fresh load always starts from the first page, whatever
		// earlier paging reached.
		nextFollowerCursor=-1L;
		hasMore=true;
		followerList=null;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Without an active network, nothing is requested: the list stays null, the cursor stays
		// -1, and hasMore becomes false.
		if(info != null && info.isAvailable()){
			wapper=null;
			try {
				switch(type){
				case type_follower:
					// Requests the first page by passing -1 as the start cursor, with
					// GET_WEIBO_COUNT as the page size.
					wapper = ConfigHelper.getWeiBoInst().getFollowersStatuses(String.valueOf(userID), -1, ConfigHelper.GET_WEIBO_COUNT);
					followerList=wapper.getUsers();
					nextFollowerCursor=wapper.getNextCursor();
					break;
				case type_friends:
					wapper= ConfigHelper.getWeiBoInst().getFriendsStatusesWapper(String.valueOf(userID), -1, ConfigHelper.GET_WEIBO_COUNT);
					followerList=wapper.getUsers();
					nextFollowerCursor=wapper.getNextCursor();
					break;
				}
			}catch(WeiboException e){
				e.printStackTrace();
			}
		}
		// A next cursor of -1 or 0 marks the last page. A reply with next cursor 40 keeps hasMore
		// true, and the next getOldListFromWeb starts at 40. @ mode has no web source, so it
		// always ends with a null list and hasMore false.
		if(nextFollowerCursor.intValue()==-1||nextFollowerCursor.intValue()==0){
			hasMore=false;
		}
		return followerList;
	}
	@Override
	protected List getListFromWeb(String sid) {
		// The sid argument is ignored; this always reloads the first page.
		return getListFromWeb();
	}

	@Override
	protected StatusCursorAdapter getNewAdapter(StatusListView listView) {
		return new FollowerListViewAdatper(this, this.statuses, listView);
	}

	@Override
	protected List getOldListFromWeb(String sid) {
		// -1 means no first page exists yet, so this falls back to a full first-page load instead
		// of paging.
		if(nextFollowerCursor.intValue()==-1){
			CommFunc.PrintLog(Log.WARN,LOGTAG,"getOldListFromWeb---nextFollowerCursor==-1");
			return getListFromWeb();
		}
		// 0 means the server already reported the end, so no request is made.
		if(nextFollowerCursor==0){
			CommFunc.PrintLog(Log.WARN,LOGTAG,"getOldListFromWeb---nextFollowerCursor==0");
			return null;
		}
		
		followerList=null;
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if(info != null && info.isAvailable()){
			wapper=null;
			try {
				switch (type) {
				case type_follower:
					// Later pages use GET_WEIBO_FOLLOWERS as their size, not the first-page count.
					wapper = ConfigHelper.getWeiBoInst().getFollowersStatuses(String.valueOf(userID), nextFollowerCursor.intValue(), ConfigHelper.GET_WEIBO_FOLLOWERS);
					// A null reply leaves the list null and the cursor unchanged, so the same
					// position can be requested again.
					if(wapper!=null){
					followerList=wapper.getUsers();
					CommFunc.PrintLog(Log.WARN,LOGTAG,"nextcursor--"+wapper.getNextCursor());
					nextFollowerCursor=wapper.getNextCursor();					
					}else{
						CommFunc.PrintLog(Log.WARN,LOGTAG,"getOldfollowerlist:wapper==null");
					}
					break;
				case type_friends:
					wapper = ConfigHelper.getWeiBoInst().getFriendsStatusesWapper(String.valueOf(userID),nextFollowerCursor.intValue(),ConfigHelper.GET_WEIBO_FOLLOWERS);
					followerList=wapper.getUsers();
					// Friends pages are also written to the database here, before the cursor
					// advances.
					saveFriendUserDB(followerList,userID);
					nextFollowerCursor=wapper.getNextCursor();
					
					break;
				}
			}catch(WeiboException e){
				CommFunc.PrintLog(Log.WARN,LOGTAG, "WeiboException:"+e.getMessage());
				e.printStackTrace();
			}
		}
		if(nextFollowerCursor.intValue()==-1||nextFollowerCursor.intValue()==0){
			hasMore=false;
		}
		if(followerList!=null){
			CommFunc.PrintLog(Log.WARN,LOGTAG,"getOldListFromWeb="+followerList.size());
		}
		return followerList;
	}
	@Override
	protected String setSaveStatusType() {
		return null;
	}
	@Override
	protected String setSelection() {		
		return null;
	}
	@Override
	protected void getValuesFromIntent() {
		Intent intent=getIntent();
		// A missing "userID" stays null here and is filled with the logged-in user by InitTitle.
		// Both flags default to false, which sends the @name to the new-post screen.
		type=intent.getIntExtra("type",-1);
		userID=intent.getStringExtra("userID");
		iscommentAt=intent.getBooleanExtra("ISCOMMENT",false);
		isForwardAt=intent.getBooleanExtra("isForward",false);
	}
@Override
public int SaveDBData(List listdata){
	// Every element must be a User, or the cast throws. Each user is saved, gets a my-users row
	// when the viewed list is the logged-in user's own, and gets a follower or friend link
	// matching type. In @ mode only the user itself is stored. The returned count always equals
	// the list size.
	CommFunc.PrintLog(Log.WARN, LOGTAG, "savedb:"+listdata.size());
	int saveNum=0;
	for(int i=0;i<listdata.size();i++){
		User Info=(User)listdata.get(i);
		ConfigHelper.getDataHelper(this).SaveUser(Info);
		saveNum+=1;
		if(userID.equals(ConfigHelper.LoginUserID)){
			TMyUsers tmyusers=new TMyUsers();
			tmyusers.setUid(ConfigHelper.LoginUserID);
			tmyusers.setUuid(String.valueOf(Info.getId()));
			ConfigHelper.getDataHelper(this).SaveMyUsers(tmyusers);
		}
		switch(type){
		case type_follower:
			TFollowersUsers tfollowersusers=new TFollowersUsers();
			tfollowersusers.setOwner(ConfigHelper.LoginUserID);					
			tfollowersusers.setUid(userID);
			tfollowersusers.setFollowersuid(String.valueOf(Info.getId()));
			ConfigHelper.getDataHelper(this).SaveFollowersUsers(tfollowersusers);
			break;
		case type_friends:
			TFriendsUsers tfriendsusers=new TFriendsUsers();
			tfriendsusers.setOwner(ConfigHelper.LoginUserID);
			tfriendsusers.setUid(userID);
			tfriendsusers.setFriendsuid(String.valueOf(Info.getId()));
			ConfigHelper.getDataHelper(this).SaveFriendsUsers(tfriendsusers);
			break;
		}
		}
	DisposeDownProfileImage();

	return saveNum;
	}
@Override
protected int getFirstPageStatus() {
	// With no cursor yet, the first page counts as empty.
	return statuses==null?0:statuses.getCount();
}
@Override
protected String setEvent()
{
	return TUserBeHave.EVENT_SEARCHATCIRCLE_HOMEPAGE;
}


}
