// Stand-in for the Umeng push SDK's UTrack (not served here): with no push service to report to,
// a message click is only logged.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		// Only logs here; the Umeng SDK reports the click upstream.
		Log.i("UTrack", "msg click: " + msg.title + " " + msg.extra);
	}
}
