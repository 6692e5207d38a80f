/*
 * Serializable holder for a notice response with a status code, error text, a not_peek_count
 * counter and the list of NoticeVo entries, each behind a plain getter and setter.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

public class NoticeResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	private int code;
	private String error_text;
	/**
	 * Kept separately from notice_list; nothing here ties the two together, so the count can
	 * differ from the list size.
	 */
	private int not_peek_count;
	private List<NoticeVo> notice_list;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getError_text() {
		return error_text;
	}
	public void setError_text(String error_text) {
		this.error_text = error_text;
	}
	public int getNot_peek_count() {
		return not_peek_count;
	}
	public void setNot_peek_count(int not_peek_count) {
		this.not_peek_count = not_peek_count;
	}
	public List<NoticeVo> getNotice_list() {
		return notice_list;
	}
	public void setNotice_list(List<NoticeVo> notice_list) {
		this.notice_list = notice_list;
	}
	
}
