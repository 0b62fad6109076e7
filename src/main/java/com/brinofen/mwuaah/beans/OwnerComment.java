/*
 * A mutable string bean for an index, an owner and a comment id, each null until set, with key
 * constants spelled like its fields.
 */
package com.brinofen.mwuaah.beans;

public class OwnerComment {
	public final static String IDX = "_id";
	public final static String OWNER = "owner";
	/**
	 * The constant is named COMMENDID, but its value is "commentid", the field's name.
	 */
	public final static String COMMENDID = "commentid";
	private String idx;
	private String owner;
	private String commentid;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

}
