package com.rz.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * The host's part under Robolectric, for the start and the tests: what Android itself does for the
 * app. It runs the services the app starts, grants the permissions the manifest asks for, opens the
 * activities the app starts and runs the main looper so that timers and the server's replies arrive.
 */
public class Host {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in API server on 127.0.0.1 and points the app's host setting at it. */
	public static ApiServer serve(int port) throws Exception {
		ApiServer server = ApiServer.start(port);
		PreferenceHelper.putString(Globe.HOST, server.baseUrl());
		return server;
	}

	/** Grants what the manifest asks for and runs the services started so far. */
	@SuppressWarnings("unchecked")
	public static void boot() throws Exception {
		Application app = app();
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Opens the launcher activity through the manifest's launcher intent. */
	public static Activity launch() throws Exception {
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the activity that {@code from} started last, or returns null when it started none. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Host.<T>open(intent);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the server's replies arrive on it), 10 s at most. */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The texts of the visible text views under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
