/*
 * Holds the code and error text of the house list reply, plus a local id.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * Reply of the house list request, saved with DbUtils.
 */
public class HouseListResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/** local db key */
	private int id;
	/**
	 * A missing code key leaves 0.
	 */
	private int code;
	private String error_text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
}
