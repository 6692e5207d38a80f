/*
 * Splash screen that records the screen size, picks the server base URL, restores saved user data
 * and makes sure a home-screen shortcut exists, then moves on to the home screen or the lead
 * screen. Shared values go into Globe statics for other screens to read. When the launcher already
 * lists the shortcut, the move happens 140 ms later on a Timer. Otherwise a shortcut broadcast is
 * sent and the move happens at once.
 */
package com.rz.life.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.vo.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeScreen extends RzBaseActivity {
	private Timer timer = null;
	
	@Override
	protected void init() {
		setContentView(R.layout.rz_welcome_layout);
		Display display = getWindowManager().getDefaultDisplay();
		// Stored in Globe so code outside this activity can read the screen size.
		Globe.screenWidth = display.getWidth();
		Globe.screenHeight = display.getHeight();
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {
		String host = PreferenceHelper.getString(Globe.HOST, "");
		// A missing or empty saved host falls back to Globe.http_cn.
		if (TextUtils.isEmpty(host)) {
			Globe.BASE_URL = Globe.http_cn;
		} else {
			Globe.BASE_URL = host;
		}
		
		UserInfo.getInstance().restData(this);
		if (hasShortCut()) {
			timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					gotoNext();
					// The task runs once, then cancels the timer and drops the reference to it.
					timer.cancel();
					timer = null;
				}
			};
			timer.schedule(task, 140);
		} else {
			installShortCut();
			gotoNext();
		}
	}
	// 跳转
	private void gotoNext() {
		Intent intent;
		// LEAD false, the default, leads to LeadScreen with extras page "welcom" and gallry 1;
		// true goes straight to HomeScreen.
		boolean lead = PreferenceHelper.getBoolean(Globe.LEAD, false);
		if (lead) {
			intent = new Intent(this, HomeScreen.class);

		} else {
			intent = new Intent(this, LeadScreen.class);
			intent.putExtra("page", "welcom");
			intent.putExtra("gallry", 1);
		}
		startActivity(intent);
		rightFinish();
	}

	protected boolean hasShortCut() {
		String url = "";
		// The launcher favorites authority differs between system versions below 8 and those of 8
		// or above.
		if (BaseUtils.getSystemVersion() < 8) {
			url = "content://com.android.launcher.settings/favorites?notify=true";
		} else {
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		}
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(Uri.parse(url), null, "title=?",
				new String[] { getResources().getString(R.string.app_name) },
				null);

		// Any row whose title equals the app name counts as an existing shortcut; the cursor is
		// closed on every path.
		if (cursor != null && cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		if (cursor != null) {
			cursor.close();
		}

		return false;
	}

	protected void installShortCut() {
		// The APPICON preference lets the broadcast go out only once; it is set true right after
		// sending, with no reply from the launcher checked.
		boolean has_shortCut = PreferenceHelper.getBoolean(Globe.APPICON, false);
		if (!has_shortCut) {
			Intent shortcutIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.app_name));
			shortcutIntent.putExtra("duplicate", false); // 不允许重复创建

			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClass(this, getClass());
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			shortcutIntent
					.putExtra(
							Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							Intent.ShortcutIconResource.fromContext(this,
									R.drawable.ic_launcher));
			sendBroadcast(shortcutIntent);
			PreferenceHelper.putBoolean(Globe.APPICON, true);
		}
	}
}
