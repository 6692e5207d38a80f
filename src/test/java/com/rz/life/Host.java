/*
 * Drives the app under Robolectric the way the system and a user would, so tests can walk through
 * real screens against a local API server. serve clears the app's static singletons and globals,
 * starts the server and stores its base URL as the host preference. boot then grants permissions
 * and runs the services the app has asked to start, so it must follow serve and come before any
 * screen opens. open, next and launch build activities from intents and idle the main looper.
 * until keeps idling that looper, because the server's replies are only delivered when it runs.
 * post, operator and api reach the server directly over HTTP, and texts gathers what a screen
 * shows for assertions.
 */
package com.rz.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.HomeScreen;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

	/**
	 * The Robolectric application of the running test, through which every helper here reaches the
	 * package manager, system services and preferences.
	 */
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the stand-in API server on 127.0.0.1 and points the app's host setting at it. The app's
	 * singletons start afresh, as in a new process.
	 */
	public static ApiServer serve(int port) throws Exception {
		// Each entry is a class under com.rz.life plus a static field, split at the last dot:
		// "db.DbUtil.db" becomes class com.rz.life.db.DbUtil and field db. Nulling these keeps
		// instances built in an earlier test out of this one. A renamed field makes
		// getDeclaredField throw NoSuchFieldException, so serve fails before the server starts.
		for (String name : new String[] { "db.DbUtil.db", "vo.UserInfo.initance", "listener.ListenerManager.instance",
				"http.NetWork.mInstance", "fragment.CallManagerFragment.instance", "service.PushService.mPushAgent" }) {
			int dot = name.lastIndexOf('.');
			Field field = Class.forName("com.rz.life." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		// Emptied so that no user id or device token from an earlier test carries over, and the
		// base URL goes back to the cn host.
		Globe.UserId = "";
		Globe.deviceToken = "";
		Globe.BASE_URL = Globe.http_cn;
		// The tests pass 0 and afterwards read the real port from getPort and baseUrl, never
		// assuming one.
		ApiServer server = ApiServer.start(port);
		// The app reads the host setting from this preference key; the feedback test reads the
		// same key back after switching hosts.
		PreferenceHelper.putString(Globe.HOST, server.baseUrl());
		return server;
	}

	/** The property manager's side: posts the fields (name, value, ...) to /operator/{what}. */
	public static String operator(ApiServer server, String what, String... fields) {
		// The operator path is built from the port rather than from baseUrl. For example, what
		// "status" with fields incident_id 1 and status 100 posts incident_id=1&status=100 to
		// /operator/status.
		return post("http://127.0.0.1:" + server.getPort() + "/operator/" + what, fields);
	}

	/** Posts the fields to the stand-in server's /api/{method}, as the app's requests do; returns the reply. */
	public static String api(ApiServer server, String method, String... fields) {
		// The method name is appended directly, so baseUrl already ends in the path's trailing
		// slash.
		return post(server.baseUrl() + method, fields);
	}

	private static String post(String url, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// Fields come as name, value pairs; an odd count makes fields[i + 1] throw
			// ArrayIndexOutOfBoundsException. Only values are URL-encoded in UTF-8, so names must
			// already be form-safe.
			for (int i = 0; i < fields.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// setDoOutput turns the request into a POST. The body must be written before
			// getInputStream, because reading the reply is what sends the request.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.toString().getBytes("UTF-8"));
			// A reply status of 400 or above makes getInputStream throw IOException. That surfaces
			// as UncheckedIOException and fails the calling test instead of returning an error
			// body.
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Grants what the manifest asks for, gives the phone its device id and runs the services started so far. */
	@SuppressWarnings("unchecked")
	public static void boot() throws Exception {
		Application app = app();
		// Every permission the merged manifest requests is granted, so the app's permission checks
		// succeed without any prompt.
		String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(asked);
		// A fixed device id for the app to read from TelephonyManager.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		Intent intent;
		// Pops the started services one by one and runs each through onCreate and onStartCommand
		// with flags 0 and startId 1. A service started by one of these is picked up too, since
		// the loop asks again until the queue is empty.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		}
	}

	/** Binds a registered mobile through BoundPhoneScreen, as a resident does. */
	public static void bind(String mobile) throws Exception {
		// Opened directly by intent, not through the app's own navigation, so it works from any
		// state once boot has run.
		BoundPhoneScreen screen = open(new Intent(app(), BoundPhoneScreen.class));
		((EditText) screen.findViewById(R.id.telephone_register)).setText(mobile);
		screen.findViewById(R.id.authCode_btn).performClick();
		EditText code = (EditText) screen.findViewById(R.id.verification_code);
		// The verification code comes back from the server and the app fills it in; four
		// characters in the field is how the test knows the reply has arrived.
		until(() -> code.length() == 4);
		Thread.sleep(500); // BaseUtils.isFastClick drops a click within 500 ms of the last
		screen.findViewById(R.id.submit_btn).performClick();
		// The screen finishes itself once the bind has succeeded.
		until(() -> screen.isFinishing());
	}

	/** Opens the launcher activity through the manifest's launcher intent. */
	public static Activity launch() throws Exception {
		// getLaunchIntentForPackage returns null when the manifest has no launcher activity, and
		// open then fails with NullPointerException.
		return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/** Home through the launcher, the guide already seen. */
	public static HomeScreen home() throws Exception {
		// With LEAD set, the launcher goes on to home. next opens the activity it started, cast to
		// HomeScreen, or returns null if it started none.
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		return next(launch());
	}

	/**
	 * The class is taken from the intent's component and driven through create, start, resume and
	 * visible by setup. The looper is then idled so work posted during start-up has run. The type
	 * is inferred from the caller, so a wrong target type fails with ClassCastException at the
	 * call site.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the activity that {@code from} started last, or returns null when it started none. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		// Idling first lets an activity started from posted work reach the shadow's queue before
		// it is read. Each call pops one intent, so two calls see two successive starts.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : Host.<T>open(intent);
	}

	public static void idle() {
		// Runs every task on the paused main looper that is due now; delayed tasks whose time has
		// not come stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the server's replies arrive on it), 10 s at most. */
	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		// A wall-clock deadline of 10 000 ms. Each round idles, checks the condition, then sleeps
		// 20 ms so the server's threads can answer, which gives about 500 rounds at most. Checking
		// after the idle means a reply already queued is seen on the first round.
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

	/** The text of the screen's text view. */
	public static String text(Activity screen, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if the
		// screen has no view with that id.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts of the visible text views under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// An invisible or gone view drops its whole subtree, because its children are not shown
		// either.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add nothing, so a blank label or an EditText holding only a hint is skipped.
		// Children are visited depth-first in index order, which follows the layout order.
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
