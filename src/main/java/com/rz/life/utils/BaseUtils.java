/*
 * Static helpers shared across the app: version lookup, phone-number and length validation,
 * whitespace stripping and a double-click guard. The methods are independent of each other.
 * isFastClick keeps state between calls, and both it and strIsBeyond are synchronized on the
 * class.
 */
package com.rz.life.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**公共基础类*/
public class BaseUtils {
	private static Context mContext;
	/**获取客户端版本信息*/
	public static String getVersionName(Context context) {
		mContext = context;
		// Stays null, and is returned as null, if the package lookup throws.
		String versionName = null;
		try {
			// ---get the package info---
			versionName = mContext.getPackageManager()
					.getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	// 获取系统版本号
	public static int getSystemVersion() {
		int systemVersion = Build.VERSION.SDK_INT;
		return systemVersion;
	}

	/**判断是否为手机号*/
	public static boolean isPhone(String number) {
		boolean isOK = true;
		// matches() must cover the whole string: 11 digits, a 1 followed by 2–9. So "13812345678"
		// passes, while "10812345678" and 12-digit strings fail.
		Pattern pattern1 = Pattern.compile("^[1][2-9]\\d{9}");
		Matcher matcher1 = pattern1.matcher(number);
		if (matcher1 != null) {
			isOK = matcher1.matches();
		}
		return isOK;
	}

	/**去除制表符*/
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// \s already covers tab, CR and LF, so every whitespace character is removed: "
			// a\tb\n" becomes "ab", and null gives the empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	private static long lastClickTime;

	/**
	 * 延长点击时间500
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		// Rejected clicks don't move lastClickTime, so the 500 ms window runs from the last
		// accepted click: clicks at T, T+300 and T+600 return false, true, false.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 视图编辑时输入以外的字符长度判断
	 * @param result 字符串
	 * @param max    允许输入字符数量
	 * @return    未超过限制时返回true
	 */
	public synchronized static boolean strIsBeyond(String result, int max) {
		// Returns true while the weighted length stays within max, which includes null or empty
		// input.
		boolean is_beyond = true;
		if (!TextUtils.isEmpty(result)) {
			int length = result.length();
			float result_length = 0;
			for (int i = 0; i < length; i++) {
				char[] cc = new char[1];
				char result_item = result.charAt(i);
				cc[0] = result_item;
				String str = new String(cc);
				// Encoded with the platform default charset, UTF-8 on Android: 1 or 2 bytes count
				// 1, 3 bytes (most CJK) count 2, and anything else counts 0. With max 4, "ab中"
				// totals 4 and passes, while "ab中c" reaches 5 and fails.
				byte[] bytes = str.getBytes();
				switch (bytes.length) {
					case 1:
						result_length += 1;
						if (result_length > max) {
							is_beyond = false;
							return is_beyond;
						}
						break;
					case 2:
						result_length += 1;
						if (result_length > max) {
							is_beyond = false;
							return is_beyond;
						}
						break;
					case 3:
						result_length += 2;
						if (result_length > max) {
							is_beyond = false;
							return is_beyond;
						}
						break;
					default:
						break;
				}
			}
		}
		return is_beyond;
	}
}
