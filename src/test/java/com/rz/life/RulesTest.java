/*
 * Checks app rules under Robolectric by driving each unit with fixed inputs: reply parsing, the
 * text shown for each network failure, the callback order of one HTTP request, phone and length
 * checks, time spans and labels, grid padding, the rating countdown and list paging cursors. Tests
 * that need the backend start an ApiServer through Host.serve(0) on a free port and stop it in a
 * finally block. Several tests also assign the static Globe.BASE_URL, so the URL left behind is
 * whatever the last assignment set. The helpers send, recorder and cursors turn callbacks and
 * request arguments into string lists that are compared whole, so both order and duplicates count.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.rz.life.activity.BygoneThingScreen;
import com.rz.life.activity.HistoryOrderScreen;
import com.rz.life.activity.NoticeListScreen;
import com.rz.life.adapter.OneKeyOrderAdapter;
import com.rz.life.http.HttpRequestProvider;
import com.rz.life.http.Request;
import com.rz.life.http.ResponseUtils;
import com.rz.life.http.VolleyErrorHelper;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.IncidentVo;
import com.rz.life.vo.OneKeyOrderVo;
import com.rz.life.widget.ChatListFootView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	// ResponseUtils: code and fields of a reply; a malformed body is a failure with empty fields
	@Test
	public void responseUtils() {
		assertTrue(ResponseUtils.isSuccess("{\"code\":1}"));
		assertFalse(ResponseUtils.isSuccess("{\"code\":-1,\"error_text\":\"错\"}"));
		// A reply without any code field still counts as success, which agrees with getCode giving
		// 1 for an object without code further down.
		assertTrue(ResponseUtils.isSuccess("{\"url\":\"u\"}"));
		// Text that is not JSON, such as an HTML page, counts as a failure rather than throwing.
		assertFalse(ResponseUtils.isSuccess("<html>502</html>"));
		assertEquals(-9, ResponseUtils.getCode("{\"code\":-9}"));
		assertEquals(1, ResponseUtils.getCode("{}"));
		// -100 is what getCode gives for text that cannot be parsed at all, as distinct from a
		// code read out of JSON.
		assertEquals(-100, ResponseUtils.getCode("not json"));
		assertEquals("u", ResponseUtils.getSuccessData("{\"code\":1,\"url\":\"u\"}", "url"));
		// A missing key and a truncated body both give the empty string rather than null.
		assertEquals("", ResponseUtils.getSuccessData("{\"code\":1}", "url"));
		assertEquals("", ResponseUtils.getSuccessData("{\"code\":1,", "url"));
		assertEquals("错", ResponseUtils.getResponseMessage("{\"code\":-1,\"error_text\":\"错\"}"));
		// A body that is not JSON gives an empty message, not null.
		assertEquals("", ResponseUtils.getResponseMessage("not json"));
		assertEquals("u", ResponseUtils.getAboutUs("{\"code\":1,\"url\":\"u\"}").get("url"));
		// getAboutUs returns null rather than an empty map when url is absent, so callers must
		// check the result before calling get on it.
		assertNull(ResponseUtils.getAboutUs("{\"code\":1}"));
	}

	// VolleyErrorHelper: the message shown for each kind of failure
	@Test
	public void volleyErrorMessages() {
		Context c = Host.app();
		Map<String, String> headers = Collections.emptyMap();
		assertEquals("请求超时，请稍后重试", VolleyErrorHelper.getMessage(new TimeoutError(), c));
		// NoConnectionError and NetworkError share one message, so the user is not told which of
		// the two happened.
		assertEquals("网络不可用，请检查网络设置", VolleyErrorHelper.getMessage(new NoConnectionError(), c));
		assertEquals("网络不可用，请检查网络设置", VolleyErrorHelper.getMessage(new NetworkError(), c));
		assertEquals("数据解析出错", VolleyErrorHelper.getMessage(new ParseError(), c));
		assertEquals("请求失败，请稍后重试", VolleyErrorHelper.getMessage(new VolleyError(), c));
		// A ServerError with no response attached falls into the generic request-failed text, like
		// a plain VolleyError.
		assertEquals("请求失败，请稍后重试", VolleyErrorHelper.getMessage(new ServerError(), c));
		// 404/422/401 show the server's text, other statuses "try again later"
		assertEquals("该服务不存在", VolleyErrorHelper.getMessage(
				new ServerError(new NetworkResponse(404, " 该服务不存在\n".getBytes(), headers, false)), c));
		// The 404 case above shows that the server body is trimmed before it is shown, here from a
		// leading space and a trailing newline. A 401 AuthFailureError passes its body through in
		// the same way.
		assertEquals("请登录", VolleyErrorHelper.getMessage(
				new AuthFailureError(new NetworkResponse(401, "请登录".getBytes(), headers, false)), c));
		// A 500 that carries a body gets the timeout text, not the generic text that a ServerError
		// without a response gets, so the message chosen depends on whether a response is
		// attached.
		assertEquals("请求超时，请稍后重试", VolleyErrorHelper.getMessage(
				new ServerError(new NetworkResponse(500, "boom".getBytes(), headers, false)), c));
	}

	// HttpRequestProvider: which callbacks a reply, an error reply, an empty body, no server and no network give
	@Test
	public void requestProvider() throws Exception {
		// Three endpoints are prepared: the ApiServer for JSON replies, a bare HttpServer that
		// answers 200 with no body, and a port that was free a moment ago and now has no listener,
		// so connecting to it fails.
		ApiServer server = Host.serve(0);
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			// A length of -1 in sendResponseHeaders means no body follows, so the client sees a
			// 200 with an empty response.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		int closed;
		// Opening and closing a ServerSocket on port 0 yields a free port number and then releases
		// it, so nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		try {
			Globe.BASE_URL = server.baseUrl();
			// A code 1 reply reaches the lambda given to send, carrying the raw JSON, and not
			// handleActionSuccess of the listener; start and finish bracket it. The url is
			// absolute because the server rewrites leading-slash paths against its own port.
			assertEquals(Arrays.asList("start", "success {\"code\":1,\"url\":\"http://127.0.0.1:" + server.getPort() + "/files/about.html\"}", "finish"),
					send("about_us"));
			// A code -1 reply goes to handleActionError, and its object is the whole JSON body,
			// not just error_text.
			assertEquals(Arrays.asList("start", "error {\"code\":-1,\"error_text\":\"反馈内容为空\"}", "finish"), send("send_comment"));
			Globe.BASE_URL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/";
			// An empty 200 body gives neither success nor error, only start and finish, so a
			// caller waiting for one of those two gets no callback.
			assertEquals(Arrays.asList("start", "finish"), send("about_us"));
			Globe.BASE_URL = "http://127.0.0.1:" + closed + "/api/";
			// A refused connection reports the same no-network text as the offline case below.
			assertEquals(Arrays.asList("start", "error 网络不可用，请检查网络设置", "finish"), send("about_us"));
			// With no active network the provider reports the error before sending, and the
			// offline list shows neither start nor finish.
			shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			Globe.BASE_URL = server.baseUrl();
			List<String> offline = new ArrayList<String>();
			new HttpRequestProvider(Host.app(), recorder(offline), "about_us").send(new HashMap<String, Object>(), "about_us", json -> offline.add("success"));
			// No finish event comes in the offline case, so there is nothing to wait for; the test
			// idles once and then checks the list.
			Host.idle();
			assertEquals(Arrays.asList("error 网络不可用，请检查网络设置"), offline);
		} finally {
			empty.stop(0);
			server.stop();
		}
	}

	/**
	 * Sends one request with an empty parameter map and records the callbacks in order. It returns
	 * once finish is recorded; a request that never finishes makes Host.until return false and
	 * fails the assertion.
	 */
	private static List<String> send(String method) throws Exception {
		List<String> events = new ArrayList<String>();
		new HttpRequestProvider(Host.app(), recorder(events), method).send(new HashMap<String, Object>(), method,
				json -> events.add("success " + json));
		assertTrue(Host.until(() -> events.contains("finish")));
		return events;
	}

	/**
	 * Both handleActionSuccess overloads record the same fixed text, so seeing that text in a list
	 * means the listener path was used instead of the lambda passed to send. Error records the
	 * object it received, which the tests compare with the JSON body or the message.
	 */
	private static HttpActionListener recorder(List<String> events) {
		return new HttpActionListener() {
			public void handleActionStart(String a, Object o) { events.add("start"); }
			public void handleActionSuccess(String a, Object o) { events.add("handleActionSuccess"); }
			public void handleActionError(String a, Object o) { events.add("error " + o); }
			public void handleActionFinish(String a, Object o) { events.add("finish"); }
			public void handleActionSuccess(String a, Object o, Object t) { events.add("handleActionSuccess"); }
		};
	}

	// BaseUtils: phone numbers, blanks removed from the code, the 200-unit feedback limit (a CJK char counts 2)
	@Test
	public void baseUtils() {
		// isPhone needs exactly 11 digits starting with 1, and the second digit matters: 3 and 9
		// pass, while 1 fails.
		assertTrue(BaseUtils.isPhone("13800000001"));
		assertTrue(BaseUtils.isPhone("19912345678"));
		assertFalse(BaseUtils.isPhone("11012345678"));
		assertFalse(BaseUtils.isPhone("1380000000"));
		assertFalse(BaseUtils.isPhone("138000000012"));
		assertFalse(BaseUtils.isPhone("23800000001"));
		// Spaces, tabs, carriage returns and newlines are removed anywhere in the string, and null
		// becomes the empty string.
		assertEquals("1234", BaseUtils.replaceBlank(" 12 3\t4\r\n"));
		assertEquals("", BaseUtils.replaceBlank(null));
		// strIsBeyond returns true while the text fits the limit: 200 ASCII characters fit in 200
		// units, and 201 do not.
		assertTrue(BaseUtils.strIsBeyond("a".repeat(200), 200));
		assertFalse(BaseUtils.strIsBeyond("a".repeat(201), 200));
		// Each CJK character counts as 2, so 100 of them make exactly 200 and pass, and one more
		// ASCII character makes 201 and fails. The empty string fits.
		assertTrue(BaseUtils.strIsBeyond("修".repeat(100), 200));
		assertFalse(BaseUtils.strIsBeyond("修".repeat(100) + "a", 200));
		assertTrue(BaseUtils.strIsBeyond("", 200));
	}

	// TimeUtil: 24-hour spans (update check, day labels), the next 5-minute mark, the date part
	@Test
	public void timeUtil() throws Exception {
		// isToday compares spans, not calendar days: two times 7 hours apart on one day give
		// false, and 25 hours apart across two days give true, whichever argument is earlier.
		assertFalse(TimeUtil.isToday("2025-05-06 08:00:00", "2025-05-06 01:00:00"));
		assertTrue(TimeUtil.isToday("2025-05-06 08:00:00", "2025-05-05 07:00:00"));
		assertTrue(TimeUtil.isToday("2025-05-05 07:00:00", "2025-05-06 08:00:00"));
		// DateCompare labels by span in the same way, in either argument order: 7 hours gives the
		// today label, 25 hours yesterday, 49 hours the day before yesterday, and 120 hours the
		// two-days-ago label.
		assertEquals("今天", TimeUtil.DateCompare("2025-05-06 08:00:00", "2025-05-06 01:00:00"));
		assertEquals("昨天", TimeUtil.DateCompare("2025-05-06 08:00:00", "2025-05-05 07:00:00"));
		assertEquals("前天", TimeUtil.DateCompare("2025-05-04 07:00:00", "2025-05-06 08:00:00"));
		assertEquals("两天前", TimeUtil.DateCompare("2025-05-06 08:00:00", "2025-05-01 08:00:00"));
		// Only the date part of a full date-time is kept. A date alone, or null, gives the unknown
		// label instead of throwing.
		assertEquals("1980-05-12", TimeUtil.getBtirhString("1980-05-12 00:00:00"));
		assertEquals("未知", TimeUtil.getBtirhString("1980-05-12"));
		assertEquals("未知", TimeUtil.getBtirhString(null));
		// marks holds the twelve 5-minute labels from 00 to 55, each followed by the minute
		// suffix.
		String[] marks = new String[12];
		for (int i = 0; i < 12; i++) {
			marks[i] = String.format("%02d分", i * 5);
		}
		int minute;
		String[] left;
		// The minute is read before and after the call, and the loop repeats if it changed, so the
		// expected list is computed for the same minute that Minute saw.
		do {
			minute = Calendar.getInstance().get(Calendar.MINUTE);
			// A fresh copy each round keeps marks unchanged, whatever Minute does to its argument.
			left = TimeUtil.Minute(marks.clone());
		} while (minute != Calendar.getInstance().get(Calendar.MINUTE));
		// The expected labels start at the first mark strictly after the current minute. At minute
		// 17, 17/5+1 = 4, so 20 onward is expected; at minute 20, the index is 5, so 25 onward.
		// From minute 55 on, index 0 gives the whole list, for the next hour.
		int next = minute < 55 ? minute / 5 + 1 : 0;
		assertEquals(Arrays.asList(marks).subList(next, 12), Arrays.asList(left));
	}

	// OneKeyOrderAdapter: the service grid is padded to full rows of 3
	@Test
	public void gridPadding() {
		// A new adapter has no items, so getCount is 0 before any setData.
		OneKeyOrderAdapter adapter = new OneKeyOrderAdapter(Host.app());
		assertEquals(0, adapter.getCount());
		// Each pair gives the number of items and the expected count: 1 pads to 3, 3 stays 3, 4
		// pads to 6. Because one adapter is reused, 4 giving 6 also shows that setData replaces
		// the earlier items rather than adding to them.
		int[][] cases = { { 1, 3 }, { 3, 3 }, { 4, 6 } };
		for (int[] c : cases) {
			List<OneKeyOrderVo> list = new ArrayList<OneKeyOrderVo>();
			for (int i = 0; i < c[0]; i++) {
				list.add(new OneKeyOrderVo());
			}
			adapter.setData(list);
			assertEquals(c[1], adapter.getCount());
		}
	}

	// ChatListFootView: remaining time text, and the rating expires (sends "expire") when no time is left
	@Test
	public void ratingCountdown() throws Exception {
		ApiServer server = Host.serve(0);
		try {
			// Boot, launch and bind come first so that the view's requests carry a bound user; the
			// server answers user calls only for a known user_id.
			Host.boot();
			Host.launch();
			Host.bind("13800000001");
			ChatListFootView view = new ChatListFootView(Host.app());
			// Small values are read as minutes: 59 stays in minutes, 60 becomes 1 hour, and 150
			// rounds down to 2 hours. The next line writes 90 minutes in milliseconds and also
			// gets 1 hour.
			assertEquals("59分钟)", view.subTime(59));
			assertEquals("1小时)", view.subTime(60));
			assertEquals("2小时)", view.subTime(150));
			assertEquals("1小时)", view.subTime(90 * 60000f));
			// Three incidents are opened and each is set to status 100, the only status for which
			// the server accepts answer_satisfy. Their ids are 1, 2 and 3 because the server
			// numbers incidents by count.
			for (int i = 1; i <= 3; i++) {
				Host.api(server, "send_text", "user_id", "1001", "is_next", "true", "house_id", "101", "content", "漏水" + i);
				Host.operator(server, "status", "incident_id", i + "", "status", "100");
			}
			// End times are written straight into the app's incident.db for incidents 2 and 3, 5 s
			// and 330 s from now; incident 1 gets no row.
			DbUtils db = DbUtils.create(Host.app(), "incident.db");
			long now = System.currentTimeMillis();
			for (long[] row : new long[][] { { 2, now + 5000 }, { 3, now + 330000 } }) {
				IncidentVo vo = new IncidentVo();
				vo.setIncident_id((int) row[0]);
				vo.setEnd_time(row[1]);
				db.save(vo);
			}
			// no time left: expired at once
			ChatListFootView none = new ChatListFootView(Host.app(), 0, 1, "");
			// The expired title is set during construction, so it is checked without waiting,
			// while the report to the server arrives later and is polled for.
			assertEquals("评价已过期", ((TextView) none.findViewById(R.id.title)).getText().toString());
			assertTrue(Host.until(() -> "expire".equals(server.incident(1).get("is_satisfy"))));
			// less than one 10 s period left: expired on the first tick
			ChatListFootView last = new ChatListFootView(Host.app(), 5000, 2, "");
			// 5000 ms is less than one 10 s tick, so the first tick finds no time left and expires
			// incident 2.
			assertTrue(Host.until(() -> "expire".equals(server.incident(2).get("is_satisfy"))));
			assertTrue(Host.until(() -> "评价已过期".equals(((TextView) last.findViewById(R.id.title)).getText().toString())));
			// 5.5 minutes left by the stored end time: shown in whole minutes, still open
			ChatListFootView open = new ChatListFootView(Host.app(), 330000, 3, "");
			TextView left = (TextView) open.findViewById(R.id.textview_shijian);
			// 330000 ms is 5.5 minutes, which is shown rounded down to whole minutes. The text is
			// polled because it appears only after the view updates.
			assertTrue(Host.until(() -> "(还剩5分钟)".equals(left.getText().toString())));
			assertEquals(View.VISIBLE, open.findViewById(R.id.comment_btn_layout).getVisibility());
			// The timer is stopped before the server is read, so incident 3 keeps the empty
			// initial is_satisfy.
			open.stopTimer();
			assertEquals("", server.incident(3).get("is_satisfy"));
		} finally {
			server.stop();
		}
	}

	// paging cursors: a pull-up asks for the items after the last one shown; a pull-down starts from the top again
	@Test
	public void pagingCursors() throws Exception {
		ApiServer server = Host.serve(0);
		try {
			Host.boot();
			Host.launch();
			Host.bind("13800000001");
			// Each round adds one incident and one order, so both lists hold ids 1 and 2 for this
			// user and are answered newest first.
			for (int i = 1; i <= 2; i++) {
				Host.api(server, "send_text", "user_id", "1001", "is_next", "true", "house_id", "101", "content", "漏水" + i);
				Host.api(server, "ask_reservation_service", "user_id", "1001", "id", i + "", "house_id", "101");
			}
			// Every list fits on its first page. The pull-up sends the cursor of the last item
			// shown, id 1 for incidents and orders, and the pull-down sends an empty cursor.
			// Notices use a date cursor instead.
			assertEquals(Arrays.asList("1", ""), cursors(BygoneThingScreen.class, R.id.bygon_listview, 2));
			assertEquals(Arrays.asList("2025-04-20 09:00:00", ""), cursors(NoticeListScreen.class, R.id.notice_listview, 3));
			assertEquals(Arrays.asList("1", ""), cursors(HistoryOrderScreen.class, R.id.history_listview, 2));
		} finally {
			server.stop();
		}
	}

	/** Opens the list, pulls up past its only page, then pulls down; returns the start values sent. */
	private static List<String> cursors(Class<? extends RzBaseActivity> cls, int listId, int rows) throws Exception {
		RzBaseActivity screen = Host.open(new Intent(Host.app(), cls));
		List<String> sent = new ArrayList<String>();
		// The request is replaced after the screen has opened, so the first load is not recorded
		// and the two entries come from the pull-up and the pull-down. Each override records start
		// and then calls super, so the server still answers; only the method for this screen is
		// expected to run.
		screen.request = new Request(screen, screen) {
			public void bygoneRequest(String action, String start) {
				sent.add(start);
				super.bygoneRequest(action, start);
			}

			public void noticeListRequest(String action, String start) {
				sent.add(start);
				super.noticeListRequest(action, start);
			}

			public void historyOrderRequest(String action, String start) {
				sent.add(start);
				super.historyOrderRequest(action, start);
			}
		};
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(listId);
		ListView list = ptr.getRefreshableView();
		// Waits until the first page is shown before pulling.
		assertTrue(Host.until(() -> NoticeTest.rows(list).size() == rows));
		NoticeTest.pull(ptr, true);
		// The last-page toast shows that the pull-up found nothing older; the refresh-done toast
		// marks the end of the pull-down.
		assertTrue(Host.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast())));
		NoticeTest.pull(ptr, false);
		assertTrue(Host.until(() -> "刷新完成".equals(ShadowToast.getTextOfLatestToast())));
		// The row count is unchanged after the pull-down, so a refresh replaces the rows rather
		// than adding to them.
		assertEquals(rows, NoticeTest.rows(list).size());
		return sent;
	}
}
