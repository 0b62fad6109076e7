/*
 * Records one user event as strings: an event code, start time, duration, network, hd, a wbid and
 * an index. Event codes are numeric strings from 1001 to 1223 held as constants, some declared
 * after the fields. The two constructors fill the fields differently, and toString prints all
 * seven.
 */
package com.brinofen.mwuaah.beans;

public class TUserBeHave {
	public final static String IDX = "_id";
	/**
	 * Key values differ from the field names: START_TIME is "TIME" for start_time, and LONG_TIME
	 * is "TIMELONG" for long_time.
	 */
	public final static String START_TIME = "TIME";
	public final static String LONG_TIME = "TIMELONG";
	public final static String EVENT_TYPE = "EVT";
	public final static String HD = "HD";
	/**
	 * Every code value is unique across all EVENT_ constants here, including those declared below
	 * the fields; keep any new code unique too.
	 */
	public final static String EVENT_FIRSTLOGIN = "1001";
	public final static String EVENT_LOGIN = "1004";
	public final static String EVENT_VOICEGROUND = "1005";
	public final static String EVENT_UPDATE_VOICEGROUND = "1006";
	public final static String EVENT_CHANNEL_FIRST = "1007";
	public final static String EVENT_USESR_SECTION = "1008";
	public final static String EVENT_UPDATE = "1108";
	public final static String EVENT_NEW_BLOG = "1109";
	public final static String EVENT_NEW_COMMENT = "1110";
	public final static String EVENT_NEW_TRANS = "1111";
	public final static String EVENT_NEW_MMS = "1112";
	public final static String EVENT_FOLLOWER = "1113";
	public final static String EVENT_HOMEPAGE = "1211";
	public final static String EVENT_UNLOGIN_HOMEPAGE = "1212";
	public final static String EVENT_TIPIC_HOMEPAGE = "1213";
	public final static String EVENT_USER_HOMEPAGE = "1214";
	public final static String EVENT_ATME_HOMEPAGE = "1215";
	public final static String EVENT_VISUALANGLE_HOMEPAGE = "1216";
	public final static String EVENT_VOICE = "1217";
	public final static String EVENT_SIXIN = "1218";
//	声音阅读		1219
	public final static String EVENT_MINIREAD = "1219";
//	评论堂			1220
	public final static String EVENT_COMMENTBOX_HOMEPAGE = "1220";
//	资料页			1221
	public final static String EVENT_DATUM_HOMEPAGE = "1221";
//	收藏夹			1222
	public final static String EVENT_FAVORITES_HOMEPAGE = "1222";
//	搜圈页			1223
	public final static String EVENT_SEARCHATCIRCLE_HOMEPAGE = "1223";
	private String idx;
	private String wbid;
	private String start_time;
	private String long_time;
	private String event;
	/**
	 * Starts as a single space, so the five-argument constructor, which never sets hd, leaves it
	 * as " " rather than null.
	 */
	private String hd = " ";
	private String net;
	public final static String NET = "NET";
	public final static String WBID = "WBID";
	//微博发送文字
	public static final String EVENT_BLOG_TEXT = "1002"; 
	//	微博发送语音
	public static final String EVENT_BLOG_VOICE = "1003"; 
	//	微博发送评论文字
	public static final String EVENT_BLOG_COMENT_TEXT = "1012"; 
	//	微博发送评论语音
	public static final String EVENT_BLOG_COMENT_VOICE = "1011"; 
	// 转发
	public static final String EVENT_BLOG_TRANS = "1010"; 
	// 收听
	public static final String EVENT_BLOG_LISTEN = "1009"; 
	

	/**
	 * Sets event, both times, net and wbid exactly as given, nulls included; idx stays null and hd
	 * keeps its " " default.
	 */
	public TUserBeHave(String event,String start_time, String long_time, String net, String wbid) {
		super();
		this.event = event;
		this.start_time = start_time;
		this.long_time = long_time;
		this.net = net;
		this.wbid = wbid;
	}


	/**
	 * Fills every text field except idx with a single space, so the getters return " " instead of
	 * null until set; idx remains null.
	 */
	public TUserBeHave() {
		super();
		start_time=" ";
		long_time=" ";
		event=" ";
		hd=" ";
		wbid=" ";
		net=" ";
	}


	public String getWbid() {
		return wbid;
	}

	public void setWbid(String wbid) {
		this.wbid = wbid;
	}

	public String getNet() {
		return net;
	}

	public void setNet(String net) {
		this.net = net;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getLong_time() {
		return long_time;
	}

	public void setLong_time(String long_time) {
		this.long_time = long_time;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}


	@Override
	public String toString() {
		// Fields print in alphabetical order, not declaration order, and idx prints as "null" when
		// unset.
		return "TUserBeHave [event=" + event + ", hd=" + hd + ", idx=" + idx + ", long_time=" + long_time + ", net="
				+ net + ", start_time=" + start_time + ", wbid=" + wbid + "]";
	}
	
}
