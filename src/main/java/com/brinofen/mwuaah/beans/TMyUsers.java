package com.brinofen.mwuaah.beans;

/**
 * Row of t_myusers: uid owns the list, uuid is the listed user. priority starts as "0", the
 * column default, so the unique index (uid, uuid, priority) holds for rows that never set it.
 */
public class TMyUsers {
	private String idx;
	private String uid;
	private String uuid;
	private String priority = "0";
	private String createat;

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

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getCreateat() {
		return createat;
	}

	public void setCreateat(String createat) {
		this.createat = createat;
	}
}
