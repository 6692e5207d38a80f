/*
 * Serializable holder for a response with a status code, error text and a list of OneKeyOrderVo
 * entries under reservation_list; each field stays 0 or null until its setter is called.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

public class OneKeyOrderResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;
	private String error_text;
	private List<OneKeyOrderVo> reservation_list;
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
	public List<OneKeyOrderVo> getReservation_list() {
		return reservation_list;
	}
	public void setReservation_list(List<OneKeyOrderVo> reservation_list) {
		this.reservation_list = reservation_list;
	}
	
}
