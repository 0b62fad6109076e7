/*
 * Pairs an owner id and a sid with a comment flag, plus key constants; IDX has no matching field.
 */
package com.brinofen.mwuaah.beans;

public class TMyVoiceStatus {
	public final static String IDX = "_id";
	public final static String SID = "sid";
	public final static String ISCOMMENT = "iscomment";
	public final static String OWNERID = "ownerid";
	private String ownerid;
	private String sid;
	/**
	 * Defaults to false until setIscomment is called; the getter is named isIscomment.
	 */
	private boolean iscomment;

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public boolean isIscomment() {
		return iscomment;
	}

	public void setIscomment(boolean iscomment) {
		this.iscomment = iscomment;
	}
	
	
}
