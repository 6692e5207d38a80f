/*
 * Holds one chat message. Gson maps the JSON keys by field name, and the sending code builds the
 * same type locally.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One chat message of ChatListResponse.conversation_list, or one built locally when sending.
 */
public class ChatListVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 1 me, 2 the other side */
	private int talker_type;
	/** 1 文字, 2 图片, 3 语音 */
	private int media_type;
	/**
	 * The date is text as the server sends it; no format is checked here.
	 */
	private String date;
	private String text;
	/**
	 * The address of an image or voice file, used when media_type is not text.
	 */
	private String media_url;
	/** voice length in seconds */
	private String duration;

	public int getTalker_type() {
		return talker_type;
	}

	public void setTalker_type(int talker_type) {
		this.talker_type = talker_type;
	}

	public int getMedia_type() {
		return media_type;
	}

	public void setMedia_type(int media_type) {
		this.media_type = media_type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMedia_url() {
		return media_url;
	}

	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
