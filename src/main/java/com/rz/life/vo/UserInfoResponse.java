/*
 * Holds the parsed reply of the user binding, with the profile fields and the list of the user's
 * houses.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of bind_user: the user and his houses.
 */
public class UserInfoResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A missing key leaves 0.
	 */
	private int code;
	private String user_id;
	private String birthday;
	private String genre;
	private String lable;
	private String nickname;
	private String photo;
	/**
	 * Stays null when the reply has no house_list key, so callers check before looping over it.
	 */
	private List<HouseListVo> house_list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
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

	public List<HouseListVo> getHouse_list() {
		return house_list;
	}

	public void setHouse_list(List<HouseListVo> house_list) {
		this.house_list = house_list;
	}
}
