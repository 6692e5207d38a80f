/*
 * Reports the state of the external storage and gives a directory to use even when none is
 * mounted.
 */
package com.rz.life.utils;

import android.os.Environment;

import java.io.File;

/**SD卡状态工具类*/
public class EnvironmentStateUtils {

	/**
	 * Globe reads this in a static final initializer, so it never returns null nor throws: without
	 * a usable external storage it falls back to the system temp directory.
	 */
	public static File getExternalStorageDirectory() {
		File dir = null;
		try {
			dir = Environment.getExternalStorageDirectory();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (dir == null) {
			// If the system property is unset, the path "/sdcard" is used.
			dir = new File(System.getProperty("java.io.tmpdir", "/sdcard"));
		}
		return dir;
	}

	/**SD卡是否可用*/
	public static boolean ExternalStorageIsAvailable() {
		// Only the mounted read-write state counts. A read-only card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
