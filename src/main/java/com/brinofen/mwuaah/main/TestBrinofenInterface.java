/*
 * Static test helpers that call the service client from ConfigHelper.getWeiBoInst(), or the local
 * DataHelper, with fixed arguments and log or print the results. Only testJson returns data, and
 * testSendUserBehave sends what it builds. The two follower tests walk every cursor page, while
 * the others make a single call each. Methods that declare WeiboException or Exception pass errors
 * to the caller; the rest catch and print them.
 */
package com.brinofen.mwuaah.main;

import android.content.Context;
import android.util.Log;

import com.brinofen.mwuaah.util.CommFunc;
import com.brinofen.mwuaah.util.ConfigHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import zendetec.Paging;
import zendetec.Status;
import zendetec.User;
import zendetec.UserWapper;
import zendetec.WeiboException;
import zendetec.http.ImageItem;
import org.json.JSONException;
import org.json.JSONObject;

public class TestBrinofenInterface {
	private static final String LOGTAG = "TestBrinofenInterface";
	
	/**
	 * Cursor paging starts at -1 with 50 users per page, then feeds each page's next cursor back
	 * in until it is zero or negative. Example: if the first page returns next cursor 50 and the
	 * page at 50 returns 0, exactly two requests are made.
	 */
	public static void testGetFollowers() throws WeiboException
	{
		int coursorcount = 50;
		int cursor = -1;
		UserWapper followertmplist = ConfigHelper.getWeiBoInst().
			getFollowersStatusesByCursor(cursor, coursorcount);
		List<User> followerlist = followertmplist.getUsers();
		int listsize = followerlist.size();
		long nextcursor = followertmplist.getNextCursor();
		CommFunc.PrintLog(Log.WARN,LOGTAG,"listsize:" + listsize+"nextcursor:"
				+ nextcursor+"pre-cursor"+	followertmplist.getPreviousCursor());
		while(nextcursor>0)
		{
			cursor = (int)nextcursor;
			followertmplist = ConfigHelper.getWeiBoInst().
			getFollowersStatusesByCursor(cursor, coursorcount);
			listsize = followertmplist.getUsers().size();
			nextcursor = followertmplist.getNextCursor();
			CommFunc.PrintLog(Log.WARN,LOGTAG,"listsize:" + listsize+"nextcursor:"
					+ nextcursor+"pre-cursor"+	followertmplist.getPreviousCursor());
		}
	}
	public static void testDB(Context context)
	{
		// Logs the size of the list returned by getDownProfileURLFromUser.
		List<String> arr = ConfigHelper.getDataHelper(context)
			.getDownProfileURLFromUser();
		CommFunc.PrintLog(Log.WARN,LOGTAG,"testdb"+arr.size());
	}
	/**
	 * Same paging loop as testGetFollowers, but for the fixed uid passed to getFollowersStatuses.
	 */
	public static void testGetFollowersList() throws WeiboException
	{
		String uid = "1234567890";
		int coursorcount = 50;
		int cursor = -1;
		UserWapper followertmplist = ConfigHelper.getWeiBoInst().
			getFollowersStatuses(uid,cursor, coursorcount);
		List<User> followerlist = followertmplist.getUsers();
		int listsize = followerlist.size();
		long nextcursor = followertmplist.getNextCursor();
		CommFunc.PrintLog(Log.WARN,LOGTAG,"listsize:" + listsize+"nextcursor:"
				+ nextcursor+"pre-cursor"+	followertmplist.getPreviousCursor());
		while(nextcursor>0)
		{
			cursor = (int)nextcursor;
			followertmplist = ConfigHelper.getWeiBoInst().
			getFollowersStatuses(uid,cursor, coursorcount);
			listsize = followertmplist.getUsers().size();
			nextcursor = followertmplist.getNextCursor();
			CommFunc.PrintLog(Log.WARN,LOGTAG,"listsize:" + listsize+"nextcursor:"
					+ nextcursor+"pre-cursor"+	followertmplist.getPreviousCursor());
		}
	}
	/**
	 * Reads the image file into bytes, wraps them as an ImageItem with the part name "image", and
	 * sends it with the recipient number, text and voice URL. The image file must exist, and read
	 * errors reach the caller.
	 */
	public static void testSendMMS(Context context) throws Exception
	{
		String recvnum = "13900000000";
		String text = "this is test";
		String strPath = "/mnt/sdcard/image.png";//图片地址,必须
		String voice = "http://192.168.107.131/wb/voice/2011/07/27/09/00000000002/00000000002.mp3";
		String strURL = ConfigHelper.getWeiBoInst().getBrinofenMediaURL() +
		ConfigHelper.getWeiBoInst().BRINOFEN_MEDIA_SERVER_SEND_MMS;
		//读取图片
		byte[] img = CommFunc.readFileImage(strPath);
	    ImageItem item = new ImageItem("image", img);
	    ConfigHelper.getWeiBoInst().brinofenSendMMS(context,recvnum, text, item, voice, "");
	}
	public static void testGetVoiceStatus(Context context)
	{
		try {
			// The three string arguments are passed as they stand.
			ConfigHelper.getWeiBoInst().brinofenGetVoiceStatus(context,"1", "0", "10");
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends an empty behaviour string; testSendUserBehave sends a filled one.
	 */
	public static void testsenduserbehav(Context context)
	{
		try {
			//发送用户行为
			ConfigHelper.getWeiBoInst().
			brinofenSendUserBehav(context,"");
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Passes null for the middle two profile fields, then logs the description of the user
	 * returned.
	 */
	public static void testModifyUserInfo()
	{
		try {
			//更新接口
			User user = ConfigHelper.getWeiBoInst().
				updateProfile("testuser", "testuser@mail.example", null, null, "1234个人介绍");
			CommFunc.PrintLog(Log.WARN,LOGTAG,"Descritpion:"+user.getDescription());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	public static void testGetUserStatus()
	{
	}

	/**
	 * A HEAD request fetches only headers. After getHeaderFields, the connection's getURL reflects
	 * any redirect HttpURLConnection followed, so the log shows the address the short link leads
	 * to.
	 */
	public static void testVoiceURL()
	{
		URL url = null;
		String strurl = "http://t.cn/a8AYQu";
		try {
			url = new URL(strurl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
        HttpURLConnection conn;
		try {
			conn = (HttpURLConnection) url.openConnection();
			 conn.setRequestMethod("HEAD"); 
	        	conn.getHeaderFields();
				URL tempurl = conn.getURL();
				CommFunc.PrintLog(Log.WARN, LOGTAG, "tempurl"+tempurl+"  "
						+conn.getHeaderFields());
			 
			 
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds a behaviour record from fixed event, time, duration and network values plus the
	 * stored hd id and the logged-in user id; returns null if a JSONException occurs.
	 */
	public static String testJson(Context context)
	{
		// 发送用户行为
		String userbehav = null ;
		JSONObject json = null;
		json = new JSONObject();
		try {
			json.put("evt", "1001");
			json.put("time", "2011-09-02 15:50");
	      	json.put("timelong", "5");
			json.put("hd", ConfigHelper.getAuthInfo(context).getHdid());
			json.put("wbid", ConfigHelper.LoginUserID);
			json.put("net", "1");
			userbehav = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userbehav ;
	}
	public static void testgetuserinfo(Context context)
	{
		try {
			ConfigHelper.getWeiBoInst().showUser(
					ConfigHelper.getAuthInfo(context).getUserId());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks for two comments; the last log line prints whether or not the call failed.
	 */
	public static void testgetcomment()
	{
		try
		{
			Paging paging = new Paging();
			paging.setCount(2);
			ConfigHelper.getWeiBoInst().getCommentsToMe(paging);
		}
		catch (WeiboException e) 
		{
			CommFunc.PrintLog(Log.WARN, LOGTAG, "获取评论接口报错！");
			e.printStackTrace();
    	}
		CommFunc.PrintLog(Log.WARN, LOGTAG, "onBtnSubmit()");
	}
	public static void testgetFriendsTimeLine()
	{
		// Paging is built from a fixed long value; the number of statuses returned is logged.
		Paging paging = new Paging(Long.parseLong("3349956142328109"));
		List<Status> status;
		try {
			status = ConfigHelper.getWeiBoInst().getFriendsTimeline(paging);
			CommFunc.PrintLog(Log.WARN, LOGTAG, "status:size" + status.size());
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	public static void testgetShowStatus()
	{
	}
	public static void testSendUserBehave(Context context)
	{
		// If testJson returned null, null is what gets sent.
		String userbehav = testJson(context);
		 try {
			 //发送用户行为
			ConfigHelper.getWeiBoInst().
				brinofenSendUserBehav(context,userbehav);
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
}
