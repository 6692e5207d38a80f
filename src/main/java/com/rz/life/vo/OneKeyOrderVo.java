/*
 * Holds one reservable service with its picture and label, parsed by Gson.
 */
package com.rz.life.vo;

import java.io.Serializable;

/**
 * One service of OneKeyOrderResponse.reservation_list.
 */
public class OneKeyOrderVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Passed to ImageLoaderUtils.getImage. An empty value leaves the view's layout image in place.
	 */
	private String image_url;
	private String label;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
