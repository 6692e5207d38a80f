// Stand-in for the Umeng push SDK's UmengRegistrar (not served here): returns the device token
// that PushAgent.enable() made and stored, or "" before the first enable().
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE).getString(PushAgent.KEY_TOKEN, "");
	}
}
