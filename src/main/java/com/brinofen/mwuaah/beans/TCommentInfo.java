/*
 * Only key strings for a comment record: index, comment id, creation time, text, uid, statusfriend
 * and status id; there are no fields or methods.
 */
package com.brinofen.mwuaah.beans;

/**
 * 微博评论信息表
 */
public class TCommentInfo {
	public final static String IDX = "_id";
	public final static String IDCOMMENT = "id";
	public final static String CREATED_AT = "created_at";
	public final static String TEXT = "text";
	public final static String UID = "uid";
	public final static String STATUSFRIEND = "statusfriend";
	public final static String STATUSID = "status_id";
}
