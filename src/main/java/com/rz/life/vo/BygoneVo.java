/*
 * Holds one past incident parsed by Gson from its JSON keys; a missing key leaves 0 or null.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One past incident of BygoneResponse.incident_list.
 */
public class BygoneVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Ids and status are ints, so a JSON number that is not an integer would fail to parse.
	 */
	private int id;
	/**
	 * Kept as the server's text, and never parsed here.
	 */
	private String date;
	/** 1 文字, 2 图片, 3 语音 */
	private int summary_media_type;
	private String summary;
	/** "true", "false", "expire", ... */
	private String is_satisfy;
	/** 100 finished, 2, 1, -1 */
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSummary_media_type() {
		return summary_media_type;
	}

	public void setSummary_media_type(int summary_media_type) {
		this.summary_media_type = summary_media_type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getIs_satisfy() {
		return is_satisfy;
	}

	public void setIs_satisfy(String is_satisfy) {
		this.is_satisfy = is_satisfy;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
