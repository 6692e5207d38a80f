/*
 * Holds one notice of the notice list, parsed by Gson by field name.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One notice of NoticeResponse.notice_list.
 */
public class NoticeVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The key named notice_id, not id, as in the JSON.
	 */
	private int notice_id;
	private String title;
	private String date;

	public int getNotice_id() {
		return notice_id;
	}

	public void setNotice_id(int notice_id) {
		this.notice_id = notice_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
