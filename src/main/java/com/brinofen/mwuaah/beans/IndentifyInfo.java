/*
 * Holds one blog id together with a recording's URL and local path, each a mutable string that
 * stays null until its setter runs, beside key strings whose values match the field names.
 */
package com.brinofen.mwuaah.beans;

public class IndentifyInfo {
	/**
	 * Has no matching field here; the other three keys equal the names of the three fields.
	 */
	public final static String ID = "_id";
	public final static String BID = "blog_id";
	public final static String RECORD_URL = "record_url";
	public final static String RECORD_PATH = "record_path";

	private String blog_id = null;
	private String record_url = null; // 录音URL地址
	private String record_path = null; // 录音本地路径

	public String getBlog_id() {
		return blog_id;
	}
	public void setBlog_id(String id){
		blog_id = id;
	}
	public String getRecord_url() {
		return record_url;
	}
	public void setRecord_url(String url) {
		record_url = url;
	}
	public String getRecord_path() {
		return record_path;
	}
	public void setRecord_path(String path) {
		record_path = path;
	}
}
