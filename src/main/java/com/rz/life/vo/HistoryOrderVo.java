/*
 * Holds one past order parsed by Gson. Its keys mix snake_case and camelCase exactly as the field
 * names do.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One order of HistoryOrderResponse.info_list. The address keys are camelCase in the JSON.
 */
public class HistoryOrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Kept as the server's string, and not converted to a time.
	 */
	private String ts;
	/**
	 * A string, not an int, because it is compared as the text the server sends.
	 */
	private String business_type;
	private String projectName;
	private String buildingName;
	private String unit;
	private String roomNumber;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(String business_type) {
		this.business_type = business_type;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(String roomNumber) {
		this.roomNumber = roomNumber;
	}
}
