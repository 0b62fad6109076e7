/*
 * A mutable bean for one image: its index, URL, creation and fetch times and file path as strings,
 * plus the picture itself as a Bitmap. Every field is null until set, and key constants sit beside
 * them.
 */
package com.brinofen.mwuaah.beans;

import android.graphics.Bitmap;

public class TImageInfo {
	public final static String IDX = "_id";
	public final static String URL = "url";
	public final static String CONTENT = "content";
	public final static String CREATE_AT = "create_at";
	public final static String GET_TIME = "get_time";
	public final static String FILEPATH = "filepath";
	
	private String idx;
	private String url;
	/**
	 * The only non-string field; the setter stores the reference it is given, so the caller and
	 * this bean share one Bitmap object.
	 */
	private Bitmap content;
	private String createat;
	private String gettime;
	private String filepath;

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getContent() {
		return content;
	}

	public void setContent(Bitmap content) {
		this.content = content;
	}

	public String getCreateAt() {
		return createat;
	}

	public void setCreateAt(String createat) {
		this.createat = createat;
	}

	public String getGetTime() {
		return gettime;
	}

	public void setGetTime(String gettime) {
		this.gettime = gettime;
	}

	public String getFilePath() {
		return filepath;
	}

	public void setFilePath(String filepath) {
		this.filepath = filepath;
	}
}
