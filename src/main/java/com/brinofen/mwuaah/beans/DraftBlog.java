package com.brinofen.mwuaah.beans;

/**
 * Row of t_draft. id is the numeric _id; date is "yyyyMMddHHmm"; latitude and longitude are
 * null when the draft has no location; record_duration is in milliseconds.
 */
public class DraftBlog {
	private String id;
	private String date;
	private String user;
	private String content;
	private String img_path;
	private String latitude;
	private String longitude;
	private String forward_id;
	private String record_duration;
	private String record_path_wav;
	private String record_path_wb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getForward_id() {
		return forward_id;
	}

	public void setForward_id(String forward_id) {
		this.forward_id = forward_id;
	}

	public String getRecord_duration() {
		return record_duration;
	}

	public void setRecord_duration(String record_duration) {
		this.record_duration = record_duration;
	}

	public String getRecord_path_wav() {
		return record_path_wav;
	}

	public void setRecord_path_wav(String record_path_wav) {
		this.record_path_wav = record_path_wav;
	}

	public String getRecord_path_wb() {
		return record_path_wb;
	}

	public void setRecord_path_wb(String record_path_wb) {
		this.record_path_wb = record_path_wb;
	}
}
