/*
 * Holds one house of the user: the Gson fields from the reply, plus a local id and a selection
 * flag.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One house of the user (UserInfoResponse.house_list), saved with DbUtils.
 */
public class HouseListVo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** local db key; the house itself is house_id */
	private int id;
	private int house_id;
	/**
	 * Together with buildin_name and room_number, this forms the row text shown by
	 * UserHousesAdapter.
	 */
	private String area;
	private String buildin_name;
	private String room_number;
	/**
	 * Absent from the reply JSON, this defaults to false after parsing and is set by the app.
	 */
	private boolean is_select;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getHouse_id() {
		return house_id;
	}

	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBuildin_name() {
		return buildin_name;
	}

	public void setBuildin_name(String buildin_name) {
		this.buildin_name = buildin_name;
	}

	public String getRoom_number() {
		return room_number;
	}

	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}

	public boolean getIs_select() {
		return is_select;
	}

	public void setIs_select(boolean is_select) {
		this.is_select = is_select;
	}
}
