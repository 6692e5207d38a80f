/*
 * Checks how the app handles pushes delivered through PushAgent.receive while a bound user has
 * home open. It checks which pushes notify with or without sound, and which refresh the chat or
 * the notice badge. push builds a message whose title is also its text, with extras given as name,
 * value pairs; IncidentTest uses it too. Server state is changed through operator calls before the
 * matching push, so the app finds the new data when the push makes it reload.
 */
package com.rz.life;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rz.life.activity.HomeScreen;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private ApiServer server;

	@Before
	public void start() throws Exception {
		server = Host.serve(0);
		Host.boot();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** A push as the manager's server sends it: title, text and the extra fields (name, value, ...). */
	static UMessage push(String title, String... extra) {
		// Extras come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
		UMessage msg = new UMessage();
		msg.title = title;
		msg.text = title;
		for (int i = 0; i < extra.length; i += 2) {
			msg.extra.put(extra[i], extra[i + 1]);
		}
		return msg;
	}

	static String lastRow(ListView list) {
		ListAdapter a = list.getAdapter();
		// An empty chat gives "", so endsWith checks fail and until keeps waiting.
		return a.getCount() == 0 ? "" : String.join("|", Host.texts(a.getView(a.getCount() - 1, null, list)));
	}

	// A push notifies with sound per the push setting; one for the open incident refreshes it silently; a notice push refreshes the badge
	@Test
	public void push() throws Exception {
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		Host.launch();
		Host.bind("13800000002");
		HomeScreen home = Host.next(Host.launch());
		// Three notices are on the server for this user before any are added.
		assertTrue(Host.until(() -> Host.text(home, R.id.notice_num).equals("3")));
		home.findViewById(R.id.keyboard).performClick();
		((EditText) home.findViewById(R.id.chat_edittext)).setText("热水器坏了");
		home.findViewById(R.id.send_text).performClick();
		ListView chat = home.findViewById(R.id.chat_list_view);
		// The sent text becomes the chat's last row once incident 1 is stored.
		assertTrue(Host.until(() -> lastRow(chat).endsWith("|热水器坏了")));
		PushAgent agent = PushAgent.getInstance(home);
		ShadowNotificationManager nm = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));

		// Incident 9 is not the one open in the chat, so it notifies with sound. Notification ids
		// go up by one per push: 1 here, 2 and 3 next, 4 last.
		agent.receive(push("您有一条新回复", "message_type", "1", "incident_id", "9", "undotask_count", "2", "status", "1"));
		Notification other = nm.getNotification(1);
		assertEquals("您有一条新回复", other.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((other.defaults & Notification.DEFAULT_SOUND) != 0);

		Host.operator(server, "reply", "incident_id", "1", "text", "师傅已出发");
		Host.operator(server, "status", "incident_id", "1", "status", "1");
		// This push names incident 1, the incident open in the chat. It is notified without sound
		// and the chat reloads to show the manager's reply.
		agent.receive(push("您有一条新回复", "message_type", "1", "incident_id", "1", "undotask_count", "1", "status", "1"));
		assertEquals(0, nm.getNotification(2).defaults & Notification.DEFAULT_SOUND);
		assertTrue(Host.until(() -> lastRow(chat).endsWith("|师傅已出发")));
		assertEquals(View.VISIBLE, home.findViewById(R.id.take_manager).getVisibility());

		Host.operator(server, "notice", "title", "停电通知", "content", "<p>明日停电</p>");
		// Message type 3 makes home reload the notice count and the latest title.
		agent.receive(push("停电通知", "message_type", "3", "incident_id", "1"));
		assertTrue(Host.until(() -> Host.text(home, R.id.notice_num).equals("4")));
		assertEquals("停电通知", Host.text(home, R.id.notice_title));

		PreferenceHelper.putBoolean(Globe.ONOFF, false); // push sound switched off in the settings
		agent.receive(push("您有一条新回复", "message_type", "1", "incident_id", "9", "undotask_count", "2", "status", "1"));
		// With sound off, even a push for another incident is silent. Every push so far made
		// exactly one notification, four in all.
		assertEquals(0, nm.getNotification(4).defaults & Notification.DEFAULT_SOUND);
		assertEquals(4, nm.size());
	}

	// A push without a message type or an incident id is still shown
	@Test
	public void pushWithoutIds() throws Exception {
		// Home opened with no bound user. A push with no extras, and one with a type but no
		// incident id, each still produce a notification.
		Host.home();
		PushAgent agent = PushAgent.getInstance(Host.app());
		agent.receive(push("物业通知"));
		agent.receive(push("您有一条新回复", "message_type", "1"));
		assertEquals(2, shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
