/*
 * Exercises the home screen's chat against the local API server: text messages with a house
 * choice, camera and gallery photos, press-to-talk recordings, full-screen images and voice
 * playback. Before each test, start gives a fresh server and Host boot, plus the device pieces the
 * chat needs. These are mounted storage, the Media provider, and a media player shadow that gives
 * every clip 1500 ms and records each new player. The static helpers build rows, pick houses,
 * write JPEGs and send touches. said reads back what the server stored, so tests check both the
 * screen and the upload.
 */
package com.rz.life;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.rz.life.activity.HomeScreen;
import com.rz.life.activity.ShowImageViewScreen;
import com.rz.life.adapter.ChatContentAdapter;
import com.rz.life.fragment.CallManagerFragment;
import com.rz.life.vo.ChatListVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	private ApiServer server;
	/**
	 * Filled in creation order by the create listener, so players.get(size - 1) is the player the
	 * last tap made.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void start() throws Exception {
		server = Host.serve(0);
		Host.boot();
		// the phone's part: storage mounted, a media store, a player that knows the recordings' length
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under the authority "media", which the gallery result's content uri names, so
		// queries on that uri land in Media.
		Robolectric.setupContentProvider(Media.class, "media");
		// MediaInfo takes the duration, then the preparation delay. Every clip lasts 1500 ms and
		// prepares at once, so idling the main looper for 2 seconds plays any clip to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The system's media store as far as camera and gallery need it: a scanned file keeps its file uri, a picked image reads as the file {@link #picked}. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric builds the provider instance itself; gallery sets it before
		 * delivering the pick result. Until it is set, it is null and the query row holds null.
		 */
		static String picked;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers every method name the same way, treating arg as a file path.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Ignores uri, projection and selection, so there is always exactly one row with one DATA
		 * column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are ignored: nothing is inserted, deleted or updated.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Row i of the list as its adapter builds it. */
	static View row(ListView list, int i) {
		// convertView is null, so each call builds a fresh view rather than reusing one.
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Each row becomes its texts joined by "|". A row showing "a" and "b" reads "a|b", which is
	 * why the checks use endsWith on the last text.
	 */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(String.join("|", Host.texts(row(list, i))));
		}
		return out;
	}

	/** The incident's conversation as the server keeps it. */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> said(int id) {
		Gson gson = new Gson();
		// Passing the incident through JSON turns it into plain maps and lists. Gson reads numbers
		// in a Map as Double, hence the Number casts on media_type.
		return (List<Map<String, Object>>) gson.fromJson(gson.toJson(server.incident(id)), Map.class).get("conversation_list");
	}

	/** Picks house i in the house dialog and confirms. */
	static void pickHouse(int i) {
		// Takes whatever dialog was shown last, so it must be called right after the house dialog
		// opens. The position and the id are both i.
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.house_listview)).performItemClick(null, i, i);
		d.findViewById(R.id.suer_btn).performClick();
	}

	/** A camera's 1000x600 JPEG. */
	static File jpeg(File f) throws Exception {
		// Writes an all-black RGB image. The app's uploads of it measure 800x480, the same 5:3
		// shape scaled by 0.8.
		ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	static void touch(View v, int action) {
		// Down time and event time are 0, at (10, 10) with no meta state; recycle hands the event
		// back to the pool once it is dispatched.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Holds press-to-talk a little over a second. */
	static void talk(HomeScreen home) throws Exception {
		View talk = home.findViewById(R.id.click_talk);
		touch(talk, MotionEvent.ACTION_DOWN);
		// The recording overlay must show on the press itself, before any time passes.
		assertEquals(View.VISIBLE, home.findViewById(R.id.chat_record_layout).getVisibility());
		// Real time is slept because a press with no pause between down and up is refused as too
		// short, while this 1100 ms hold is sent with duration "1".
		Thread.sleep(1100);
		touch(talk, MotionEvent.ACTION_UP);
	}

	/** Answers the gallery pick with a content uri of a JPEG. */
	static void gallery(HomeScreen home) throws Exception {
		home.findViewById(R.id.take_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_xiangce).performClick();
		// The album choice starts a GET_CONTENT request for a result, and its intent is needed to
		// answer that request.
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// picked is set before the result is delivered, since the result's content uri is answered
		// by Media.query.
		Media.picked = jpeg(new File(home.getCacheDir(), "picked.jpg")).getPath();
		// The uri's authority routes to Media, and Media.query never reads the trailing id.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	// Bind prompt, empty text refused, house picked, text sent; reopened: counts, notice, the conversation; next incident
	@Test
	public void chat() throws Exception {
		HomeScreen home = Host.home();
		assertTrue(Host.text(home, R.id.no_login_text).startsWith("您还未绑定手机号,点击这里立即绑定"));
		Host.bind("13800000001");
		assertEquals("绑定成功！说点什么吧...", Host.text(home, R.id.no_login_text));
		home.findViewById(R.id.keyboard).performClick();
		EditText edit = home.findViewById(R.id.chat_edittext);
		// Whitespace-only text is refused with the empty-message toast.
		edit.setText("  ");
		home.findViewById(R.id.send_text).performClick();
		assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("水管漏水");
		home.findViewById(R.id.send_text).performClick();
		Dialog houses = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("阳光花园·5栋301", "阳光花园·8栋1202"), rows(houses.findViewById(R.id.house_listview)));
		houses.findViewById(R.id.suer_btn).performClick();
		assertEquals("您还未选择房产", ShadowToast.getTextOfLatestToast());
		// Row 1 is the 8栋1202 house, which the server records as house_id 102.
		pickHouse(1);
		ListView chat = home.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> rows(chat).size() == 1));
		assertTrue(rows(chat).get(0).endsWith("|水管漏水"));
		assertEquals(102, server.incident(1).get("house_id"));
		// A reply from the operator side is stored on incident 1. The fresh home screen below must
		// load it along with the user's own message.
		Host.operator(server, "reply", "incident_id", "1", "text", "马上派人");

		HomeScreen again = Host.home();
		ListView chat2 = again.findViewById(R.id.chat_list_view);
		// The wait covers the conversation, the unread notice count and the count of unfinished
		// past incidents together.
		assertTrue(Host.until(() -> rows(chat2).size() == 2 && Host.text(again, R.id.notice_num).equals("3")
				&& Host.text(again, R.id.bygone_tv).equals("过去的事儿(1个未完成)")));
		assertTrue(rows(chat2).get(0).endsWith("|水管漏水"));
		assertTrue(rows(chat2).get(1).endsWith("|马上派人"));
		assertEquals("停水通知", Host.text(again, R.id.notice_title));
		assertEquals(View.VISIBLE, again.findViewById(R.id.notice_num_layout).getVisibility());

		// next_page_layout0 opens a new, empty conversation, which shows only its placeholder row.
		again.findViewById(R.id.next_page_layout0).performClick();
		assertEquals(Arrays.asList("说点啥···"), rows(chat2));
		again.findViewById(R.id.keyboard).performClick();
		// The unfinished count stays at one.
		assertEquals("过去的事儿(1个未完成)", Host.text(again, R.id.bygone_tv));
		((EditText) again.findViewById(R.id.chat_edittext)).setText("电梯异响");
		again.findViewById(R.id.send_text).performClick();
		// House 0 is the 5栋301 house, recorded as house_id 101 on the second incident.
		pickHouse(0);
		assertTrue(Host.until(() -> server.incident(2) != null));
		assertEquals(101, server.incident(2).get("house_id"));
		assertTrue(Host.until(() -> rows(chat2).size() == 2 && rows(chat2).get(1).endsWith("|电梯异响")));
	}

	// Camera and gallery photos uploaded as scaled copies, shown in the chat
	@Test
	public void photo() throws Exception {
		HomeScreen home = Host.home();
		Host.bind("13800000001");
		home.findViewById(R.id.take_photo).performClick();
		// The house is chosen before the camera or album chooser appears.
		pickHouse(0);
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("从相册选择", "拍照", "取消"), Host.texts(chooser.getWindow().getDecorView()));
		chooser.findViewById(R.id.alert_paishe).performClick();
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The JPEG is written to the file uri the app asked the camera to fill, so the OK result
		// carries no data.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		ListView chat = home.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> chat.getAdapter().getCount() == 1));
		// The no_bind_layout prompt is hidden once the first message is in the list.
		assertEquals(View.GONE, home.findViewById(R.id.no_bind_layout).getVisibility());
		gallery(home);
		assertTrue(Host.until(() -> chat.getAdapter().getCount() == 2));
		// Both photos join incident 1, and no second incident is opened.
		assertNull(server.incident(2));
		List<Map<String, Object>> sent = said(1);
		assertEquals(2, sent.size());
		for (int i = 0; i < 2; i++) {
			// media_type 2 marks a photo, as 3 marks a voice clip in the voice test.
			assertEquals(2, ((Number) sent.get(i).get("media_type")).intValue());
			BufferedImage up = ImageIO.read(new URL((String) sent.get(i).get("media_url")));
			// The server's copy is 800x480, which is the 1000x600 capture scaled by 0.8.
			assertEquals(Arrays.asList(800, 480), Arrays.asList(up.getWidth(), up.getHeight()));
			assertEquals(View.VISIBLE, row(chat, i).findViewById(R.id.send_chat_image).getVisibility());
		}
		home.findViewById(R.id.take_photo).performClick(); // the camera cancelled: nothing sent
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_paishe).performClick();
		// A cancelled camera result must send nothing, so the message count and the list size both
		// stay at two.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.idle();
		assertEquals(2, said(1).size());
		assertEquals(2, chat.getAdapter().getCount());
	}

	// Press-to-talk over a second sends the recording with its duration; a shorter press is refused
	@Test
	public void voice() throws Exception {
		HomeScreen home = Host.home();
		Host.bind("13800000002");
		Thread.sleep(500); // BaseUtils.isFastClick drops a press within 500 ms of the binding's click
		talk(home);
		assertTrue(Host.until(() -> server.incident(1) != null));
		Map<String, Object> sent = said(1).get(0);
		assertEquals(3, ((Number) sent.get("media_type")).intValue());
		// The 1100 ms hold is sent as duration "1", a string, and its row shows 1".
		assertEquals("1", sent.get("duration"));
		ListView chat = home.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> rows(chat).size() == 1));
		assertTrue(rows(chat).get(0).endsWith("|1\""));

		View talk = home.findViewById(R.id.click_talk);
		// A down and an up with no time between them are refused as too short, and nothing is
		// uploaded or listed.
		touch(talk, MotionEvent.ACTION_DOWN);
		touch(talk, MotionEvent.ACTION_UP);
		assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
		Host.idle();
		assertEquals(1, said(1).size());
		assertEquals(1, chat.getAdapter().getCount());
	}

	// Images open full screen (local file, then http) and close on a tap; voice plays, stops, plays to its end
	@Test
	public void play() throws Exception {
		HomeScreen home = Host.home();
		Host.bind("13800000002");
		gallery(home);
		ListView chat = home.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> chat.getAdapter().getCount() == 1)); // the photo's incident known, the voice joins it
		Thread.sleep(500); // BaseUtils.isFastClick
		talk(home);
		assertTrue(Host.until(() -> chat.getAdapter().getCount() == 2));
		row(chat, 0).findViewById(R.id.send_chat_image).performClick();
		ShowImageViewScreen full = Host.next(home);
		ImageView image = full.findViewById(R.id.show_image);
		// A photo just sent opens from its local file, so the bitmap is there at once.
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		image.performClick();
		assertTrue(full.isFinishing());

		// A fresh home screen rebuilds the list from the server, so this time the image is fetched
		// over http and the drawable has to be awaited.
		HomeScreen again = Host.home();
		ListView chat2 = again.findViewById(R.id.chat_list_view);
		assertTrue(Host.until(() -> chat2.getAdapter().getCount() == 2));
		row(chat2, 0).findViewById(R.id.send_chat_image).performClick();
		ShowImageViewScreen full2 = Host.next(again);
		ImageView image2 = full2.findViewById(R.id.show_image);
		assertTrue(Host.until(() -> image2.getDrawable() instanceof BitmapDrawable));
		image2.performClick();
		assertTrue(full2.isFinishing());

		View voice = row(chat2, 1);
		ImageView icon = voice.findViewById(R.id.send_chat_voice);
		voice.findViewById(R.id.send_voice_layout).performClick();
		// The last player created belongs to this tap, and its source must be the clip's uploaded
		// media_url.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(DataSource.toDataSource((String) said(1).get(1).get("media_url")), shadowOf(player).getDataSource());
		assertTrue(shadowOf(player).isReallyPlaying());
		assertEquals(R.drawable.right_voice_animation, shadowOf(icon.getBackground()).getCreatedFromResId());
		// A second tap on the playing clip releases its player (state END) and puts back the still
		// icon.
		voice.findViewById(R.id.send_voice_layout).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(R.drawable.r_voice_3, shadowOf(icon.getBackground()).getCreatedFromResId());
		// A third tap makes a new player and plays the clip again.
		voice.findViewById(R.id.send_voice_layout).performClick();
		MediaPlayer again2 = players.get(players.size() - 1);
		assertTrue(shadowOf(again2).isReallyPlaying());
		// Two seconds passes the 1500 ms clip length, so playback completes and the icon returns
		// to the still frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(shadowOf(again2).isReallyPlaying());
		assertEquals(R.drawable.r_voice_3, shadowOf(icon.getBackground()).getCreatedFromResId());
	}

	// A clip played to its end lets its player go; one that fails to load stops at once and the next tap plays
	@Test
	public void voiceEnds() throws Exception {
		HomeScreen home = Host.home();
		// Setting lost.mp3 as a source throws this IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("lost.mp3"), new IOException("no file"));
		List<ChatListVo> clips = new ArrayList<ChatListVo>();
		// The clips alternate lost and playable. The first two are talker_type 1 and laid out with
		// send_ views; the last two are type 2 and use receive_ views.
		for (String url : new String[] { "lost.mp3", "a.mp3", "lost.mp3", "a.mp3" }) {
			ChatListVo vo = new ChatListVo();
			vo.setTalker_type(clips.size() < 2 ? 1 : 2);
			vo.setMedia_type(3);
			vo.setMedia_url(url);
			clips.add(vo);
		}
		// The adapter is built directly on the home activity rather than taken from the chat list.
		ChatContentAdapter adapter = new ChatContentAdapter(home);
		adapter.setData(clips);
		// ids[0] holds the send layout, icon and still frame, and ids[1] holds the receive ones. i
		// / 2 picks the row kind: i 0 and 1 use ids[0], and i 2 and 3 use ids[1].
		int[][] ids = { { R.id.send_voice_layout, R.id.send_chat_voice, R.drawable.r_voice_3 },
				{ R.id.receive_voice_layout, R.id.receive_chat_voice, R.drawable.l_voice_3 } };
		for (int i = 0; i < 4; i++) {
			View row = adapter.getView(i, null, null);
			row.findViewById(ids[i / 2][0]).performClick();
			MediaPlayer player = players.get(players.size() - 1);
			// Odd i are a.mp3, which must be playing and is then run 2 seconds past its end. Even
			// i are lost.mp3, whose player must already be released by the failed load.
			if (i % 2 == 1) {
				assertTrue(shadowOf(player).isReallyPlaying());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			}
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
			// Either way, the icon ends on its still frame.
			assertEquals(ids[i / 2][2], shadowOf(row.findViewById(ids[i / 2][1]).getBackground()).getCreatedFromResId());
		}
	}

	// The notice reply of a community with no notices yet hides the notice bar
	@Test
	public void noNotices() throws Exception {
		Host.home();
		Host.bind("13800000002");
		HomeScreen home = Host.home();
		// Waiting for the bar to show first makes its hiding a real change.
		assertTrue(Host.until(() -> home.findViewById(R.id.notice_num_layout).getVisibility() == View.VISIBLE));
		// An answer with code 1, nothing unread and an empty notice list is handed straight to the
		// fragment's handler, as if the server had sent it.
		CallManagerFragment.getInstance().handleActionSuccess("new_list_notice", "{\"code\":1,\"not_peek_count\":0,\"notice_list\":[]}");
		assertEquals(View.GONE, home.findViewById(R.id.notice_num_layout).getVisibility());
	}
}
