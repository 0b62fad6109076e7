/*
 * A mutable bean for one voice item: index, voice id, title, score, voice URL, time length and
 * sid. All are stored as strings, stay null until set, and sit beside key constants that carry the
 * lowercase field names.
 */
package com.brinofen.mwuaah.beans;

/**
 * 语音信息表
 *
 */
public class TVoiceStatus {
	public final static String IDX = "_id";
	public final static String VoiceID = "voiceid";
	public final static String TITLE = "title";
	public final static String SCORE = "score";
	public final static String VOICEURL = "voiceurl";
	/**
	 * The constant is named TIEMLEN, but its value is "timelen", matching the field.
	 */
	public final static String TIEMLEN = "timelen";
	public final static String SID = "sid";
	private String idx;
	private String voiceid;
	private String title;
	private String score;
	private String voiceurl;
	private String timelen;
	private String sid;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	/**
	 * Accessor names use camel case (getVoiceId, getVoiceURL, getTimeLen), while the fields and
	 * keys are lowercase.
	 */
	public String getVoiceId() {
		return voiceid;
	}

	public void setVoiceId(String voiceid) {
		this.voiceid = voiceid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getVoiceURL() {
		return voiceurl;
	}

	public void setVoiceURL(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getTimeLen() {
		return timelen;
	}

	public void setTimeLen(String timelen) {
		this.timelen = timelen;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
