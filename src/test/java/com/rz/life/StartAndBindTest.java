/*
 * Drives the first-run path through real activities under Robolectric: splash, guide pages, home,
 * the phone-binding form and the terms page. Each test calls start() first to run a fresh
 * ApiServer and Host.boot(), and the @After method stops that server, so a test that skipped
 * start() would fail there on a null field. Host.next returns the activity that a screen started,
 * which is how each step reaches the next screen. State that crosses launches within a test lives
 * in preferences, the database and Globe's static fields.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.HomeScreen;
import com.rz.life.activity.LeadScreen;
import com.rz.life.activity.RegisterDealScreen;
import com.rz.life.activity.UserCenterScreen;
import com.rz.life.db.DbUtil;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.UserInfoVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import apiserver.ApiServer;

/** Launch, guide, binding the phone, the terms page. */
@RunWith(RobolectricTestRunner.class)
public class StartAndBindTest {
	private ApiServer server;

	private void start() throws Exception {
		server = Host.serve(0);
		Host.boot();
	}

	@After
	public void stop() {
		server.stop();
	}

	private static List<Intent> shortcutRequests() {
		// Only broadcasts with the launcher's install-shortcut action are counted, so other
		// broadcasts the app sends do not change the totals asserted.
		return shadowOf(Host.app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
	}

	/** The guide page at position as the gallery shows it. */
	private static View page(LeadScreen lead, int position) {
		Gallery gallery = (Gallery) lead.findViewById(R.id.lead_gallery);
		// getView with a null convertView makes the page afresh from the adapter, so the checks
		// see what the adapter builds for that position.
		return gallery.getAdapter().getView(position, null, gallery);
	}

	// Saved host read, guide on the first run (back leaves it for home), shortcut asked once,
	// stored user restored and home opened on the next run; an empty host falls back to http_cn
	@Test
	public void launch() throws Exception {
		start();
		// BASE_URL is set to something else first, so the assertion after launch proves that the
		// splash replaced it with the server's URL.
		Globe.BASE_URL = Globe.http_net;
		Activity splash = Host.launch();
		assertEquals(server.baseUrl(), Globe.BASE_URL);
		LeadScreen lead = Host.next(splash);
		assertEquals(LeadScreen.class, lead.getClass());
		// The first run asks for exactly one shortcut, named with the app's title.
		assertEquals(1, shortcutRequests().size());
		assertEquals("如家生活", shortcutRequests().get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// Back on the guide leads to home rather than closing the app.
		lead.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeScreen.class, Host.next(lead).getClass());
		Host.bind("13800000002");

		Globe.UserId = ""; // as in a new process: the user comes from the database
		splash = Host.launch();
		// The id of the user bound in the first run is restored from storage on this launch, and
		// home opens without the guide.
		assertEquals("1002", Globe.UserId);
		assertEquals(HomeScreen.class, Host.next(splash).getClass());
		// The total stays at one, so the second launch asked for no shortcut.
		assertEquals(1, shortcutRequests().size());

		PreferenceHelper.putString(Globe.HOST, "");
		Host.launch();
		assertEquals(Globe.http_cn, Globe.BASE_URL);
	}

	/** The launcher's favorites, holding this app's shortcut. */
	public static class Launcher extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row whose title is the app's shortcut name, whatever its
			// arguments, so the app sees its shortcut as already present.
			MatrixCursor cursor = new MatrixCursor(new String[] { "title" });
			cursor.addRow(new Object[] { "如家生活" });
			return cursor;
		}

		/**
		 * These are the members a ContentProvider must define; here they do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	// When the launcher already has the shortcut none is asked for and the guide opens after
	// the splash's timer
	@Test
	public void launchWithShortcut() throws Exception {
		start();
		ProviderInfo info = new ProviderInfo();
		// Registered under this authority, the provider is what the app's query about the
		// launcher's favorites reaches.
		info.authority = "com.android.launcher2.settings";
		Robolectric.buildContentProvider(Launcher.class).create(info);
		Activity splash = Host.launch();
		// The guide is started from a timer rather than at once, so the test waits until a start
		// is pending before reading it.
		assertTrue(Host.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
		assertEquals(LeadScreen.class, Host.next(splash).getClass());
		assertTrue(splash.isFinishing());
		assertEquals(0, shortcutRequests().size());
	}

	// Four pages, skip on the first three, the last page's button marks the guide seen and
	// opens home; opened from settings the same button only closes it
	@Test
	public void guide() throws Exception {
		start();
		LeadScreen lead = Host.next(Host.launch());
		// The gallery holds four pages; the loop shows that the first three have the skip link and
		// no start button.
		assertEquals(4, ((Gallery) lead.findViewById(R.id.lead_gallery)).getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, page(lead, i).findViewById(R.id.lead_button).getVisibility());
			assertEquals(View.VISIBLE, page(lead, i).findViewById(R.id.lead_return).getVisibility());
		}
		Button go = (Button) page(lead, 3).findViewById(R.id.lead_button);
		assertEquals(View.VISIBLE, go.getVisibility());
		// The start button finishes the guide and sets the LEAD preference, which bindPhone relies
		// on to reach home straight from the splash.
		go.performClick();
		assertTrue(lead.isFinishing());
		assertTrue(PreferenceHelper.getBoolean(Globe.LEAD, false));
		HomeScreen home = Host.next(lead);
		assertEquals(HomeScreen.class, home.getClass());

		// The left menu icon opens the user center, and one of its items reopens the guide.
		home.findViewById(R.id.left_menu_img).performClick();
		UserCenterScreen settings = Host.next(home);
		settings.findViewById(R.id.mine_look_show).performClick();
		LeadScreen again = Host.next(settings);
		page(again, 3).findViewById(R.id.lead_button).performClick();
		assertTrue(again.isFinishing());
		// When the guide is opened from there, the button only finishes it and starts no new
		// activity.
		assertNull(Host.next(again));
	}

	// From home's bind prompt; 11 digits enable "get code", a wrong or unregistered phone,
	// no code and unticked terms are refused; sms_code fills the code, bind_user stores the user and
	// houses and home shows it is bound
	@Test
	public void bindPhone() throws Exception {
		start();
		// Marking the guide as seen makes the splash go straight to home.
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		HomeScreen home = Host.next(Host.launch());
		TextView prompt = (TextView) home.findViewById(R.id.no_login_text);
		assertTrue(prompt.getText().toString().contains("点击这里立即绑定"));
		prompt.performClick();
		BoundPhoneScreen bind = Host.next(home);
		EditText phone = (EditText) bind.findViewById(R.id.telephone_register);
		EditText code = (EditText) bind.findViewById(R.id.verification_code);
		Button getCode = (Button) bind.findViewById(R.id.authCode_btn);
		View submit = bind.findViewById(R.id.submit_btn);
		CheckBox terms = (CheckBox) bind.findViewById(R.id.dealCheckBox);

		// Ten digits keep the get-code button disabled and any 11 digits enable it, so the number
		// itself is checked only on click.
		phone.setText("1380000000");
		assertFalse(getCode.isEnabled());
		phone.setText("10000000000");
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		// This number is refused locally: the toast is already there when performClick returns.
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000000");
		getCode.performClick();
		// The unregistered number is refused by the server, so the toast arrives later and is
		// polled for.
		assertTrue(Host.until(() -> "该手机号未在物业登记".equals(ShadowToast.getTextOfLatestToast())));

		phone.setText("13800000001");
		// A code typed before one was requested is refused by the app before anything is sent.
		code.setText("1234");
		submit.performClick();
		assertEquals("您未获取验证码", ShadowToast.getTextOfLatestToast());
		code.setText("");
		getCode.performClick();
		// The code that arrives is filled into the field, and it matches what the server recorded
		// for this phone.
		assertTrue(Host.until(() -> code.length() == 4));
		assertEquals(server.lastSmsCode("13800000001"), code.getText().toString());

		Thread.sleep(500); // BaseUtils.isFastClick drops a click within 500 ms of the last
		// With the terms box unticked, submit is refused before any request is made.
		terms.setChecked(false);
		submit.performClick();
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		terms.setChecked(true);
		submit.performClick();
		// Success finishes the binding screen, then sets the user id and stores the user and both
		// houses.
		assertTrue(Host.until(() -> bind.isFinishing()));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", Globe.UserId);
		UserInfoVo user = DbUtil.get(bind).findFirst(UserInfoVo.class);
		assertEquals("13800000001", user.getMobile());
		assertEquals("张三", user.getNickname());
		assertEquals(2, DbUtil.get(bind).findAll(HouseListVo.class).size());
		// The prompt belongs to the home screen found earlier, so home updated its view without
		// being reopened.
		assertEquals("绑定成功！说点什么吧...", prompt.getText().toString());
	}

	// The terms link on the binding screen opens the terms URL in a WebView
	@Test
	public void termsPage() throws Exception {
		start();
		Host.launch();
		// Opened directly rather than through home, since only the terms link is under test.
		BoundPhoneScreen bind = Host.open(new Intent(Host.app(), BoundPhoneScreen.class));
		bind.findViewById(R.id.dealView).performClick();
		RegisterDealScreen terms = Host.next(bind);
		assertEquals("用户协议", ((TextView) terms.findViewById(R.id.custom_title)).getText().toString());
		WebView web = (WebView) terms.findViewById(R.id.my_view);
		// The shadow's last loaded URL shows that the WebView was given Globe.dealUrl.
		assertEquals(Globe.dealUrl, shadowOf(web).getLastLoadedUrl());
	}
}
