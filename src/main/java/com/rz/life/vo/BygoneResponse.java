/*
 * Serializable holder for a response with a status code, error text, an unfinished_count counter
 * and a list of BygoneVo items, all read and written through plain getters and setters.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

public class BygoneResponse implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int code;
	private String error_text;
	private int unfinished_count;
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
	public int getUnfinished_count() {
		return unfinished_count;
	}
	public void setUnfinished_count(int unfinished_count) {
		this.unfinished_count = unfinished_count;
	}
	public List<BygoneVo> getIncident_list() {
		return incident_list;
	}
	public void setIncident_list(List<BygoneVo> incident_list) {
		this.incident_list = incident_list;
	}
	private List<BygoneVo> incident_list;
}
