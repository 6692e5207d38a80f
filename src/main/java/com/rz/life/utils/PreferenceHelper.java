/*
 * Reads and writes single values in the application's default SharedPreferences.
 */
package com.rz.life.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rz.life.RzAppLication;

/**配置存储, 使用应用的默认 SharedPreferences*/
public class PreferenceHelper {

	private static SharedPreferences getPreferences() {
		// Uses the application instance as context, so it works without an activity.
		return PreferenceManager.getDefaultSharedPreferences(RzAppLication.getInstance());
	}

	public static void putString(String key, String value) {
		// commit writes to disk before it returns, so a value is stored once the call ends.
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}
}
