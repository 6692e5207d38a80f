/*
 * Reads fields from the server's top-level JSON reply. On text that is not valid JSON each method
 * logs the exception and returns a fallback value instead of throwing.
 */
package com.rz.life.http;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseUtils {

	public static boolean isSuccess(String json) {
		boolean success = false;
		try {
			JSONObject obj = new JSONObject(json);
			// A missing code counts as success: {} gives true, {"code":0} gives false, and text
			// that is not JSON gives false.
			int code = obj.optInt("code", 1);
			if (code == 1) {
				success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return success;
	}

	public static int getCode(String json) {
		// -100 marks text that cannot be parsed; a reply without a code gives 1, matching what
		// isSuccess assumes.
		int code = -100;
		try {
			JSONObject obj = new JSONObject(json);
			code = obj.optInt("code", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}

	public static String getSuccessData(String json, String digging) {
		String result = "";
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.optString(digging, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getResponseMessage(String json) {
		String result = "";
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.optString("error_text", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Same lookup as getSuccessData; a missing field gives an empty string.
	 */
	public static String getFiledData(String json, String digging) {
		String result = "";
		try {
			JSONObject obj = new JSONObject(json);
			result = obj.optString(digging, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Map<String, Object> getAboutUs(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject result = new JSONObject(json);
			// getString throws when url is absent, so a reply without it also yields null rather
			// than an empty map.
			map.put("url", result.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}

}
