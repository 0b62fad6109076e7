package com.brinofen.mwuaah.beans;

/**
 * Row of t_followersusers: followersuid follows uid, as seen by the logged-in owner.
 */
public class TFollowersUsers {
	private String idx;
	private String owner;
	private String uid;
	private String followersuid;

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

	public String getFollowersuid() {
		return followersuid;
	}

	public void setFollowersuid(String followersuid) {
		this.followersuid = followersuid;
	}
}
