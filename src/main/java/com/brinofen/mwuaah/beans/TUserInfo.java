/*
 * Only key strings for a user's profile: identity, names, location, description, links, gender,
 * counts, flags, creation and update times, first-character and pinyin forms, and a priority.
 * There are no fields or methods.
 */
package com.brinofen.mwuaah.beans;

public class TUserInfo {

	/**
	 * 用户信息表
	 */

	public final static String IDX = "_id";
	public final static String UID = "uid";
	public final static String NAME = "name";
	public final static String PROVINCE = "province";
	public final static String CITY = "city";
	public final static String LOCATION = "location";
	public final static String DESCRIPTION = "description";
	public final static String URL = "url";
	public final static String PROFILEIMAGEURL = "profileimageurl";
	public final static String DOMAIN = "domain";
	public final static String GENDER = "gender";
	public final static String FOLLOWERSCOUNT = "followerscount";
	public final static String FRIENDSCOUNT = "friendscount";
	public final static String STATUSESCOUNT = "statusescount";
	public final static String FAVORITESCOUNT = "favoritescount";
	/**
	 * Spelled created_at, as in TCommentInfo, while TStatusInfo uses create_at.
	 */
	public final static String CREATED_AT = "created_at";
	public final static String FOLLOWING = "following";
	public final static String ALLOWALLACTMSG = "allowallactmsg";
	public final static String GEOENABLED = "geoenabled";
	public final static String VERIFIED = "verified";
	public final static String FIRSTCHAR = "firstchar";
	public final static String PINYIN = "pinyin";
	public final static String PINYINFIRSTCHAR = "pinyinfirstchar";
	// 微博用户名
	public final static String SCREENNAME = "screenName";
	// 更新时间
	public final static String UPDATETIME = "updatetime";
	// 更新优先级
	public final static String PRIORITY = "priority";

}
