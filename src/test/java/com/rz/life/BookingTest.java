/*
 * Drives the one-key booking tab end to end against the local API server. It covers the service
 * grid, the house dialog, the confirmation and the order the server stores, then the order history
 * list and its paging, then adapter and dialog details. Each test serves and boots through Host
 * itself and keeps the server in the field so the @After method can stop it.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.HistoryOrderScreen;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.UserInfo;
import com.rz.life.widget.HouseListDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	private ApiServer server;

	@After
	public void stop() {
		server.stop();
	}

	// Tab 一键预约: service grid, house picked, confirmed, ask_reservation_service, success dialog; unbound -> binding
	@Test
	public void oneKeyBooking() throws Exception {
		server = Host.serve(0);
		Host.boot();
		Activity home = Host.home();
		home.findViewById(R.id.tab2).performClick();
		home.findViewById(R.id.history_orders).performClick();
		// An unbound user who opens the order history is sent to phone binding instead.
		assertEquals(BoundPhoneScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Host.bind("13800000001");
		// The home screen is opened again after binding so that it is built with the bound user.
		home = Host.home();
		home.findViewById(R.id.tab2).performClick();
		GridView grid = (GridView) home.findViewById(R.id.order_gridview);
		assertTrue(Host.until(() -> grid.getAdapter().getCount() == 6));
		assertEquals(Arrays.asList("家电维修"), Host.texts(grid.getAdapter().getView(1, null, grid)));
		// Position 5 is a cell with no text at all, unlike the service cell at position 1.
		assertEquals(Arrays.asList(), Host.texts(grid.getAdapter().getView(5, null, grid)));
		grid.performItemClick(null, 1, 1);
		Dialog houses = ShadowDialog.getLatestDialog();
		// Confirming with no house picked shows a toast and leaves the dialog open.
		houses.findViewById(R.id.suer_btn).performClick();
		assertEquals("您还未选择房产", ShadowToast.getTextOfLatestToast());
		assertTrue(houses.isShowing());
		ListView rows = (ListView) houses.findViewById(R.id.house_listview);
		// Row 1 is the second house, whose room 1202 is what the stored order is checked for at
		// the end.
		rows.performItemClick(null, 1, 1);
		houses.findViewById(R.id.suer_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要预约该服务吗？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
		confirm.findViewById(R.id.dialog_confirm).performClick();
		// The success dialog appears only after the server answers, hence the wait for a view with
		// dialog_message.
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null));
		assertEquals("预约成功！请保持13800000001手机号畅通，我们很快联系您。",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		String orders = Host.api(server, "reservation_order_list", "user_id", "1001");
		assertTrue(orders, orders.contains("\"business_type\":\"家电维修\"") && orders.contains("\"roomNumber\":\"1202\""));
	}

	// Order history: placeholder when none; two bookings listed newest first; pulling up past them is the last page
	@Test
	public void orderHistory() throws Exception {
		server = Host.serve(0);
		Host.boot();
		Host.launch();
		Host.bind("13800000001");
		Activity home = Host.home();
		home.findViewById(R.id.tab2).performClick();
		home.findViewById(R.id.history_orders).performClick();
		HistoryOrderScreen screen = Host.next(home);
		View none = screen.findViewById(R.id.history_noorder);
		assertTrue(Host.until(() -> none.getVisibility() == View.VISIBLE));
		assertEquals("暂无预约记录", ((TextView) none).getText().toString());

		// These bookings go straight to the server without the screen: service 1 for house 101
		// first, then service 2 for house 102.
		Host.api(server, "ask_reservation_service", "user_id", "1001", "id", "1", "house_id", "101");
		Host.api(server, "ask_reservation_service", "user_id", "1001", "id", "2", "house_id", "102");
		PullToRefreshListView ptr = (PullToRefreshListView) screen.findViewById(R.id.history_listview);
		ListView list = ptr.getRefreshableView();
		// A false pull refreshes from the top; the later true pull asks for the next page.
		NoticeTest.pull(ptr, false);
		assertTrue(Host.until(() -> NoticeTest.rows(list).size() == 2));
		assertEquals(View.GONE, none.getVisibility());
		// Newest first means service 2's booking, 家电维修, is row 0, and service 1's booking, 家政保洁,
		// is row 1.
		assertTrue(NoticeTest.rows(list).get(0).endsWith("    家电维修"));
		assertTrue(NoticeTest.rows(list).get(1).endsWith("    家政保洁"));
		// The adapter counts the pull-to-refresh header, so the first booking row sits at
		// getHeaderViewsCount(). Its second text names house 102 as community plus building, unit
		// and room.
		assertEquals("阳光花园  8栋1单元-1202", Host.texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).get(1));
		NoticeTest.pull(ptr, true);
		assertTrue(Host.until(() -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast())));
		// The last-page answer leaves the two rows untouched.
		assertEquals(2, NoticeTest.rows(list).size());
	}

	// A grid cell taken back for a padding cell shows nothing of its service; the house list
	// keeps its caller's cancellable flag and cancel listener
	@Test
	public void gridCellsAndHouseList() throws Exception {
		server = Host.serve(0);
		Host.boot();
		Host.launch();
		Host.bind("13800000001");
		Activity home = Host.home();
		home.findViewById(R.id.tab2).performClick();
		GridView grid = (GridView) home.findViewById(R.id.order_gridview);
		assertTrue(Host.until(() -> grid.getAdapter().getCount() == 6));
		// Cell 1's view is passed as the recycled view for padding cell 5, so the assertion proves
		// the adapter clears the service text rather than keeping it.
		assertEquals(Arrays.asList(), Host.texts(grid.getAdapter().getView(5, grid.getAdapter().getView(1, null, grid), grid)));

		List<HouseListVo> houses = UserInfo.getInstance().getmHouse_list();
		// The second argument is the cancellable flag. It is false here, so back leaves the dialog
		// on screen.
		new HouseListDialog(home, false, null, houses, null);
		Dialog fixed = ShadowDialog.getLatestDialog();
		fixed.onBackPressed();
		assertTrue(fixed.isShowing());
		// A one-element array lets the lambda set a flag it could not reassign as a local.
		boolean[] cancelled = { false };
		new HouseListDialog(home, true, d -> cancelled[0] = true, houses, null);
		ShadowDialog.getLatestDialog().onBackPressed();
		// Dialog delivers its cancel listener as a message on the main looper, so the flag is set
		// only once the looper runs.
		Host.idle();
		assertTrue(cancelled[0]);
	}
}
