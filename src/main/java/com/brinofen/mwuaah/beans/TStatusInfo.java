/*
 * Only key strings for a post: ids, time, text, source, flags, reply target, coordinates, counts,
 * location and picture keys; there are no fields or methods.
 */
package com.brinofen.mwuaah.beans;

public class TStatusInfo {

	/**
	 * 微博信息表
	 */
	public static final String IDX = "_id";
	/**
	 * The value is create_at, while TCommentInfo and TUserInfo use created_at.
	 */
	public static final String CREATE_AT = "create_at";
	public static final String SID = "sid";
	public static final String TEXT = "text";
	public static final String SOURCE = "source";
	public static final String FAVORITED = "favorited";
	public static final String TRUNCATED = "truncated";
	public static final String IRT_SID = "irt_sid";
	public static final String IRT_SUID = "irt_suid";
	public static final String IRT_SCREENNAME = "irt_screenname";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String RTNUM = "rtnum";
	public static final String COMMENTNUM = "commentnum";
	public static final String META = "meta";
	public static final String LOCATION = "location";
	// 微博用户ID
	public static final String SUID = "suid";
	// 是否有转发微博
	public static final String HASRT = "hasrt";
	// 是否有语音
	public static final String HASAUDIO = "hasaudio";
	// 微博来源URL
	public static final String SOURCEURL = "sourceurl";
	/**
	 * thumpic, midpic and originpic are three separate keys, and LOCATIONPIC below adds a fourth
	 * picture key.
	 */
	public static final String THUMPIC = "thumpic";
	public static final String MIDPIC = "midpic";
	public static final String ORIGINPIC = "originpic";
	// 地理信息图片
	public static final String LOCATIONPIC = "locationpic";
}
