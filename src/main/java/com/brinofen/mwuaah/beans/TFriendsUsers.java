package com.brinofen.mwuaah.beans;

/**
 * Row of t_friendsusers: uid follows friendsuid, as seen by the logged-in owner.
 */
public class TFriendsUsers {
	private String idx;
	private String owner;
	private String uid;
	private String friendsuid;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFriendsuid() {
		return friendsuid;
	}

	public void setFriendsuid(String friendsuid) {
		this.friendsuid = friendsuid;
	}
}
