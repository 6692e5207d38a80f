/*
 * Serializable holder for a response with a status code, error text and a list of HistoryOrderVo
 * entries.
 */
package com.rz.life.vo;

import java.io.Serializable;
import java.util.List;

public class HistoryOrderResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int code;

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

	/**
	 * The list accessors are named getInfoList and setInfoList while the field is info_list, so
	 * bean-style mappers see a property named infoList.
	 */
	public List<HistoryOrderVo> getInfoList() {
		return info_list;
	}

	public void setInfoList(List<HistoryOrderVo> info_list) {
		this.info_list = info_list;
	}

	private String error_text;
	private List<HistoryOrderVo> info_list;
}
