/*
 * Checks the home screen and the settings screen it opens against the local API server. It covers
 * the two-tab pager, the automatic update check with its badge, dialog and download, the menu and
 * back keys, and the bound and unbound settings header. It also covers the push switch's stored
 * value, each settings row's target screen and the about page. start launches into home once Host
 * has served and booted, and dialogSaying locates the update dialog by its text.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.rz.life.activity.AboutUsScreen;
import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.FeedBackScreen;
import com.rz.life.activity.HomeScreen;
import com.rz.life.activity.LeadScreen;
import com.rz.life.activity.NoticeListScreen;
import com.rz.life.activity.UserCenterScreen;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Home with its update check, settings, about us. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {
	/**
	 * The update description shown in the update dialog, which is how that dialog is found.
	 */
	private static final String DETAIL = "1.新增预约订单查询\n2.修复已知问题";
	private ApiServer server;
	private HomeScreen home;

	@Before
	public void start() throws Exception {
		server = Host.serve(0);
		Host.boot();
		// Set before launch so that the activity started after launch is the HomeScreen that the
		// home field is typed as.
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		home = Host.next(Host.launch());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The dialog on screen that shows text, or null. */
	private static Dialog dialogSaying(String text) {
		// getShownDialogs keeps dismissed dialogs too, so isShowing filters them out, and the
		// first match in show order wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Host.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** Opens settings through home's menu button. */
	private UserCenterScreen openSettings() throws Exception {
		home.findViewById(R.id.left_menu_img).performClick();
		// Host.next returns the activity that the menu tap started.
		return Host.next(home);
	}

	// Two tabs in a pager, the version check's badge and dialog leading to the download,
	// the menu button opens settings, the menu key does nothing, back twice leaves
	@Test
	public void homeAndUpdateCheck() throws Exception {
		ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("召唤管家", Host.text(home, R.id.tab1));
		assertEquals("一键预约", Host.text(home, R.id.tab2));
		home.findViewById(R.id.tab2).performClick();
		// Tab clicks move the pager: tab2 is page 1 and shows its underline, and tab1 is page 0.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tab2_line).getVisibility());
		home.findViewById(R.id.tab1).performClick();
		assertEquals(0, pager.getCurrentItem());

		// The update check runs on its own after home opens. It is awaited first, then its badge
		// and dialog are checked.
		assertTrue(Host.until(() -> dialogSaying(DETAIL) != null));
		assertEquals(View.VISIBLE, home.findViewById(R.id.version_icon).getVisibility());
		Dialog update = dialogSaying(DETAIL);
		assertTrue(Host.texts(update.getWindow().getDecorView()).contains("发现新版本，是否更新？"));
		// Confirming starts a VIEW intent for the apk on the local server's port and closes the
		// dialog.
		update.findViewById(R.id.dialog_confirm).performClick();
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/files/RzLife-1.1.apk", download.getDataString());
		assertFalse(update.isShowing());

		// The menu key is consumed (true) but starts no screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertNull(shadowOf(home).getNextStartedActivity());
		Intent settings = openSettings().getIntent();
		// Settings is told it was opened from home through the "pages" extra.
		assertEquals("home", settings.getStringExtra("pages"));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back only warns with a toast, and the second back finishes home.
		assertEquals("在按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}

	// Unbound header leads to binding; bound header with name and phone, unread notice
	// count, push switch kept, rows to notices, feedback, guide, about us, manual update check
	@Test
	public void settings() throws Exception {
		assertTrue(Host.until(() -> dialogSaying(DETAIL) != null));
		// Cancelling home's own update dialog stops it showing, so the dialog found after the
		// manual check is a new one.
		dialogSaying(DETAIL).cancel(); // home's own check
		UserCenterScreen screen = openSettings();
		assertEquals("我的", Host.text(screen, R.id.custom_title));
		// While unbound, the header reads as not bound and offers click_bind, and the header row
		// leads to BoundPhoneScreen.
		assertTrue(Host.until(() -> Host.text(screen, R.id.nick_name).equals("未绑定手机")));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.click_bind).getVisibility());
		screen.findViewById(R.id.mine_layou).performClick();
		assertEquals(BoundPhoneScreen.class, Host.next(screen).getClass());

		Host.bind("13800000001");
		// Settings is reopened after binding so that it loads the bound user.
		UserCenterScreen bound = openSettings();
		// The notice row reports three unread notices.
		assertTrue(Host.until(() -> Host.text(bound, R.id.notice_num).equals("3条最新")));
		assertEquals("张三", Host.text(bound, R.id.nick_name));
		assertEquals("已绑定：13800000001", Host.text(bound, R.id.weibangding));
		// The installed version reads V1.0, while the server's download is the 1.1 apk.
		assertEquals("V1.0", Host.text(bound, R.id.check_update_tv));
		assertEquals(View.GONE, bound.findViewById(R.id.click_bind).getVisibility());
		CheckBox push = (CheckBox) bound.findViewById(R.id.notification_image);
		assertTrue(push.isChecked());
		push.performClick();
		// getBoolean is given true as its default, so reading false proves the tap stored the
		// switch as off.
		assertFalse(PreferenceHelper.getBoolean(Globe.ONOFF, true));
		UserCenterScreen again = openSettings();
		assertTrue(Host.until(() -> Host.text(again, R.id.nick_name).equals("张三")));
		// A new settings screen reads the stored value back, so the switch starts off.
		assertFalse(((CheckBox) again.findViewById(R.id.notification_image)).isChecked());

		// rows and screens run in parallel: each row's tap must start the screen at the same
		// index, so keep both arrays the same length.
		int[] rows = { R.id.mine_notice, R.id.mine_feedback, R.id.mine_look_show, R.id.mine_aboutus };
		Class<?>[] screens = { NoticeListScreen.class, FeedBackScreen.class, LeadScreen.class, AboutUsScreen.class };
		for (int i = 0; i < rows.length; i++) {
			bound.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(bound).getNextStartedActivity().getComponent().getClassName());
		}
		// Tapping version_code runs the check again on demand and shows the same update dialog.
		bound.findViewById(R.id.version_code).performClick();
		assertTrue(Host.until(() -> dialogSaying(DETAIL) != null));
	}

	// About us loads the server's about_us page in a WebView
	@Test
	public void aboutUs() throws Exception {
		UserCenterScreen screen = openSettings();
		screen.findViewById(R.id.mine_aboutus).performClick();
		AboutUsScreen about = Host.next(screen);
		assertEquals("关于我们", Host.text(about, R.id.custom_title));
		WebView web = (WebView) about.findViewById(R.id.my_view);
		String page = "http://127.0.0.1:" + server.getPort() + "/files/about.html";
		// The WebView loads asynchronously, so the last loaded url is polled until it is the
		// server's about page.
		assertTrue(Host.until(() -> page.equals(shadowOf(web).getLastLoadedUrl())));
	}
}
