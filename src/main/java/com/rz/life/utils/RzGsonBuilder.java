/*
 * Makes a Gson with default settings, so JSON keys must match Java field names exactly.
 */
package com.rz.life.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**Gson 构建, 字段名即 JSON 键名*/
public class RzGsonBuilder {

	public Gson createGson() {
		return new GsonBuilder().create();
	}
}
