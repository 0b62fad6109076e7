/*
 * Keeps the app's local SQLite store and maps between its tables and the app's bean and library
 * objects: auth records, users, statuses, timeline links, images, comments, drafts, voice posts,
 * recording links and behaviour events. A shared instance comes from getInstance, whose
 * constructor opens a writable database once, and every method then works through that one handle
 * until Close. Most save methods write with REPLACE and turn a caught failure into -1, update and
 * delete methods return affected row counts, and list methods walk a cursor into beans and then
 * close it. Methods that return a Cursor leave it open, so the caller must close it. Observers
 * registered on the instance hear of changes only when dbChanged is called.
 */
package com.brinofen.mwuaah.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brinofen.mwuaah.R;
import com.brinofen.mwuaah.beans.DraftBlog;
import com.brinofen.mwuaah.beans.IndentifyInfo;
import com.brinofen.mwuaah.beans.OwnerComment;
import com.brinofen.mwuaah.beans.TAuthInfo;
import com.brinofen.mwuaah.beans.TFollowersUsers;
import com.brinofen.mwuaah.beans.TFriendsUsers;
import com.brinofen.mwuaah.beans.TImageInfo;
import com.brinofen.mwuaah.beans.TMyStatus;
import com.brinofen.mwuaah.beans.TMyUsers;
import com.brinofen.mwuaah.beans.TMyVoiceStatus;
import com.brinofen.mwuaah.beans.TUserBeHave;
import com.brinofen.mwuaah.beans.TVoiceStatus;
import com.brinofen.mwuaah.ui.RecordImg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import zendetec.Comment;
import zendetec.Status;
import zendetec.User;
import zendetec.Weibo;
import zendetec.WeiboException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Observable so that screens can register for change notices, which are sent only through
 * dbChanged further down.
 */
public class DataHelper extends Observable {
	/**
	 * 数据库助手类
	 */
	
	private static String DB_NAME = "MoWo.db";
	/**
	 * Passed to the helper together with DB_NAME each time a DataHelper is built.
	 */
	private static int DB_VERSION = 3;
	/**
	 * The one open handle that every query, insert, update and delete in this class goes through;
	 * it is opened in the constructor and only released by Close.
	 */
	private SQLiteDatabase db;
	private Context context;
	private static final String LOGTAG = "DataHelper";
	
	/**
	 * Owns the database file; it must be closed after db in Close.
	 */
	private SqliteHelper dbHelper;
	
	/**
	 * Lazily filled by getInstance and never reset, so once set it keeps the same database handle
	 * for the life of the process.
	 */
	private static DataHelper instance = null;
	
	/**
	 * Synchronized so two threads calling at the same time cannot each build their own DataHelper;
	 * only the context passed on the first call is kept, and contexts passed later are ignored.
	 */
	public static synchronized DataHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DataHelper(context);			
		}
		return instance;
	}

	/**
	 * Opens the database right away with getWritableDatabase, so the file is created or upgraded
	 * here and a failure to open surfaces from this constructor rather than from a later query.
	 */
	public DataHelper(Context c) {
		context = c;
		dbHelper = new SqliteHelper(c, DB_NAME, null, DB_VERSION);// 表增加字段，要变化下DB_VERSION
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void Close() {
		this.db.close();
		this.dbHelper.close();
	}

	/**
	 * 获取所有的授权用户
	 * 
	 * @return
	 */
	public List<TAuthInfo> GetAuthList(Boolean isSimple) {
		List<TAuthInfo> userList = new ArrayList<TAuthInfo>();
		// Ordering by _id DESC puts the most recently inserted auth row first, so index 0 is the
		// newest record.
		Cursor cursor = this.db.query("t_auth", null, null, null,
				null, null, "_id DESC");
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TAuthInfo user = new TAuthInfo();
			// The first eight fields are read by position, so they depend on the t_auth column
			// order; the three voice settings are looked up by column name instead.
			user.setId(cursor.getString(0));
			user.setUserId(cursor.getString(1));
			user.setToken(cursor.getString(2));
			user.setTokenSecret(cursor.getString(3));
			user.setUserAccount(cursor.getString(4));
			user.setStrBrinofenUserId(cursor.getString(5));
			user.setStrBrinofenSessionId(cursor.getString(6));
			user.setHdid(cursor.getString(7));
			user.setVoiceLevel(cursor.getString(cursor.getColumnIndex("voicelevel")));
			user.setVoice_tip(cursor.getString(cursor.getColumnIndex("voice_tip")));
			user.setVoice_transmit(cursor.getString(cursor.getColumnIndex("voice_transmit")));
			userList.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return userList;
	}

	/**
	 * 根据userid获取授权用户信息
	 * 
	 * @param UserId
	 * @return
	 */
	public TAuthInfo getAuthInfo(String UserId) {
		TAuthInfo user = new TAuthInfo();
		// SQLite column names are case-insensitive, so USERID here and userId in the other methods
		// name the same column.
		String sql = "USERID=?";
		Cursor cursor = this.db.query("t_auth", null,
					sql, new String[] { String.valueOf(UserId) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			user.setId(cursor.getString(0));
			user.setUserId(cursor.getString(1));
			user.setToken(cursor.getString(2));
			user.setTokenSecret(cursor.getString(3));
			user.setUserAccount(cursor.getString(4));
			user.setStrBrinofenUserId(cursor.getString(5));
			user.setStrBrinofenSessionId(cursor.getString(6));
			user.setHdid(cursor.getString(cursor.getColumnIndex("hdid")));
			user.setVoiceLevel(cursor.getString(cursor.getColumnIndex("voicelevel")));
			user.setVoice_tip(cursor.getString(cursor.getColumnIndex("voice_tip")));
			user.setVoice_transmit(cursor.getString(cursor.getColumnIndex("voice_transmit")));
		}
		cursor.close();
		return user;
	}

	/**
	 * 检查授权用户是否存在
	 * 
	 * @param UserId
	 * @return
	 */
	public boolean HaveAuthInfo(String UserId) {

		String sql = "userId=?";
		Cursor cursor = this.db.query("t_auth", null, sql,
				new String[] { String.valueOf(UserId) }, null, null, null);
		// moveToFirst returns false on an empty result, which makes it a direct existence test
		// without reading any column.
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}

	/**
	 * 更新授权用户
	 * 
	 * @param user
	 * @return
	 */
	public int UpdateAuthInfo(TAuthInfo user) {
		ContentValues values = new ContentValues();
		values.put("userId", user.getUserId());
		values.put("token", user.getToken());
		values.put("tokenSecret", user.getTokenSecret());
		values.put("brinofen_id", user.getStrBrinofenUserId());
		values.put("brinofen_session_id", user.getStrBrinofenSessionId());
		values.put("hdid", user.getHdid());
		values.put("voicelevel", user.getVoiceLevel());
		values.put("voice_tip", user.getVoice_tip());
		values.put("voice_transmit", user.getVoice_transmit());
		return this.db.update("t_auth", values,
				"userId=?", new String[] { String.valueOf(user.getUserId()) });
	}

	/**
	 * 添加授权用户
	 * 
	 * @param user
	 * @return
	 */
	public long SaveAuthInfo(TAuthInfo user) {
		try {
			ContentValues values = new ContentValues();
			values.put("userId", user.getUserId());
			values.put("token", user.getToken());
			values.put("tokenSecret", user.getTokenSecret());
			values.put("useraccount", user.getUserAccount());
			values.put("brinofen_id", user.getStrBrinofenUserId());
			values.put("brinofen_session_id", user.getStrBrinofenSessionId());
			values.put("hdid", user.getHdid());
			// Voice level, tip and transmit settings start at "0" on every save, so saving over an
			// existing user through REPLACE also resets these settings.
			values.put("voicelevel", "0");
			values.put("voice_tip", "0");
			values.put("voice_transmit", "0");
			// replaceOrThrow inserts, or deletes and re-inserts when the new row conflicts on a
			// unique constraint, and throws on any other database error, which the catch below
			// turns into -1.
			return this.db.replaceOrThrow("t_auth", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, LOGTAG, e.getMessage());
		}
		return -1;

	}

	/**
	 * 删除授权用户
	 * 
	 * @param UserId
	 * @return
	 */
	public int DelAuthInfo(String UserId) {
		int count = this.db.delete("t_auth", "userId=?",
				new String[] { String.valueOf(UserId) });
		CommFunc.PrintLog(1, LOGTAG, "DelUserInfo" + count);
		return count;
	}

	/**
	 * 删除所有授权用户
	 * 
	 * @return
	 */
	public int DelAllAuthInfo() {
		return this.db.delete("t_auth", null, null);
	}

	/**
	 * 添加用户列表
	 * 
	 * @param userlist
	 */
	public void SaveUserList(List<User> userlist) {

		// The whole loop sits inside one try, so an exception on one user (for example a null
		// profile image URL or creation date) stops the loop: users before it stay saved and users
		// after it are skipped.
		try {
			int nsize = userlist.size();
			for (int i = 0; i < nsize; i++) {
				ContentValues values = new ContentValues();
				User user = userlist.get(i);
				// Every value is concatenated onto an empty string, so it is stored as text and a
				// null field is stored as the text "null" rather than SQL NULL.
				values.put("uid", "" + user.getId());
				values.put("name", "" + user.getName());
				values.put("screenName", "" + user.getScreenName());
				values.put("province", "" + user.getProvince());
				values.put("city", "" + user.getCity());
				values.put("location", "" + user.getLocation());
				values.put("description", "" + user.getDescription());
				// url is the only optional field; when it is absent the column is simply not set
				// in this row.
				if (user.getURL() != null)
					values.put("url", "" + user.getURL().toString());
				values.put("profileimageurl", ""
						+ user.getProfileImageURL().toString());
				values.put("domain", "" + user.getUserDomain());
				values.put("gender", "" + user.getGender());
				values.put("followerscount", "" + user.getFollowersCount());
				values.put("friendscount", "" + user.getFriendsCount());
				values.put("statusescount", "" + user.getStatusesCount());
				values.put("favoritescount", "" + user.getFavouritesCount());
				values.put("created_at", "" + user.getCreatedAt().toString());
				values.put("following", "" + user.isFollowing());
				values.put("verified", "" + user.isVerified());
				values.put("allowallactmsg", "" + user.getAllowAllActMsg());
				values.put("geoenabled", "" + user.isGeoEnabled());
				values.put("updatetime", "" + user.getUpdatetime());// 最后信息更新时间
				values.put("priority", "" + user.getPriority());
				values.put("firstchar", "" + user.getFirstChar());
				values.put("pinyin", "" + user.getPinYin());
				values.put("pinyinfirstchar", "" + user.getPinYinFirstChar());
				Long rowId = this.db
						.replaceOrThrow("t_user", "_id", values);
				CommFunc.PrintLog(1, "DataHelper",
						"saveuserinfo--userid" + user.getId() + "saveret:"
								+ rowId);
			}
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}

	}
	/**
	 * 增加一条测试用户
	 * @return
	 */
	public long SaveTestUser() {
		try {
			ContentValues values = new ContentValues();
			values.put("uid", 0 + "");
			return this.db.replaceOrThrow("t_user", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}
	/**
	 * 添加用户
	 * 
	 * @param user
	 * @return
	 */
	public long SaveUser(User user) {
		try {
			ContentValues values = new ContentValues();
			values.put("uid", "" + user.getId());
			values.put("name", "" + user.getName());
			values.put("screenName", "" + user.getScreenName());
			values.put("province", "" + user.getProvince());
			values.put("city", "" + user.getCity());
			values.put("location", "" + user.getLocation());
			values.put("description", "" + user.getDescription());
			if (user.getURL() != null)
				values.put("url", "" + user.getURL().toString());
			values.put("profileimageurl", ""
					+ user.getProfileImageURL().toString());
			values.put("domain", "" + user.getUserDomain());
			values.put("gender", "" + user.getGender());
			values.put("followerscount", "" + user.getFollowersCount());
			values.put("friendscount", "" + user.getFriendsCount());
			values.put("statusescount", "" + user.getStatusesCount());
			values.put("favoritescount", "" + user.getFavouritesCount());
			values.put("created_at", "" + user.getCreatedAt().toString());
			values.put("following", "" + user.isFollowing());
			values.put("verified", "" + user.isVerified());
			values.put("allowallactmsg", "" + user.getAllowAllActMsg());
			values.put("geoenabled", "" + user.isGeoEnabled());
			values.put("updatetime", "" + user.getUpdatetime());// 最后信息更新时间
			values.put("priority", "" + user.getPriority());
			values.put("firstchar", "" + user.getFirstChar());
			values.put("pinyin", "" + user.getPinYin());
			values.put("pinyinfirstchar", "" + user.getPinYinFirstChar());
			return this.db.replaceOrThrow("t_user", "_id", values);

		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 更新用户资料
	 * 
	 * @param user
	 * @return
	 */
	public int UpdateUser(User user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getId());
		values.put("name", user.getName());
		values.put("screenName", user.getScreenName());
		values.put("province", user.getProvince());
		values.put("city", user.getCity());
		values.put("location", user.getLocation());
		values.put("description", user.getDescription());
		if (user.getURL() != null)
			values.put("url", user.getURL().toString());
		// getProfileImageURL and getCreatedAt are dereferenced without a check, and this method
		// has no catch, so a null there throws to the caller.
		values.put("profileimageurl", user.getProfileImageURL().toString());
		values.put("domain", user.getUserDomain());
		values.put("gender", user.getGender());
		values.put("followerscount", user.getFollowersCount());
		values.put("friendscount", user.getFriendsCount());
		values.put("statusescount", user.getStatusesCount());
		values.put("favoritescount", user.getFavouritesCount());
		values.put("created_at", user.getCreatedAt().toString());
		values.put("following", user.isFollowing());
		values.put("verified", user.isVerified());
		values.put("allowallactmsg", user.getAllowAllActMsg());
		values.put("geoenabled", user.isGeoEnabled());
		values.put("updatetime", user.getUpdatetime());// 最后信息更新时间
		values.put("priority", user.getPriority());
		values.put("firstchar", user.getFirstChar());
		values.put("pinyin", user.getPinYin());
		values.put("pinyinfirstchar", user.getPinYinFirstChar());
		// Only rows whose uid equals the user's id are changed; the count is 0 when that user has
		// never been saved.
		return this.db.update("t_user", values, "uid=?",
				new String[] { String.valueOf(user.getId()) });
	}

	/**
	 * 删除某用户
	 * 
	 * @param UId
	 * @return
	 */
	public int DelUser(String UId) {
		int count = this.db.delete("t_user", "uid=?", new String[] { String.valueOf(UId) });
		CommFunc.PrintLog(1, "DataHelper", "DelUserInfo" + count);
		return count;
	}

	/**
	 * 查询某个用户信息（首页用户信息）
	 * 
	 * @param UId
	 * @return
	 */
	public User getUser(String UId) {
		User user;
		Cursor cursor = this.db.query("t_user", null, "UID=?",
				new String[] { String.valueOf(UId) }, null, null, null);
		if (cursor.moveToFirst()) {
			try {
				// The User constructor reads the row starting at column 0, the same start used for
				// t_user rows elsewhere in this class.
				user = new User(cursor, 0);
				cursor.close();
				return user;
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		}
		// On the WeiboException path the cursor is still open at this point, so it is closed
		// before null is returned.
		if (!cursor.isClosed())
			cursor.close();
		return null;
	}
	/**
	 * 查询某个用户名称
	 * 
	 * @param UId
	 * @return
	 */
	public String getUserName(String UId) {
		Cursor cursor = this.db.query("t_user", new String[] { "name" }, "UID=?",
				new String[] { String.valueOf(UId) }, null, null, null);
		if (cursor.moveToFirst()) {
			try {
				return cursor.getString(0);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * 由用户名或昵称查出用户ID，本地没有时返回 null
	 */
	public String getUserIdByName(String name) {
		Cursor cursor = this.db.rawQuery("select uid from t_user where name = ? or screenName = ?",
				new String[] { name, name });
		try {
			// With no ORDER BY, when several users share the name, the uid of whichever row SQLite
			// returns first is used.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
	/**
	 * 查询某录音源用户姓名（时间轴用户信息）
	 * 
	 * @param SId
	 * @return
	 */
	public String getUserNameFromeVTimeLine(String SId) {
		Cursor cursor = this.db.query("v_timeline", new String[] { "SNAME" }, "SID=?",
				new String[] { String.valueOf(SId) }, null, null, null);
		if (cursor.moveToFirst()) {
			try {
				return cursor.getString(0);
			} catch (Exception e){
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 取出包含我的听群和叭叭的所有的User
	 * 
	 * @return
	 */
	public Cursor getALLUser(String owner) throws WeiboException {
		// Selects stored users linked to owner through t_myusers, leaving out the owner's own row
		// and the uid 0 row, sorted by screen name. Example: owner "5" with links 5→7 and 5→5
		// gives only user 7.
		String sql = "select * from t_user a where exists (select * from t_myusers b where b.uid=?"
				+ " and a.uid = b.uuid and a.uid <> ?"
				+ " and a.uid <> 0 ) ORDER BY a.screenName ASC;";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(owner), String.valueOf(owner) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 取出用户列表
	 * 
	 * @param whereCause
	 * @return
	 */
	public List<User> getUserList(String whereCause) throws WeiboException {
		List<User> userlist = new ArrayList<User>();
		Cursor cursor = this.db.query("t_user", null, whereCause, null, null,
				null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A WeiboException from building a User propagates to the caller and stops the list.
			User user = new User(cursor, 0);
			userlist.add(user);
			cursor.moveToNext();
		}
		cursor.close();
		return userlist;
	}

	/**
	 * 查询statues表中还未下载的缩略图(有的可能下载了，但下载不完整，也无法判断，这里无视)
	 * 
	 * @return
	 */
	public List<String> getDownPicURLFromStatus() {
		List<String> arr = new ArrayList<String>();

		// There is no DISTINCT, so a thumbnail shared by several statuses appears once per status;
		// both null and empty values are skipped.
		String sql = "select a.thumpic from t_status a where  a.thumpic is not null AND a.thumpic !='' AND  not exists(select b.url from t_image b where a.thumpic = b.url ) order by a._id asc;";

		Cursor cursor = this.db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			arr.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return arr;
	}

	/**
	 * 查询user表中还未下载的头像(有的可能下载了，但下载不完整，也无法判断，这里无视)
	 * 
	 * @return
	 */
	public List<String> getDownProfileURLFromUser() {
		List<String> arr = new ArrayList<String>();
		String sql = "select a.profileimageurl from t_user a where a.profileimageurl is not null and not exists(select b.url from t_image b where a.profileimageurl = b.url) order by a._id asc;";
		Cursor cursor = this.db.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			arr.add(cursor.getString(0));
			cursor.moveToNext();
		}
		cursor.close();
		return arr;
	}

	/**
	 * 添加Image
	 * 
	 * @param info
	 * @return
	 */
	public long SaveImage(TImageInfo info) {
		try {
			ContentValues values = new ContentValues();
			values.put("url", info.getUrl());
			Bitmap bitmap = info.getContent();
			if (bitmap != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				if (os != null && bitmap != null)
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				values.put("content", os.toByteArray());
			}
			// filepath is not written here, so a row saved this way has no file path until
			// UpdateImage sets one.
			values.put("create_at", info.getCreateAt());
			values.put("get_time", info.getGetTime());
			return this.db.replaceOrThrow("t_image", "_id", values);
		} catch (OutOfMemoryError e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 更新Image
	 * 
	 * @param info
	 * @return
	 */
	public int UpdateImage(TImageInfo info) {
		ContentValues values = new ContentValues();
		values.put("url", info.getUrl());
		Bitmap bitmap = info.getContent();
		if (bitmap != null) {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			values.put("content", os.toByteArray());
		}
		values.put("create_at", info.getCreateAt());
		values.put("get_time", info.getGetTime());
		values.put("filepath", info.getFilePath());
		return this.db.update("t_image", values, "url=?",
				new String[] { String.valueOf(info.getUrl()) });
	}

	/**
	 * 删除某Image
	 * 
	 * @param Url
	 * @return
	 */
	public int DelImage(String Url) {
		int count = this.db.delete("t_image", "url=?"
				+ " and content is not NULL", new String[] { String.valueOf(Url) });
		CommFunc.PrintLog(1, "DataHelper", "DelImage" + Url);
		return count;
	}

	/**
	 * Getimage
	 * 
	 * @return
	 */
	public Bitmap getImageBitmap(String url) {
		Bitmap icon = null;
		Cursor cursor = this.db.query("t_image", null, "URL=?",
				new String[] { String.valueOf(url) }, null, null, null);
		try {
			cursor.moveToFirst();
			// Column 2 is read by position as the image blob, matching the layout that getImage
			// also assumes.
			if (!cursor.isAfterLast() && cursor.getBlob(2) != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(cursor
						.getBlob(2));
				icon = BitmapFactory.decodeStream(stream);				
			}
			cursor.close();
		} catch (IllegalStateException e) {
			// 表示 Couldn't read row 0, col 2 from CursorWindow. Make sure the Cursor is initialized correctly before accessing data from it.
			CommFunc.DisplayToast(context, R.string.pic_down_err);
			icon = null;
		}
		return icon;

	}
	
	/**
	 * 读取图片路径
	 * @param url
	 */
	public String getImageFilePath(String url) {		
		Cursor cursor = this.db.query("t_image", null, "URL=?",
				new String[] { String.valueOf(url) }, null, null, null);
			cursor.moveToFirst();
			String url_path;
			url_path = null;
			if (!cursor.isAfterLast()) {
				url_path = cursor.getString(5);
			}
			cursor.close();
		return url_path;
	}

	/**
	 * Getimage
	 * 
	 * @param URL
	 * @return
	 * @throws WeiboException
	 */
	public TImageInfo getImage(String URL) throws WeiboException {
		Cursor cursor = this.db.query("t_image", null, "URL=?",
				new String[] { String.valueOf(URL) }, null, null, null);
		cursor.moveToFirst();
		TImageInfo portrait = null;
		if (!cursor.isAfterLast() && cursor.getString(1) != null) {
			portrait = new TImageInfo();
			portrait.setIdx(cursor.getString(0));
			portrait.setUrl(cursor.getString(1));
			// A row that holds only a file path has no blob, and its content stays null.
			if (cursor.getBlob(2) != null) {
				ByteArrayInputStream stream = new ByteArrayInputStream(cursor
						.getBlob(2));
				Bitmap icon = BitmapFactory.decodeStream(stream);
				portrait.setContent(icon);
			}
			portrait.setCreateAt(cursor.getString(3));
			portrait.setGetTime(cursor.getString(4));
			portrait.setFilePath(cursor.getString(5));
		}
		cursor.close();
		return portrait;

	}
	/**
	 * 创建自己的一条测试的Status
	 */
	public long SaveTestStatus() {
		try {
			ContentValues values = new ContentValues();
			values.put("sid", 0 + "");
			values.put("suid", 0 + "");
			return this.db.replaceOrThrow("t_status", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}
	/**
	 * 保存微博status！
	 * 
	 * @param status
	 * @return
	 */
	public long SaveStatus(Status status) {
		try {
			ContentValues values = new ContentValues();
			values.put("sid", status.getId());
			values.put("text", status.getText());
			values.put("create_at", status.getCreatedAt().toString());
			values.put("thumpic", status.getThumbnail_pic());
			values.put("midpic", status.getBmiddle_pic());
			values.put("originpic", status.getOriginal_pic());
			values.put("longitude", status.getLongitude());
			values.put("latitude", status.getLatitude());
			values.put("location", status.getLocation());
			values.put("locationpic", status.getLocationPic());
			values.put("source", status.getSource());
			values.put("sourceurl", status.getSourceUrl());
			values.put("favorited", status.isFavorited());
			values.put("truncated", status.isTruncated());
			values.put("hasaudio", status.isHasAudio());
			values.put("rtnum", status.getRTNum());
			values.put("commentnum", status.getCommentNum());
			values.put("hasrt", status.isHasRT());
			values.put("meta", status.getMeta());
			// A status without an author is stored with no suid value.
			User author = status.getUser();
			if (author != null)
				values.put("suid", author.getId());
			// 如果是转发微博则存该微博的id，否则存其回复源的id
			if (status.isRetweet()) {
				// Example: a retweet of status 100 written by user 7 stores irt_sid 100 and
				// irt_suid 7; a plain reply stores the ids of the status and user it answers
				// instead.
				values.put("irt_sid", status.getRetweeted_status().getId());
				User user = status.getRetweeted_status().getUser();
				if (user != null)
					values.put("irt_suid", user.getId());
			} else {
				values.put("irt_sid", status.getInReplyToStatusId());
				values.put("irt_suid", status.getInReplyToUserId());
			}
			// irt_screenname always comes from the reply fields, even for a retweet.
			values.put("irt_screenname", status.getInReplyToScreenName());
			return this.db.replaceOrThrow("t_status", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 更新微博status
	 * 
	 * @param status
	 * @return
	 */
	public int UpdateStatus(Status status) {
		ContentValues values = new ContentValues();
		values.put("sid", status.getId());
		values.put("text", status.getText());
		values.put("create_at", status.getCreatedAt().toString());
		values.put("thumpic", status.getThumbnail_pic());
		values.put("midpic", status.getBmiddle_pic());
		values.put("originpic", status.getOriginal_pic());
		values.put("longitude", status.getLongitude());
		values.put("latitude", status.getLatitude());
		values.put("location", status.getLocation());
		values.put("locationpic", status.getLocationPic());
		values.put("source", status.getSource());
		values.put("sourceurl", status.getSourceUrl());
		values.put("favorited", status.isFavorited());
		values.put("truncated", status.isTruncated());
		values.put("hasaudio", status.isHasAudio());
		values.put("rtnum", status.getRTNum());
		values.put("commentnum", status.getCommentNum());
		values.put("hasrt", status.isHasRT());
		values.put("meta", status.getMeta());
		values.put("suid", status.getSuid());
		values.put("irt_sid", status.getInReplyToStatusId());
		values.put("irt_suid", status.getInReplyToUserId());
		values.put("irt_screenname", status.getInReplyToScreenName());
		return this.db.update("t_status", values, "sid=?",
				new String[] { String.valueOf(status.getId()) });
	}

	/**
	 * 删除微博status
	 * 
	 * @param sid
	 * @return
	 */
	public int DelStatus(String sid) {
		int count = this.db.delete("t_status", "sid=?", new String[] { String.valueOf(sid) });
		// 将所有记录也清除
		this.db.delete("t_mystatus", "sid=?", new String[] { String.valueOf(sid) });
		return count;
	}

	/*
	 * 根据sid查找status
	 * 
	 * @param sid
	 * 
	 * @return
	 */
	public Status getStatus(String sid) throws WeiboException {
		Status status;
		Cursor cursor = this.db.query("t_status", null, "sid=?",
				new String[] { String.valueOf(sid) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast() && cursor.getString(1) != null) {
			status = new Status(cursor, 0);
		} else
			status = null;
		cursor.close();
		return status;
	}

	/**
	 * 获取微博列表！
	 * 
	 * @param whereCause
	 * @return
	 */
	public List<Status> getStatusList(String whereCause) throws WeiboException {
		List<Status> statuslist = new ArrayList<Status>();
		Cursor cursor = this.db.query("t_status", null, whereCause, null, null,
				null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Status status = new Status(cursor, 0);
			statuslist.add(status);
			cursor.moveToNext();
		}
		cursor.close();
		return statuslist;
	}

	/**
	 * 根据评论id查找用户id
	 */
	public String getCommentUserId(String commentId) {
		Cursor cursor = this.db.query("t_comment", null, "id = ?",
				new String[] { String.valueOf(commentId) }, null, null, null);
		cursor.moveToFirst();
		// The comment must already be stored. On an empty cursor, getString() throws instead of
		// returning null. Column 5 is read as the user id, and getCommentStatusId reads column 3.
		String userid = cursor.getString(5);
		cursor.close();
		return userid;
	}

	/**
	 * 根据评论id查找被评论微博id
	 */
	public String getCommentStatusId(String commentId) {
		Cursor cursor = this.db.query("t_comment", null, "id = ?",
				new String[] { String.valueOf(commentId) }, null, null, null);
		cursor.moveToFirst();
		String statusId = cursor.getString(3);
		cursor.close();
		return statusId;
	}

	/**
	 * 添加列表上微博与本地用户联系的情况(用户与微博的多对多表)
	 * 
	 * @param mystatus
	 * @return
	 */
	public long SaveMyStatus(TMyStatus mystatus) {
		try {
			ContentValues values = new ContentValues();
			values.put("uid", mystatus.getUid());
			String tltype = mystatus.getTltype();
			// A null or empty timeline type is stored as "0", and a null or empty rsid below is
			// also stored as "0", so these columns never stay empty. Example: tltype "" and rsid
			// null give "0" and "0".
			if (tltype == null || tltype.equals("")) {
				tltype = "0";
			}
			values.put("tltype", tltype);
			values.put("sid", mystatus.getSid());
			String Rsid = mystatus.getRsid();
			if (Rsid == null || Rsid.equals("")) {
				Rsid = "0";
			}
			values.put("rsid", Rsid);
			return this.db.replaceOrThrow("t_mystatus", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 删除该用户的mystatus
	 * 
	 * @param uid
	 * @return
	 */
	public int DelMyStatus(String uid) {
		return this.db.delete("t_mystatus", "uid=?", new String[] { String.valueOf(uid) });
	}

	/**
	 * 删除该用户的被收藏的myfavorites
	 * 
	 * @param sid
	 * @return
	 */
	public int DelMyStatusFavorites(String sid) {
		return this.db.delete("t_mystatus", "sid=? and tltype = \""+ConfigHelper.tltype_favorites+"\"", new String[] { String.valueOf(sid) });
	}

	/**
	 * 检查关注用户关系是否存在
	 * 
	 * @param UId
	 * @param UUid
	 * @return
	 */
	public boolean HaveMyUsers(String UId, String UUid) {

		String sql = "uid=? and uuid=?";
		Cursor cursor = this.db.query("t_myusers", null, sql,
				new String[] { String.valueOf(UId), String.valueOf(UUid) }, null, null,
				null);
		boolean b = cursor.moveToFirst();
		cursor.close();
		return b;
	}

	/**
	 * 获取关注用户关系
	 * 
	 * @param UId
	 * @param UUid
	 * @return
	 */
	public TMyUsers getMyUser(String UId, String UUid) {

		String sql = "uid=? and uuid=?";
		Cursor cursor = this.db.query("t_myusers", null, sql,
				new String[] { String.valueOf(UId), String.valueOf(UUid) }, null, null,
				null);
		cursor.moveToFirst();
		TMyUsers myusers = null;
		if (!cursor.isAfterLast()) {
			myusers = new TMyUsers();
			myusers.setIdx(cursor.getString(0));
			myusers.setUid(cursor.getString(1));
			myusers.setUuid(cursor.getString(2));
			myusers.setPriority(cursor.getString(3));
			myusers.setCreateat(cursor.getString(4));

		}
		cursor.close();
		return myusers;
	}

	/**
	 * 添加关注用户(用户关注用户表)
	 * 
	 * @param myusers
	 * @return
	 */
	public long SaveMyUsers(TMyUsers myusers) {
		try {
			ContentValues values = new ContentValues();
			values.put("uid", myusers.getUid());
			values.put("uuid", myusers.getUuid());
			values.put("priority", myusers.getPriority());
			values.put("create_at", myusers.getCreateat());
			return this.db.replaceOrThrow("t_myusers", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 更新关注用户关系表
	 * 
	 * @param myusers
	 * @return
	 */
	public int UpdateMyUsers(TMyUsers myusers) {
		ContentValues values = new ContentValues();
		values.put("uid", myusers.getUid());
		values.put("uuid", myusers.getUuid());
		values.put("priority", myusers.getPriority());
		values.put("create_at", myusers.getCreateat());
		return this.db.update("t_myusers", values, "uid=? and UUID = ?",
				new String[] { String.valueOf(myusers.getUid()),
						String.valueOf(myusers.getUuid()) });
	}
	/**
	 * 删除关注用户
	 * 
	 * @param uid
	 * @return
	 */
	public int DelMyUsers(String uid) {
		return this.db.delete("t_myusers", "uid=?", new String[] { String.valueOf(uid) });
	}

	/**
	 * 添加粉丝用户(用户的粉丝表)
	 * 
	 * @param followersusers
	 * @return
	 */
	public long SaveFollowersUsers(TFollowersUsers followersusers) {
		try {
			ContentValues values = new ContentValues();
			values.put("owner", followersusers.getOwner());
			values.put("uid", followersusers.getUid());
			values.put("followersuid", followersusers.getFollowersuid());
			return this.db.replaceOrThrow("t_followersusers", "_id", values);
		} catch (Exception e) {
		}
		return -1;

	}

	/**
	 * 更新粉丝关系
	 * 
	 * @param followersusers
	 * @return
	 */
	public int UpdateFollowersUsers(TFollowersUsers followersusers) {
		ContentValues values = new ContentValues();
		values.put("owner", followersusers.getOwner());
		values.put("uid", followersusers.getUid());
		values.put("followersuid", followersusers.getFollowersuid());
		return this.db.update("t_followersusers", values, "_id=?",
				new String[] { String.valueOf(followersusers.getIdx()) });
	}

	/**
	 * 添加朋友用户(用户的朋友表)
	 * 
	 * @param friendsusers
	 * @return
	 */
	public long SaveFriendsUsers(TFriendsUsers friendsusers) {
		try {
			ContentValues values = new ContentValues();
			values.put("owner", friendsusers.getOwner());
			values.put("uid", friendsusers.getUid());
			values.put("friendsuid", friendsusers.getFriendsuid());
			return this.db.replaceOrThrow("t_friendsusers", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 更新朋友关系
	 * 
	 * @param friendsusers
	 * @return
	 */
	public int UpdateFriendsUsers(TFriendsUsers friendsusers) {
		ContentValues values = new ContentValues();
		values.put("owner", friendsusers.getOwner());
		values.put("uid", friendsusers.getUid());
		values.put("friendsuid", friendsusers.getFriendsuid());
		return this.db.update("t_friendsusers", values, "_id=?",
				new String[] { String.valueOf(friendsusers.getIdx()) });
	}

	/**
	 * 根据sql取列表
	 * 
	 * @param strSelection
	 * @return
	 */
	public List<Status> getStatusListFromVTimeLine(String strSelection)
			throws WeiboException {
		List<Status> statuslist = new ArrayList<Status>();
		Cursor cursor = this.db.query("v_timeline", null, strSelection, null,
				null, null, "SSCREATE_AT DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Each view row becomes its own Status, so a status that appears on several timelines
			// is returned several times.
			Status status = new Status(cursor, 1);
			statuslist.add(status);
			cursor.moveToNext();
		}
		cursor.close();
		return statuslist;
	}
	/**
	 * 根据条件取时间轴，按SID分组，SID倒序
	 * 
	 * @param strSelection 条件
	 * @return
	 */
	public Cursor getCursorFromVTimeLine(String strSelection)
			throws WeiboException {
		return this.db.query("v_timeline", null, strSelection, null,
				"SID", null, "SID DESC");
	}

	/**
	 * 根据留声机ID获取草稿的数据
	 * 
	 * @return
	 */
	public DraftBlog getPieceDraft(String blogID) {
		Cursor cursor = this.db.query("t_draft", null, "_id=?",
				new String[] { String.valueOf(blogID) }, null, null, null);
		DraftBlog blog = null;
		if (cursor.moveToFirst()) {
			blog = new DraftBlog();
			blog.setId(cursor.getString(cursor.getColumnIndex("_id")));
			blog.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			blog.setImg_path(cursor.getString(cursor
					.getColumnIndex("img_path")));
			blog.setRecord_path_wav(cursor.getString(cursor
					.getColumnIndex("record_path_wav")));
			blog.setRecord_path_wb(cursor.getString(cursor
					.getColumnIndex("record_path_wb")));
			blog.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
			blog.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
			blog.setRecord_duration(cursor.getString(cursor.getColumnIndex("record_duration")));
		}
		cursor.close();
		return blog;
	}

	/**
	 * 取出数据库中所有的草稿
	 * 
	 * @return
	 */
	public Cursor getCursorDraft() {
		return this.db.query("t_draft", null, null, null, null, null,
				"date DESC");
	}

	/**
	 * 存储草稿,成功返回大于0
	 * 
	 * @param draft
	 *            草稿
	 * @return
	 */
	public long saveDraft(DraftBlog draft) {
		try {
			ContentValues values = new ContentValues();
			values.put("date", draft.getDate());
			values.put("user", draft.getUser());
			values.put("content", draft.getContent());
			values.put("img_path", draft.getImg_path());
			values.put("record_path_wav", draft
					.getRecord_path_wav());
			values.put("record_path_wb", draft.getRecord_path_wb());
			values.put("record_duration", draft
					.getRecord_duration());
			values.put("forward_id", draft.getForward_id());
			values.put("latitude",draft.getLatitude());
			values.put("Longitude", draft.getLongitude());
			return this.db.replaceOrThrow("t_draft", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;
	}

	/**
	 * 更新草稿
	 * 
	 * @param draft
	 * @return
	 */
	public int UpdateDraft(DraftBlog draft) {
		ContentValues values = new ContentValues();
		values.put("_id", draft.getId());
		values.put("date", draft.getDate());
		values.put("user", draft.getUser());
		values.put("content", draft.getContent());
		values.put("img_path", draft.getImg_path());
		values.put("record_path_wav", draft.getRecord_path_wav());
		values.put("record_path_wb", draft.getRecord_path_wb());
		values.put("record_duration", draft.getRecord_duration());
		values.put("forward_id", draft.getForward_id());
		values.put("latitude", draft.getLatitude());
		values.put("Longitude", draft.getLongitude());
		return this.db.update("t_draft", values, "_id" + "=?",
				new String[] { String.valueOf(draft.getId()) });
	}

	/**
	 * 删除某个草稿
	 * 
	 * @param id
	 * @return
	 */
	public int DelDraft(String id) {
		return this.db.delete("t_draft", "_id=?", new String[] { String.valueOf(id) });
	}

	/**
	 * 根据sql语句取出timeline
	 * 
	 * @param strSelection
	 * @return
	 */
	public Cursor getFavoritesActivityCursorFromVTimeLine(String strSelection)
			throws WeiboException {
		return this.db.query("v_timeline", null, strSelection, null,
				"SID", null, "mystatusidx ASC");
	}

	/**
	 * 判断是否是收藏的列表
	 * 
	 * @param statusid
	 * @return
	 * @throws WeiboException
	 */
	public boolean isFavoritesActivity(String statusid) throws WeiboException {
		Cursor c = this.db.query("v_timeline", null, " timeline = "
				+ ConfigHelper.tltype_favorites + " and SID = ?",
				new String[] { String.valueOf(statusid) }, null, null, null);
		c.moveToFirst();
		if (c.isAfterLast()) {
			c.close();
			return false;
		}
		c.close();
		return true;
	} 

	/**
	 * A null id deletes every draft; otherwise only the draft whose _id equals id is removed, and
	 * the id is written straight into the SQL text.
	 */
	public void deleteDraft(Integer id) {
		if (id != null) {
			this.db.delete("t_draft", "_id=" + id, null);			
		} else {
			this.db.delete("t_draft", null, null);
		}
	}
	/**
	 * 根据 sql 语句取出这个用户user
	 * 
	 * @param owner
	 * @param sId
	 * @return
	 */
	public User getUserFromVTimeLine(String owner, String sId)
			throws WeiboException {
		String sql = "OWNER=? and sid = ?";

		Cursor cursor = this.db.query("v_timeline", null, sql,
				new String[] { String.valueOf(owner), String.valueOf(sId) }, null, null, null);
		cursor.moveToFirst();
		User user = null;
		if (!cursor.isAfterLast()) {
			user = new User(cursor, 24);
		}
		cursor.close();
		return user;
	}
	/**
	 * 返回处于某个用户FollowerList的列表
	 * 
	 * @param owner
	 * @param userid
	 * @return
	 */
	public Cursor getFollowersList(String owner, String userid) {
		String sql = "select * from t_user a where exists (select * from t_followersusers b where b.owner=?"
				+ " and b.uid=?"
				+ " and a.uid = b.followersuid );";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(owner), String.valueOf(userid) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 返回处于某个用户FriendsList的列表
	 * 
	 * @param owner
	 * @param userid
	 * @return
	 */
	public Cursor getFriendsList(String owner, String userid) {
		String sql = "select * from t_user a where exists (select * from t_friendsusers b where b.owner=?"
				+ " and b.uid=?"
				+ " and a.uid = b.friendsuid );";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(owner), String.valueOf(userid) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 根据用户 owner和friendId判断两个用户是否是好友关系
	 * 
	 * @param owner
	 * @param friendId
	 * @return
	 */
	public boolean whetherBeFriend(String owner, String friendId) {
		String sql = "select * from t_user a where exists (select * from t_friendsusers b where b.owner=?"
				+ " and b.uid=?"
				+ " and b.friendsuid=?"
				+ " and a.uid = b.friendsuid );";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(owner), String.valueOf(owner),
				String.valueOf(friendId) });
		if (cursor.getCount() != 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 取消某用户对friendId的关注
	 * 
	 * @param owner
	 * @param userId
	 * @param friendId
	 */
	public void deleteFriendship(String owner, String userId, String friendId) {
		int count = this.db.delete("t_friendsusers", "owner=?"
				+ " and uid=? and friendsuid=?",
				new String[] { String.valueOf(owner), String.valueOf(userId),
						String.valueOf(friendId) });
		CommFunc.PrintLog(1, "DataHelper", "deleteFriendship--id+"
				+ count);
	}

	/**
	 * 返回用户owner的用户userid的statuslist
	 * 
	 * @param owner
	 * @param userid
	 * @return
	 */
	public Cursor getOthersStatusList(String owner, String userid) {
		String sql = "select * from v_timeline a where exists (select * from t_othersstatus b where b.owner=?"
				+ " and b.uid=?"
				+ " and a.SID = b.statusuid ) order by SID desc ;";
		Cursor cursor = this.db.rawQuery(sql, new String[] {
				String.valueOf(owner), String.valueOf(userid) });
		cursor.moveToFirst();
		return cursor;
	}
	
	/**
	 * 查询用户 userid的发言列表
	 * 
	 * @param userid
	 * @return
	 */
	public Cursor getUserStatusCursor(String userid) {
		String sql = "select * from v_timeline where timeline=" + "\""
				+ ConfigHelper.tltype_user_status + "\" and suid=?"
				+ " group by SID order by SID desc ;";
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(userid) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 取出对于录音微博来自的用户Id
	 * 
	 * @param strSid
	 * @return
	 * @throws WeiboException
	 */
	public String getUserIdFromVTimeLine(String strSid) throws WeiboException {
		String sql = "SELECT SUID FROM v_timeline WHERE SID=?";
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(strSid) });
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			String userId = cursor.getString(0);
			cursor.close();
			return userId;
		}
		cursor.close();
		return null;
	}

	/**
	 * 根据 strSelection 取出用户表
	 * 
	 * @param strSelection
	 * @return
	 */
	public List<User> getUsersListFromVUser(String strSelection) {
		List<User> userslist = new ArrayList<User>();
		Cursor cursor = this.db.query("v_user", null, strSelection, null, null,
				null, "SPRIORITY DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			try {
				User user = new User(cursor, 2);
				userslist.add(user);
				cursor.moveToNext();
			} catch (WeiboException e) {
				if ( !cursor.isClosed() )
					cursor.close();
				e.printStackTrace();
				break;
			}
		}
		// The catch may already have closed the cursor, so it is only closed here if it is still
		// open.
		if ( !cursor.isClosed() )
			cursor.close();
		
		return userslist;
	}

	/**
	 * 存储评论
	 * 
	 * @param comment
	 * @return
	 */
	public long saveComment(Comment comment) {
		try {
			ContentValues values = new ContentValues();
			User comUser = comment.getUser();
			if (comUser != null) {
				values.put("uid", comUser.getId());
				values.put("created_at", comment.getCreatedAt().toString());
				values.put("id", comment.getId());
				values.put("status_id", comment.getStatusId());
				values.put("text", comment.getText());
				return this.db.replaceOrThrow("t_comment", "_id", values);
			}
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;
	}

	/**
	 * 取出某sid的评论列表
	 * 
	 * @param sid
	 * @return
	 */
	public List<Comment> getListComment(String sid) {
		List<Comment> commentList = new ArrayList<Comment>();
		Cursor cursor = this.db.query("t_comment", null, "status_id=?",
				new String[] { String.valueOf(sid) }, null, null, "status_id DESC");
		// A fresh cursor starts before the first row, so moveToNext alone steps through every row,
		// including the first.
		while (cursor.moveToNext()) {
			try {
				commentList.add(new Comment(cursor, 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return commentList;
	}

	/**
	 * 取某评论，看是否已存在
	 * 
	 * @return
	 */
	public boolean haveComment(String cid) {
		Cursor cursor = this.db.query("t_comment", null, "id = ?",
				new String[] { String.valueOf(cid) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 检查ownercomment是否存在
	 * 
	 * @return
	 */
	public boolean haveOwnerComment(String cid, String ownerid) {
		Cursor cursor = this.db.query("t_ownercomment", null,
				"commentid = ? and owner = ?",
				new String[] { String.valueOf(cid), String.valueOf(ownerid) },
				null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * 保存ownercomment
	 * 
	 * @param ownerComment
	 * @return
	 */
	public long saveOwnerComment(OwnerComment ownerComment) {
		try {
			ContentValues values = new ContentValues();
			values.put("owner", ownerComment.getOwner());
			values.put("commentid", ownerComment.getCommentid());
			return this.db.replaceOrThrow("t_ownercomment", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 返回我的评论列表
	 * 
	 * @return
	 */
	public Cursor getCursorOwnerComment(String ownerid) {
		String sql = "select * from t_comment a where exists (select * from t_ownercomment b where b.owner="
				+ "?"
				+ " and a.id = b.commentid )group by id order by id desc ;";
		Cursor cursor = this.db.rawQuery(sql, new String[] { String.valueOf(ownerid) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 保存声音微博
	 * 
	 * @param voicestatus
	 * @return
	 */
	public long saveVoiceStatus(TVoiceStatus voicestatus) {
		try {
			ContentValues values = new ContentValues();
			values.put("voiceid", voicestatus.getVoiceId());
			values.put("title", voicestatus.getTitle());
			values.put("score", voicestatus.getScore());
			values.put("voiceurl", voicestatus.getVoiceURL());
			values.put("timelen", voicestatus.getTimeLen());
			values.put("sid", voicestatus.getSid());
			return this.db.replaceOrThrow("t_voicestatus", "_id", values);
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;

	}

	/**
	 * 取出声音列表
	 * 
	 * @param strSelection
	 * @return
	 */
	public List<TVoiceStatus> getVoiceStatus(String strSelection) {
		List<TVoiceStatus> vstatuslist = new ArrayList<TVoiceStatus>();
		Cursor cursor = this.db.query("t_voicestatus", null, strSelection,
				null, null, null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TVoiceStatus vstatus = new TVoiceStatus();
			vstatus.setVoiceId(cursor.getString(cursor
					.getColumnIndex("voiceid")));
			vstatus.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			vstatus.setScore(cursor.getString(cursor
					.getColumnIndex("score")));
			vstatus.setVoiceURL(cursor.getString(cursor
					.getColumnIndex("voiceurl")));
			vstatus.setTimeLen(cursor.getString(cursor
					.getColumnIndex("timelen")));
			vstatus.setSid(cursor.getString(cursor
					.getColumnIndex("sid")));
			vstatuslist.add(vstatus);
			cursor.moveToNext();
		}
		cursor.close();
		return vstatuslist;
	}

	/**
	 * 取出声音列表
	 * 
	 * @param strSelection
	 * @return
	 */
	public Cursor getVoiceStatusByCursor(String strSelection) {
		Cursor cursor = this.db.query("t_voicestatus", null, strSelection,
				null, null, null, "_id DESC");
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 检查voicestatus是否存在
	 * 
	 * @return
	 */
	public boolean haveVoiceStatus(String sid) {
		Cursor cursor = this.db.query("t_voicestatus", null, "sid = ?",
				new String[] { String.valueOf(sid) }, null, null, null);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * 通过sid 获取uid
	 * 
	 * @param sid
	 * @return uid
	 */
	public String getVoiceUserId(String sid) {
		Cursor cursor = this.db.query("t_status", null, "sid = ?",
				new String[] { String.valueOf(sid) }, null, null, null);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return null;
		}
		String uid = cursor.getString(cursor.getColumnIndex("suid"));
		cursor.close();
		return uid;
	}

	/**
	 * 更新声音微博
	 * 
	 * @param voicestatus
	 * @return
	 */
	public long updateVoiceStatus(TVoiceStatus voicestatus) {
		ContentValues values = new ContentValues();
		values.put("voiceid", voicestatus.getVoiceId());
		values.put("title", voicestatus.getTitle());
		values.put("score", voicestatus.getScore());
		values.put("voiceurl", voicestatus.getVoiceURL());
		values.put("timelen", voicestatus.getTimeLen());
		values.put("sid", voicestatus.getSid());

		return this.db.update("t_voicestatus", values, "_id=?",
				new String[] { String.valueOf(voicestatus.getIdx()) });
	}

	/**
	 * 检查myvoicestatus是否存在
	 * 
	 * @return
	 */
	public boolean haveMyVoiceStatus(String sid) {
		Cursor cursor = this.db.query("t_myvoicestatus", null,
				"ownerid = ? and sid = ?",
				new String[] { String.valueOf(ConfigHelper.LoginUserID), String.valueOf(sid) },
				null, null, null);
		cursor.moveToFirst();
		if (cursor.isAfterLast()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * 保存myvoicestatus
	 * 
	 * @param voicestatus
	 * @return
	 */
	public long saveMyVoiceStatus(TMyVoiceStatus voicestatus) {
		ContentValues values = new ContentValues();
		values.put("ownerid", voicestatus.getOwnerid());
		values.put("sid", voicestatus.getSid());
		// A Boolean is stored by SQLite as the integer 1 or 0, which isCommentVoiceStatus later
		// reads back as "1" or "0".
		values.put("iscomment", voicestatus.isIscomment());
		return this.db.replaceOrThrow("t_myvoicestatus", "_id", values);
	}

	/**
	 * 判断音频微博是否被评论
	 * @param sid
	 * @return
	 */
	public boolean isCommentVoiceStatus(String sid) {
		Cursor cursor = this.db.query("t_myvoicestatus", null, "sid = ?",
				new String[] { String.valueOf(sid) }, null, null, null);
		cursor.moveToFirst();
		if(cursor.getString(cursor.getColumnIndex("iscomment")).equals("0")){
			cursor.close();
			return false;
		} else {
			cursor.close();
			return true;
		}
	}
	/**
	 * 更新myvoicestatus
	 * 
	 * @param voicestatus
	 * @return
	 */
	public long updateMyVoiceStatus(TMyVoiceStatus voicestatus) {
		ContentValues values = new ContentValues();
		values.put("ownerid", voicestatus.getOwnerid());
		values.put("sid", voicestatus.getSid());
		values.put("iscomment", voicestatus.isIscomment());
		return this.db.update("t_myvoicestatus", values, "sid=?",
				new String[] { String.valueOf(voicestatus.getSid()) });
	}
	
	/**
	 * 返回myvoicestatus的cursor对音频进行评分
	 * 
	 * @return
	 */
	public Cursor getMyVoiceStatusByCursor() {
		String sql = "select * from t_voicestatus a where exists (select * from t_myvoicestatus b where b.ownerid = ?"
				+ " and b.sid = a.sid ) order by voiceid desc ;";
		Cursor cursor = this.db.rawQuery(sql,
				new String[] { String.valueOf(ConfigHelper.LoginUserID) });
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 取出用户表
	 * 
	 * @param strSelection
	 * @return
	 */
	public Cursor getUsersListFromVUserCursor(String strSelection) {
		return this.db.query("v_user", null, strSelection, null, null,
				null, "SPRIORITY DESC");
	}

	/**
	 * setChanged must come first, because Observable's notifyObservers does nothing unless the
	 * changed flag is set; after notifying, the flag is cleared again.
	 */
	public void dbChanged(Object object) {
		setChanged();
		notifyObservers(object);
	}

	/**
	 * 存储identify
	 * 
	 * @param info
	 * @return
	 */
	public long saveIndentifyBlog(IndentifyInfo info) {
		try {
			Cursor cursor = getIndentifyCursor(info.getBlog_id());
			if(cursor.moveToFirst()) {
				cursor.close();
				return -1;
			} else {
				cursor.close();
				ContentValues values = new ContentValues();
				values.put("blog_id", info.getBlog_id());
				values.put("record_path", info.getRecord_path());
				values.put("record_url", info.getRecord_url());
				return this.db.replaceOrThrow("t_indentify", "_id", values);
			}
		} catch (Exception e) {
			CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
		}
		return -1;
	}
	
		/**
		 * A null path clears record_path; a value that starts with "http" goes to record_url; any
		 * other value is treated as a local path. Only one column changes per call, and nothing
		 * changes when blog_id has no row.
		 */
		public void updateIndentifyBlog(String id, String path) {
			 ContentValues values = new ContentValues();
			 if(path == null){
			     values.put("record_path", path);
			 }else{
				 if(path.startsWith("http")){
							values.put("record_url", path);
				 }else{
						values.put("record_path", path);
				 }
			 }
			 this.db.update("t_indentify", values, "blog_id=?", new String[] { String.valueOf(id) });
		}
		
		/**
		 * 读取语音链接和路径，有记录时填入info
		 * @param iRecordInfo
		 */
		public void  fillRecordInfo(RecordImg.RecordInfo iRecordInfo) {
			Cursor cursor = getIndentifyCursor(iRecordInfo.blogID);
			if(cursor.moveToFirst()) {
				String url = cursor.getString(cursor.getColumnIndex("record_url"));
				String path = cursor.getString(cursor.getColumnIndex("record_path"));
					iRecordInfo.setPath(path);
					iRecordInfo.setUrl(url);
				  iRecordInfo.setHaveRecord(true);
			}
			cursor.close();			
		}
		
		/**
		 * Returns an unread cursor that the caller must close; saveIndentifyBlog and
		 * fillRecordInfo both close theirs.
		 */
		public Cursor getIndentifyCursor(String blogID){
			return this.db.query("t_indentify", null, "blog_id=?",
					new String[] { String.valueOf(blogID) }, null, null, null);
		}
		
		/**
		 * 保存用户行为
		 * 
		 * @param userBeHave
		 * @return
		 */
		public long SaveTUserBeHave(Context context, TUserBeHave userBeHave) {
			try {
				CommFunc.PrintLog(Log.VERBOSE, "DataHelper", userBeHave.toString());
				ContentValues values = new ContentValues();
				values.put("EVT", userBeHave.getEvent());
				values.put("TIME", userBeHave.getStart_time());
				values.put("TIMELONG", userBeHave.getLong_time());
				values.put("HD", ConfigHelper.getAuthInfo(context).getHdid());
				values.put("WBID", userBeHave.getWbid());
				values.put("NET", userBeHave.getNet());

				return this.db.replaceOrThrow("t_behave", "_id", values);
			} catch (Exception e) {
				CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
			}
			return -1;
		}
		
		/**
		 * 更新用户行为的HD
		 * @param context
		 * @return
		 */
		public  long updateTUserBeHaveHD(Context context){
			  try{
				 ContentValues values = new ContentValues();
				 values.put("HD", ConfigHelper.getAuthInfo(context).getHdid());
				 return this.db.update("t_behave", values , null, null);  
			  }catch (Exception e) {
				CommFunc.PrintLog(Log.WARN, "DataHelper", e.getMessage());
			}
			return -1;
		}
		/**
		 * 删除用户行为表
		 * 
		 * @return
		 */
		public int DelTUserBeHave() {
			int count = this.db.delete("t_behave", null, null);
			CommFunc.PrintLog(1, "DataHelper", "DelUserbehave" + count);
			return count;
		}
		/**
		 * 获得用户行为
		 * @param strSelection
		 * @param apppver
		 * @return
		 */
		public JSONArray getTUserBeHave(String strSelection,String apppver) {
			Cursor cursor = this.db.query("t_behave", null, strSelection, null,
					null, null, "_id ASC");
			List<JSONObject> jsonList = new ArrayList<JSONObject>();
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				try {
					// Columns 1, 2, 3, 5 and 6 are read by position; column 4 is skipped because
					// hd comes from the current auth info for every row.
					String value = cursor.getString(1);
					// Each null column becomes an empty string, so every key is always present in
					// the JSON object.
					json.put("evt", value == null ? "" : value);
					value = cursor.getString(2);
					json.put("time", value == null ? "" : value);
					value = cursor.getString(3);
					json.put("timelong", value == null ? "" : value);
					value = ConfigHelper.getAuthInfo(context).getHdid();
					json.put("hd", value == null ? "" : value);
					value = cursor.getString(5);
					json.put("wbid", value == null ? "" : value);
					value = cursor.getString(6);
					json.put("net", value == null ? "" : value);					
					json.put("appver", apppver == null ? "" : apppver);
					// Its result is not used; the call comes before CHANNEL is read.
					ConfigHelper.getWeiBoInst();
					value = Weibo.CHANNEL;
					json.put("chn", value == null ? "" : value);
					value = "android"; 
					json.put("platform",value == null ? "" : value);
					jsonList.add(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jsonList.size() > 0) {
				cursor.close();
				return new JSONArray(jsonList);
			}
			cursor.close();
			return null;
		}

}
