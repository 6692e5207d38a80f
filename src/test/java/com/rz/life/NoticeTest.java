/*
 * Walks the notice feature from home to a single notice against the local API server. It covers
 * home's unread dot and count, the paged list, the notice's web card, and the dot cleared on
 * return. The server and boot are set up inside the test; only stop is shared. The test keeps
 * home's ActivityController so it can pause home before opening the list and resume it afterwards.
 * rows reads the list through its adapter, and pull calls the screen's refresh listener directly
 * instead of dragging.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rz.life.activity.AnnouncementScreen;
import com.rz.life.activity.HomeScreen;
import com.rz.life.activity.NoticeListScreen;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private ApiServer server;

	@After
	public void stop() {
		server.stop();
	}

	// Home's notice dot -> paged notice list (pull up, pull down) -> the notice's card, read; the dot cleared
	@Test
	public void notices() throws Exception {
		server = Host.serve(0);
		Host.boot();
		// Eight notices from the operator. Together with those the server already holds, home's
		// count reads 11 and the list needs two pages.
		for (int i = 1; i <= 8; i++) {
			Host.operator(server, "notice", "title", "通知" + i, "content", "<p>内容" + i + "</p>");
		}
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		// The first launch only brings the launcher up so binding can follow; the second launch's
		// started activity becomes home.
		Host.launch();
		Host.bind("13800000001");
		Activity splash = Host.launch();
		// Built by hand instead of through next so the controller stays available for pause and
		// resume.
		ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class, shadowOf(splash).getNextStartedActivity()).setup();
		View dot = home.get().findViewById(R.id.notice_num_layout);
		assertTrue(Host.until(() -> dot.getVisibility() == View.VISIBLE));
		assertEquals("11", ((TextView) home.get().findViewById(R.id.notice_num)).getText().toString());

		dot.performClick();
		// Paused as a user leaving home would leave it, so the later resume runs home's resume
		// path.
		home.pause();
		NoticeListScreen screen = Host.next(home.get());
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.notice_listview);
		ListView list = ptr.getRefreshableView();
		assertTrue(Host.until(() -> rows(list).size() == 10));
		// Newest first: the last notice added heads the list, and the tenth row is one the server
		// held before.
		assertEquals("通知8", rows(list).get(0));
		assertEquals("五一假期安全提示", rows(list).get(9));
		// the list opened clears the dot at the server
		assertTrue(Host.until(() -> Host.api(server, "new_list_notice", "user_id", "1001").contains("\"not_peek_count\":0")));
		pull(ptr, true);
		assertTrue(Host.until(() -> rows(list).size() == 11));
		assertEquals("小区绿化养护通知", rows(list).get(10));

		Host.operator(server, "notice", "title", "新通知", "content", "<p>新内容</p>");
		// After one more notice, pulling down reloads the first page: the new notice on top and
		// ten rows again, with the second page dropped.
		pull(ptr, false);
		assertTrue(Host.until(() -> rows(list).size() == 10 && rows(list).get(0).equals("新通知")));
		assertEquals("停水通知", rows(list).get(9));
		// The first data row sits after the list's headers, so its position equals the header
		// count.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		AnnouncementScreen card = Host.next(screen);
		WebView web = (WebView) card.findViewById(R.id.my_view);
		assertTrue(Host.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		assertEquals("<p>新内容</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		PreferenceHelper.putBoolean("main_page_si_open", false); // a volume key opens no home
		// Earlier starts are cleared so the null check below concerns only what the key press
		// starts.
		shadowOf(card).clearNextStartedActivities();
		card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(shadowOf(card).getNextStartedActivity());

		// back home: the new notice was read, so no dot
		card.finish();
		screen.finish();
		// Resuming home lets it query the count again; the dot must be gone, since the newest
		// notice was read.
		home.resume();
		assertTrue(Host.until(() -> dot.getVisibility() == View.GONE));
	}

	/** The first text of each row the list's adapter shows. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only positions between headers and footers are read, each reduced to its first visible
		// text. A data row with no visible text makes get(0) throw.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(Host.texts(list.getAdapter().getView(i, null, list)).get(0));
		}
		return out;
	}

	/** Pulls the list down (from the top) or up (at its end), as the user's release does. */
	static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
		// mCurrentMode and mOnRefreshListener2 are private fields of PullToRefreshBase and are
		// reached by reflection. The mode is set as a release at that end would leave it, then the
		// screen's two-way listener is called at once. No refreshing state is entered, so callers
		// wait on the rows, not on isRefreshing.
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(ptr, up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(ptr);
		if (up) {
			l.onPullUpToRefresh(ptr);
		} else {
			l.onPullDownToRefresh(ptr);
		}
	}
}
