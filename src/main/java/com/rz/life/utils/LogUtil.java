/*
 * Thin wrappers over android.util.Log, using fixed or caller-given tags.
 */
package com.rz.life.utils;

import android.util.Log;

/**日志工具类*/
@SuppressWarnings("unused")
public class LogUtil {

    public static void i(String string) {
        Log.i("OFF", string);
    }

    public static void w(String TAG, String string) {

        Log.w(TAG, string);
    }

    /**
     * 如果字符串超过最大长度，则分段打印
     * @param info 要打印的内容
     */
    public static void showLog(String info) {
        // Splits the text into 1000-character chunks, so 2500 characters log as 1000, 1000 and
        // 500. A length that is an exact multiple of 1000, including an empty string, ends with
        // one empty line.
        int maxLogSize = 1000;
        for (int i = 0; i <= info.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i + 1) * maxLogSize;
            if (end > info.length()) {
                end = info.length();
            }
            Log.i("LOG", info.substring(start, end));
        }
    }

}
