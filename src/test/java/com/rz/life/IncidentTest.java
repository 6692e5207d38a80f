/*
 * Exercises the resident's incident flow end to end against the local API server. It covers
 * starting incidents from home's chat, the rating footer shown once the server marks an incident
 * finished, and the rating countdown kept in incident.db. It also covers the paged list of past
 * incidents and their detail. start serves and boots before each test and stop ends the server
 * after it. say and finished drive the chat and then change incidents at the server through
 * operator calls, while rows and footer read what the lists' adapters build. Time passing is
 * simulated by rewriting the kept end time, not by moving a clock.
 */
package com.rz.life;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.rz.life.activity.BygoneThingScreen;
import com.rz.life.activity.BygoneThing_Data;
import com.rz.life.activity.HomeScreen;
import com.rz.life.vo.IncidentVo;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class IncidentTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		// boot must follow serve so the services it starts see the reset globals and the new host
		// preference.
		server = Host.serve(0);
		Host.boot();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The texts of the list's rows, as its adapter builds them (rows without text left out). */
	static List<String> rows(ListView list) {
		// Each row is built afresh through getView with no recycled view, and its visible texts
		// are joined with "|", as in "事11|已确认". A row with no visible text gives no entry, so list
		// indexes can trail adapter positions.
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			List<String> t = Host.texts(a.getView(i, null, list));
			if (!t.isEmpty()) {
				out.add(String.join("|", t));
			}
		}
		return out;
	}

	/** The rating footer under the chat, once shown. */
	static View footer(HomeScreen home) throws Exception {
		// Asserting that a footer exists first makes the test fail after 10 s, instead of reading
		// a chat row as if it were the footer. The adapter wraps the footer at its last position.
		ListView chat = home.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> chat.getFooterViewsCount() > 0));
		return chat.getAdapter().getView(chat.getAdapter().getCount() - 1, null, chat);
	}

	/** Starts the next incident with this text, for the resident's only house (number n on the server). */
	private void say(HomeScreen home, int n, String text) throws Exception {
		// The server numbers incidents in the order they arrive, so callers must send them in that
		// order starting at 1, as bygone's loop does.
		home.findViewById(R.id.next_page_layout0).performClick();
		((EditText) home.findViewById(R.id.chat_edittext)).setText(text);
		home.findViewById(R.id.send_text).performClick();
		assertTrue(Host.until(() -> server.incident(n) != null));
	}

	/**
	 * Binds the second test mobile, starts incident 1, then as the manager replies and sets status
	 * 100. The tests then open home again, and that new screen loads the finished incident.
	 */
	private HomeScreen finished(String text) throws Exception {
		HomeScreen home = Host.home();
		Host.bind("13800000002");
		say(home, 1, text);
		Host.operator(server, "reply", "incident_id", "1", "text", "已修好");
		Host.operator(server, "status", "incident_id", "1", "status", "100");
		return home;
	}

	// A finished incident opens the rating with its countdown kept in incident.db; "good" is sent
	@Test
	public void rate() throws Exception {
		finished("楼道灯坏了");
		HomeScreen home = Host.home();
		View foot = footer(home);
		// The text reads 29 minutes left while the kept end is about 30 minutes ahead, as checked
		// next.
		assertTrue(Host.until(() -> Host.texts(foot).equals(Arrays.asList("您对本次服务满意吗？", "(还剩29分钟)", "满意", "不满意"))));
		List<IncidentVo> kept = DbUtils.create(home, "incident.db").findAll(Selector.from(IncidentVo.class).where("incident_id", " = ", 1));
		// The kept end must be 30 minutes (1 800 000 ms) after now, within 5 000 ms to allow for
		// the time passed since the app stored it.
		assertEquals(30 * 60000, kept.get(0).getEnd_time() - System.currentTimeMillis(), 5000);
		// imageview_a is the choice the server then records as is_satisfy "true".
		foot.findViewById(R.id.imageview_a).performClick();
		assertTrue(Host.until(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("true", server.incident(1).get("is_satisfy"));
		// Once rated, the chat is back to its single placeholder row and the finished incident's
		// rows are gone.
		assertEquals(Arrays.asList("说点啥···"), rows(home.findViewById(R.id.chat_list_view)));
	}

	// Opened again the countdown goes on from its kept end; once past it, "expire" is sent
	@Test
	public void expire() throws Exception {
		finished("门禁坏了");
		footer(Host.home());
		// The same database file the app writes, opened here through the application context; it
		// holds one record, incident 1's countdown.
		DbUtils db = DbUtils.create(Host.app(), "incident.db");
		IncidentVo kept = db.findFirst(IncidentVo.class);
		// With 20 minutes taken off the end, home reopened shows 9 minutes left. That shows the
		// countdown resumes from the kept end instead of restarting at 30.
		passes(db, kept, 20);
		View foot = footer(Host.home());
		assertTrue(Host.until(() -> Host.texts(foot).contains("(还剩9分钟)")));
		// Another 11 minutes puts the end about a minute in the past. The footer then shows only
		// the expired text and the server receives is_satisfy "expire".
		passes(db, kept, 11);
		View over = footer(Host.home());
		assertTrue(Host.until(() -> Host.texts(over).equals(Arrays.asList("评价已过期"))));
		assertEquals("expire", server.incident(1).get("is_satisfy"));
	}

	/** Minutes pass for the kept countdown (the app reads the clock itself). */
	private static void passes(DbUtils db, IncidentVo kept, int minutes) throws Exception {
		// The app reads the real clock, so moving the end earlier has the same effect as minutes
		// passing; 60000L keeps the product in long. The table is emptied and the record saved
		// again, leaving this one record.
		kept.setEnd_time(kept.getEnd_time() - minutes * 60000L);
		db.deleteAll(IncidentVo.class);
		db.save(kept);
	}

	/** A finger drag over the view from y to y. */
	static void drag(View v, float from, float to) {
		// All events share t as down time and event time, at a fixed x of 100. The move is split
		// into 10 even steps; for example, 400 to -200 gives y = 340, 280, … −200.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Scrolls to the list's end (or start) and pulls on there until it refreshes, then waits for the answer. */
	static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
		// Up drags from y 400 to −200 to pull at the end, and down from 0 to 600 to pull at the
		// start. Up to three drags are tried, since one drag may only scroll the list to its edge.
		for (int i = 0; i < 3 && !ptr.isRefreshing(); i++) {
			drag(ptr, up ? 400 : 0, up ? -200 : 600);
		}
		// Fails if three drags did not start a refresh, then waits up to 10 s for the reply to end
		// it.
		assertTrue(ptr.isRefreshing());
		assertTrue(Host.until(() -> !ptr.isRefreshing()));
	}

	// Past incidents paged by pulling, status texts, the detail rated, the rating back in the list
	@Test
	public void bygone() throws Exception {
		HomeScreen home = Host.home();
		Host.bind("13800000002");
		// Eleven incidents, so the first page holds ten and incident 1 is left for page two.
		for (int n = 1; n <= 11; n++) {
			say(home, n, "事" + n);
		}
		// Each status value here maps to a text checked below: 1 for incident 11, 2 for 10, −1 for
		// 9, and 100 after a reply for 8. Incident 7 keeps its initial status.
		Host.operator(server, "status", "incident_id", "11", "status", "1");
		Host.operator(server, "status", "incident_id", "10", "status", "2");
		Host.operator(server, "status", "incident_id", "9", "status", "-1");
		Host.operator(server, "reply", "incident_id", "8", "text", "已处理");
		Host.operator(server, "status", "incident_id", "8", "status", "100");
		home.findViewById(R.id.bygone_num_layout).performClick();
		BygoneThingScreen screen = Host.next(home);
		PullToRefreshListView ptr = screen.findViewById(R.id.bygon_listview);
		ListView list = ptr.getRefreshableView();
		// The list is newest first. Each checked row ends with two spaces and then the incident
		// text and status text.
		assertTrue(Host.until(() -> rows(list).size() == 10));
		List<String> page = rows(list);
		String[] shown = { "事11|已确认", "事10|已委派", "事9|已取消", "事8|未评价", "事7|未处理" };
		for (int i = 0; i < shown.length; i++) {
			assertTrue(page.get(i), page.get(i).endsWith("  " + shown[i]));
		}
		// The first pull up loads page two, whose only row is incident 1. The second finds no more
		// pages and leaves eleven rows.
		pull(ptr, true);
		assertEquals(11, rows(list).size());
		assertTrue(rows(list).get(10).endsWith("  事1|未处理"));
		pull(ptr, true);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertEquals(11, rows(list).size());

		// Adapter position 4 is incident 8. Position 0 has no visible text and rows leaves it out,
		// which is why incident 8 is index 3 in rows.
		list.performItemClick(null, 4, 4);
		// The detail is started for a result, so the test opens it itself and later hands its
		// result back with receiveResult.
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		BygoneThing_Data detail = Host.open(open);
		ListView talk = detail.findViewById(R.id.detail_listview);
		// Three rows in the detail; the second ends with the manager's reply text.
		assertTrue(Host.until(() -> rows(talk).size() == 3));
		assertTrue(rows(talk).get(1).endsWith("|已处理"));
		// Kept so the reload after the push can be detected: getView builds a new footer instance
		// once the detail has loaded again.
		View first = talk.getAdapter().getView(talk.getAdapter().getCount() - 1, null, talk);
		// a push for this incident loads it again, under one footer still
		PushAgent.getInstance(detail).receive(PushTest.push("您有一条新回复", "message_type", "1", "incident_id", "8", "undotask_count", "0", "status", "100"));
		assertTrue(Host.until(() -> talk.getAdapter().getView(talk.getAdapter().getCount() - 1, null, talk) != first));
		// The reload must replace the footer rather than add a second one.
		assertEquals(1, talk.getFooterViewsCount());
		View foot = talk.getAdapter().getView(talk.getAdapter().getCount() - 1, null, talk);
		// imageview_b is the choice the server records as is_satisfy "false"; once rated, the
		// other choice is hidden.
		foot.findViewById(R.id.imageview_b).performClick();
		assertTrue(Host.until(() -> foot.findViewById(R.id.imageview_a).getVisibility() == View.GONE));
		assertEquals("false", server.incident(8).get("is_satisfy"));
		detail.findViewById(R.id.custom_back).performClick();
		assertTrue(detail.isFinishing());
		// Passes the result the detail set on leaving to the list screen. That screen then gives
		// row 4 the ping2 icon and drops its status text, so the row ends with just the incident
		// text.
		shadowOf(screen).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		View row = list.getAdapter().getView(4, null, list);
		ImageView icon = row.findViewById(R.id.bygon_img);
		assertEquals(R.drawable.ping2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertTrue(rows(list).get(3).endsWith("  事8"));

		// Pulling down reloads only the first page: ten rows again, with incident 8 still shown
		// without a status text.
		pull(ptr, false);
		assertEquals("刷新完成", ShadowToast.getTextOfLatestToast());
		assertEquals(10, rows(list).size());
		assertTrue(rows(list).get(3).endsWith("  事8"));
	}

	// A rating that fails for want of a network can be given again
	@Test
	public void rateAgain() throws Exception {
		finished("水压太低");
		HomeScreen home = Host.home();
		View foot = footer(home);
		// The current network info is kept so it can be restored. With no active network, the
		// rating fails at once with a toast and no request is sent.
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		foot.findViewById(R.id.imageview_a).performClick();
		assertEquals("评价失败", ShadowToast.getTextOfLatestToast());
		net.setActiveNetworkInfo(on);
		// The same button works after the failure, so the first attempt did not lock the rating.
		foot.findViewById(R.id.imageview_a).performClick();
		assertTrue(Host.until(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("true", server.incident(1).get("is_satisfy"));
	}
}
