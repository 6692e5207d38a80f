/*
 * Serializable holder for a conversation-list response with a status code, error text, the
 * incident id, an is_satisfy string, a status number, a max_answer_satisfy_minute count and the
 * list of ChatListVo entries. It holds no logic: each field has a plain getter and setter, and it
 * stays 0 or null until set.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

public class ChatListResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String error_text;
	private int max_answer_satisfy_minute;
	private String incident_id;
	private String is_satisfy;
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
	public int getMax_answer_satisfy_minute() {
		return max_answer_satisfy_minute;
	}
	public void setMax_answer_satisfy_minute(int max_answer_satisfy_minute) {
		this.max_answer_satisfy_minute = max_answer_satisfy_minute;
	}
	public String getIncident_id() {
		return incident_id;
	}
	public void setIncident_id(String incident_id) {
		this.incident_id = incident_id;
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
	/**
	 * Declared below its accessors; as an int it reads 0 when the response never set it.
	 */
	private int status;
	private List<ChatListVo> conversation_list;
	public List<ChatListVo> getConversation_list() {
		return conversation_list;
	}
	public void setConversation_list(List<ChatListVo> conversation_list) {
		this.conversation_list = conversation_list;
	}
}
