/*
 * A string bean with index, uid, tltype, sid and rsid, each null until its setter runs, plus a key
 * constant per field whose value is the field name.
 */
package com.brinofen.mwuaah.beans;

public class TMyStatus {
	public final static String IDX = "_id";
	public final static String UID = "uid";
	/**
	 * Stored as text like the rest; this class does no parsing or validation of any field.
	 */
	public final static String TLTYPE = "tltype";
	public final static String SID = "sid";
	public final static String RSID = "rsid";
	
	private String idx;
	private String uid;
	private String tltype;
	private String sid;
	private String rsid;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTltype() {
		return tltype;
	}

	public void setTltype(String tltype) {
		this.tltype = tltype;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getRsid() {
		return rsid;
	}

	public void setRsid(String rsid) {
		this.rsid = rsid;
	}
}
