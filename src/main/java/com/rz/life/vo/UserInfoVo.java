/*
 * Holds the profile of the logged-in user as stored locally, with the fields of UserInfoResponse
 * plus the phone number, device token and chosen house.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * The logged-in user, saved with DbUtils (one row).
 */
public class UserInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** local db key */
	private int id;
	private String user_id;
	private String birthday;
	private String genre;
	private String lable;
	private String nickname;
	private String photo;
	/**
	 * Absent from UserInfoResponse, so it is filled in by the app, not copied from that reply.
	 */
	private String mobile;
	private String device_token;
	/**
	 * Holds a house_id of HouseListVo. 0 means none chosen yet.
	 */
	private int select_house_id;
	/**
	 * Stored with the id, so the name can be shown without reading the house list.
	 */
	private String select_house_name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDevice_token() {
		return device_token;
	}

	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}

	public int getSelect_house_id() {
		return select_house_id;
	}

	public void setSelect_house_id(int select_house_id) {
		this.select_house_id = select_house_id;
	}

	public String getSelect_house_name() {
		return select_house_name;
	}

	public void setSelect_house_name(String select_house_name) {
		this.select_house_name = select_house_name;
	}
}
