/*
 * Builds the app's local SQLite schema through Android's SQLiteOpenHelper, which calls onCreate
 * once when the database file is first created and onUpgrade when the version passed to the
 * constructor is higher than the stored one. The public table-name constants let other code refer
 * to tables without retyping literals. onCreate runs the table statements first, then the unique
 * indexes, then three views that join those tables for reading. All views are plain inner joins,
 * so a row reaches a view only when every joined table has a matching row.
 */
package com.brinofen.mwuaah.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every table uses "_id integer primary key", which SQLite treats as the rowid, so an insert that
 * leaves _id out gets the next id.
 */
public class SqliteHelper  extends SQLiteOpenHelper{

	public static final  String TB_AUTH="t_auth";  //鉴权
	public static final  String TB_USER="t_user"; //用户表
	public static final  String TB_STATUS="t_status"; //微博信息表
	public static final  String TB_MYSTATUS="t_mystatus"; //用户与微博对应信息表
	public static final  String TB_MYUSERS = "t_myusers"; //用户定制列表
	public static final  String TB_FOLLOWERSUSERS = "t_followersusers"; //粉丝
	public static final  String TB_FRIENDSUSERS = "t_friendsusers"; //关注
	public static final  String TB_COMMENT = "t_comment"; //评论表
	public static final  String TB_IMAGE = "t_image";//图片表
	public static final  String TB_DRAFT = "t_draft";//草稿箱表
	public static final  String TB_VOICESTATUS = "t_voicestatus";//用户上传的声音微博
	public static final  String TB_BEHAVE = "t_behave";//用户行为分析
	public static final  String TB_INDENTIFY = "t_indentify";//用户声音提示/声音指令录音存储
	public static final  String TB_PROVINCE = "t_province";
	public static final  String TB_CITY = "t_city";
	public static final  String TB_PICTURE = "t_picture"; //图片表
    public static final  String TB_OWNERCOMMENT = "t_ownercomment"; //用户查看过的微博评论
    public static final  String TB_MYVOICESTATUS = "t_myvoicestatus"; //用户查看过的语音微博
    public static final  String TB_AUDIO = "t_audio"; //语音表

    /**
     * These names match the views built from sql_timeline and sql_user; v_image, built from
     * sql_image, has no constant here.
     */
    public static final  String TBV_TIMELINE = "v_timeline";
    public static final  String TBV_USER = "v_user";

    
	private static String LOGTAG = "SqliteHelper";
	

	/**
	 * The name and version go straight to SQLiteOpenHelper, and the version chosen here decides
	 * whether onCreate or onUpgrade runs when the database is opened.
	 */
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Empty body, so raising the version number leaves tables, indexes and views on an existing
	 * device as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}


	/**
	 * Runs only on a brand-new database file. Each statement goes through execSQL, so any SQL
	 * error throws and stops the steps after it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		CommFunc.PrintLog(1, LOGTAG, "onCreate--begin");
		
		//授权信息
		String strTableName = TB_AUTH;
	    // Varchar columns have TEXT affinity in SQLite, so the numeric DEFAULT (0) is stored as
	    // the text '0'. userId is unique, so a second row for the same user fails unless the
	    // caller resolves the conflict.
	    String strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "userId varchar unique,"
				+ "token varchar,"
				+ "tokenSecret varchar,"
				+ "useraccount varchar,"
	    		+ "brinofen_id varchar DEFAULT (0),"
	       	    + "brinofen_session_id varchar DEFAULT (0),"
	       	    + "hdid varchar DEFAULT (0),"       	   
                + "voicelevel INT DEFAULT (0),"
				+ "voice_tip varchar DEFAULT (0),"
				+ "voice_transmit varchar DEFAULT (0) " 
				+")";
        
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);
			
		//用户信息表
		strTableName = TB_USER;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "uid varchar unique,"
				+ "name varchar,"
				+ "screenName varchar,"
				+ "province varchar,"
				+ "city varchar,"
				+ "location varchar,"
				+ "description varchar,"
				+ "url varchar,"
				+ "profileimageurl varchar,"
				+ "domain varchar,"
				+ "gender varchar,"
				+ "followerscount INT DEFAULT (0),"
				+ "friendscount INT DEFAULT (0),"
				+ "statusescount INT DEFAULT (0),"
				+ "favoritescount INT DEFAULT (0),"
				+ "created_at varchar,"
				+ "following varchar,"
				+ "verified varchar,"
				+ "allowallactmsg varchar,"
				+ "geoenabled varchar,"
				+ "updatetime varchar,"	
				+ "priority varchar,"
				+ "firstchar varchar,"
				+ "pinyin varchar,"
		    	+ "pinyinfirstchar varchar" 
				+")";
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);

				
		//微博信息表
		strTableName = TB_STATUS;
	    // sid is unique, so each status is stored once and shared by every user and timeline that
	    // points at it through t_mystatus.
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
	    		+ "(_id integer primary key,"
	    		+ "sid varchar unique,"
	    		+ "text varchar,"
	    		+ "create_at varchar,"
	    		+ "thumpic varchar,"
	    		+ "midpic varchar,"
	    		+ "originpic varchar,"
	    		+ "longitude varchar,"
	    		+ "latitude varchar,"
	    		+ "location varchar,"
	    		+ "locationpic varchar,"
	    		+ "source varchar,"
	    		+ "sourceurl varchar,"
	    		+ "favorited varchar,"
	    		+ "truncated varchar,"
	    		+ "hasaudio varchar,"
	    		+ "rtnum INT DEFAULT (0),"
	    		+ "commentnum INT DEFAULT (0),"
	    		+ "hasrt varchar,"
	    		+ "meta varchar,"
	    		+ "suid varchar,"
	    		+ "irt_sid varchar,"
	    		+ "irt_suid varchar,"
	    		+ "irt_screenname varchar"	
				+")";
		db.execSQL(strSql);
	    CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);
		
		//图片信息表
		strTableName = TB_IMAGE;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "url varchar unique,"
				+ "content blob,"
				+ "create_at varchar,"
				+ "get_time varchar, "
				+ "filepath filepath"
			    +")";
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);
				
	    //用户与微博对应表
		strTableName = TB_MYSTATUS;
	    // tltype and rsid are INT columns, while sid stays text to match t_status.sid.
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "uid varchar,"
				+ "tltype INT DEFAULT (0),"
				+ "sid varchar,"
				+ "rsid INT DEFAULT (0) "
			    +")";
		db.execSQL(strSql);
		
		// One row per user, timeline type and status. For example, ('u1', 0, 's9') and ('u1', 1,
		// 's9') may both exist, but a second ('u1', 0, 's9') violates the index.
		strSql = "CREATE UNIQUE INDEX [uk_mystatus] ON [" + strTableName + "] ([uid], [tltype], [sid]);";
		db.execSQL(strSql);
		
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);

	    //定制用户列表
		strTableName = TB_MYUSERS;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "uid varchar ,"
				+ "uuid varchar DEFAULT ('0'),"
				+ "priority varchar DEFAULT ('0'),"
				+ "create_at varchar"
			    +")";
		db.execSQL(strSql);
		
		// Uniqueness covers priority as well, so the same uid and uuid pair may appear once for
		// each distinct priority value.
		strSql = "CREATE UNIQUE INDEX [uk_user] ON [" + strTableName + "] ([uid], [uuid],[priority]);";
		db.execSQL(strSql);

		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);
		
	    //粉丝
		strTableName = TB_FOLLOWERSUSERS;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "owner varchar ,"
				+ "uid varchar ,"
				+ "followersuid varchar"
			    +")";
		db.execSQL(strSql);
		
		// Each owner can record a given follower link only once.
		strSql = "CREATE UNIQUE INDEX [uk_followuser] ON [" + strTableName + "] ([owner], [uid],[followersuid]);";
		db.execSQL(strSql);
		
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);

	    //关注对象
		strTableName = TB_FRIENDSUSERS;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "owner varchar ,"
				+ "uid varchar ,"
				+ "friendsuid varchar"
			    +")";
		db.execSQL(strSql);
		
		strSql = "CREATE UNIQUE INDEX [uk_frienduser] ON [" + strTableName + "] ([owner], [uid],[friendsuid]);";
		db.execSQL(strSql);
		
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);
		
		
	    //评论
		strTableName = TB_COMMENT;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key, "
				+ "id varchar unique,"
				+ "created_at varchar,"
				+ "status_id varchar,"
				+ "text varchar,"
				+ "uid varchar "
			    +")";
		db.execSQL(strSql);
		
		
	 
	    //草稿箱
		strTableName = TB_DRAFT;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key, "
				+ "date varchar,"
				+ "user varchar,"
				+ "content varchar,"
				+ "img_path varchar,"  
				+ "latitude varchar,"
				+ "Longitude varchar,"
			    + "forward_id varchar,"    //原微博ID
			    + "record_duration varchar,"  //录音长度
				+ "record_path_wav varchar,"  //录音wav文件路径
			    + "record_path_wb varchar "       //录音wb文件路径
				+")";
		db.execSQL(strSql);
		
		
		
		//t_voicestatus：声音微博
		strTableName = TB_VOICESTATUS;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key, "
				+ "voiceid int64 unique,"
				+ "title varchar,"
				+ "score varchar,"
			    + "voiceurl varchar,"
				+ "timelen varchar,"
				+ "sid varchar "
				+")";
		db.execSQL(strSql);
		
		
		//用户行为
		strTableName = TB_BEHAVE;
	    // EVT is NOT NULL, so a behaviour row inserted without an event name fails.
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "EVT varchar not null,"
				+ "TIME varchar,"
				+ "TIMELONG varchar,"
				+ "HD varchar,"
				+ "WBID varchar,"
				+ "NET integer"
			    +")";
		db.execSQL(strSql);
		
		//用户声音提示/声音指令录音存储
		strTableName = TB_INDENTIFY;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key, "
				+ "blog_id varchar,"
				+ "record_path varchar,"   //录音本地路径
				+ "record_url varchar,"    //录音URL路径
				+ "voiceurl varchar"    //录音URL路径
				+")";
		db.execSQL(strSql);
		
			
 
        //查看过的评论
	    strTableName = TB_OWNERCOMMENT;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key,"
				+ "owner varchar ,"
				+ "commentid varchar "
			    +")";
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + strTableName);

        //查看过的语音微博
	    strTableName = TB_MYVOICESTATUS;
	    strSql = "CREATE TABLE IF NOT EXISTS " + strTableName
				+ "(_id integer primary key, "
				+ "ownerid varchar,"
				+ "sid varchar,"
				+ "iscomment bit "
				+")";
		db.execSQL(strSql);
		
			
		// One row per viewer and voice status, so marking the same sid seen twice for one ownerid
		// hits the index.
		strSql = "CREATE UNIQUE INDEX [uk_myvoicestatus] ON [" + strTableName + "] ([ownerid], [sid]);";
		db.execSQL(strSql);

		
		//创建视图：用户与微博视图-V_TIMELINE
		strSql=sql_timeline;
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + TBV_TIMELINE);
		//创建视图：用户视图-V_USER
		strSql=sql_user;
		db.execSQL(strSql);
		CommFunc.PrintLog(1, LOGTAG, "onCreate:" + TBV_USER);
				
		//创建视图：图片视图-V_IMAGE
		strSql=sql_image;
		db.execSQL(strSql);

		
	}
	
	
	
	/**
	 * OWNER is t_myusers.uid and the joined user row is the one whose uid equals t_myusers.uuid.
	 * Priority is varchar, so the ORDER BY is textual: '10' sorts before '9'.
	 */
	public static final String sql_user = "CREATE VIEW IF NOT EXISTS " +
			  "[v_user] " +
			  "AS " +
			  "SELECT A.UID OWNER ,A.PRIORITY SPRIORITY, B.* " +
			  "FROM T_MYUSERS A,T_USER B " +
			  "WHERE A.[UUID] = B.UID " +
			  "ORDER BY A.PRIORITY;";
    
	
	/**
	 * Links a user's profileimageurl to the cached t_image row with the same url. A user with no
	 * cached image produces no row.
	 */
	public static final String sql_image = "CREATE VIEW IF NOT EXISTS " +
			  "[v_image] " +
			  "AS " +
			  "SELECT A.UID OWNER ,A.name name, B.* " +
			  "FROM T_user A,T_image B " +
			  "WHERE A.[profileimageurl] = B.URL " +
			  "ORDER BY A.UID;";
	
	/**
	 * Joins t_mystatus (A) to the status it lists (B) and its author (D), and to the status named
	 * by rsid (C) and its author (E). B and D columns carry an S prefix and C and E columns an R
	 * prefix, and mystatusidx exposes A._id. Table names are case-insensitive in SQLite, so
	 * T_MYSTATUS refers to t_mystatus. Because every join is inner, a t_mystatus row appears only
	 * when both sid and rsid match t_status rows and both authors exist in t_user.
	 */
	public static final String sql_timeline = "CREATE VIEW IF NOT EXISTS " +
			  "v_timeline " +
			 "AS " +
			 " SELECT A.[tltype] timeline,a.uid OWNER, B.SID SID,B.TEXT STEXT ,B.CREATE_AT SSCREATE_AT," +
			 "B.THUMPIC STHUMPIC,B.MIDPIC SMIDPIC,B.ORIGINPIC SORIGINPIC, " +
			 "B.LONGITUDE SLON,B.LATITUDE SLAT,B.LOCATION SLOCA,B.LOCATIONPIC SLOCAPIC, " +
			 "B.SOURCE SSOURCE,B.SOURCEURL SSOURCEURL, B.FAVORITED SFAVORITED, " +
			 "B.TRUNCATED SISTRUNC,B.HASAUDIO SHASAUDIO, B.RTNUM SRTNUM,B.COMMENTNUM SCOMMENTNUM,B.HASRT SHASRT," +
			 "B.META SMETA, B.SUID SSUID, B.IRT_SID SIRT_SID, B.IRT_SUID SIRT_SUID, B.IRT_SCREENNAME SIRT_SCREENNAME, " +
			 "D.UID SUID,D.NAME SNAME,D.SCREENNAME SSCREENNAME,D.PROVINCE SPROVINCE,D.CITY SCITY," +
			 "D.LOCATION SULOCATION,D.DESCRIPTION SDESCRIPTION,D.URL SURL,D.PROFILEIMAGEURL SPROFILEIMAGEUR," +
			 "D.DOMAIN SDOMAIN,D.GENDER SGENDER,D.FOLLOWERSCOUNT SFOLLOWERSCOUNT,D.FRIENDSCOUNT SFRIENDSCOUNT," +
			 "D.STATUSESCOUNT SSTATUSESCOUNT,D.FAVORITESCOUNT SFAVORITESCOUNT,D.CREATED_AT SCREATED_AT," +
			 "D.FOLLOWING SFOLLOWING,D.VERIFIED SVERIFIED,D.ALLOWALLACTMSG SALLOWALLACTMSG,D.GEOENABLED SGEOENABLED," +
			 "D.UPDATETIME SUPDATETIME,D.PRIORITY SPRIORITY, D.FIRSTCHAR SFIRSTCHAR,D.PINYINFIRSTCHAR SPINYINFIRSTCHARS," +
			 "D.PINYIN SPINYIN," +
			 "C.SID RSID,C.TEXT RTEXT ,C.CREATE_AT RSCREATE_AT," +
			 "C.THUMPIC RTHUMPIC,C.MIDPIC RMIDPIC,C.ORIGINPIC RORIGINPIC, " +
			 "C.LONGITUDE RLON,C.LATITUDE RLAT,C.LOCATION RLOCA,C.LOCATIONPIC RLOCAPIC, " +
			 "C.SOURCE RSOURCE,C.SOURCEURL RSOURCEURL, C.FAVORITED RFAVORITED, " +
			 "C.TRUNCATED RISTRUNC,C.HASAUDIO RHASAUDIO, C.RTNUM RRTNUM,C.COMMENTNUM RCOMMENTNUM,C.HASRT RHASRT," +
			 "C.META RMETA,C.SUID RSUID, C.IRT_SID RIRT_SID, C.IRT_SUID RIRT_SUID, C.IRT_SCREENNAME RIRT_SCREENNAME," +
			 "E.UID RUID,E.NAME RNAME,E.SCREENNAME RSCREENNAME,E.PROVINCE RPROVINCE,E.CITY RCITY," +
			 "E.LOCATION RULOCATION,E.DESCRIPTION RDESCRIPTION,E.URL RURL,E.PROFILEIMAGEURL RPROFILEIMAGEUR," +
			 "E.DOMAIN RDOMAIN,E.GENDER RGENDER,E.FOLLOWERSCOUNT RFOLLOWERSCOUNT,E.FRIENDSCOUNT RFRIENDSCOUNT," +
			 "E.STATUSESCOUNT RSTATUSESCOUNT,E.FAVORITESCOUNT RFAVORITESCOUNT,E.CREATED_AT RCREATED_AT," +
			 "E.FOLLOWING RFOLLOWING,E.VERIFIED RVERIFIED,E.ALLOWALLACTMSG RALLOWALLACTMSG,E.GEOENABLED RGEOENABLED," +
			 "E.UPDATETIME RUPDATETIME,E.PRIORITY RPRIORITY, E.FIRSTCHAR RFIRSTCHAR,E.PINYINFIRSTCHAR RPINYINFIRSTCHARS," +
			 "E.PINYIN RPINYIN, A.[_id] mystatusidx " +
			 "FROM T_MYSTATUS A,T_STATUS B,T_STATUS C,T_USER D,T_USER E " +
			 "WHERE  A.[sid] = B.SID AND A.[rsid] = C.SID AND B.[suid] = D.[uid] AND C.SUID = E.UID order by A.[uid],A.[tltype]";


}
