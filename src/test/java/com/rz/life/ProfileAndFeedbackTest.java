/*
 * Covers the user centre and the feedback screen against the local API server. Native graphics are
 * used so that JPEG photos really encode and decode and uploads can be measured. start serves,
 * boots and opens home through the launcher with the guide marked seen; each test binds a mobile
 * itself where it needs one. Photos are written as files and handed back through receiveResult.
 * The Media provider answers the camera's media-store call, which tells the test which file to
 * write. Outcomes are read back from the server, the user's stored record and the screens' texts.
 */
package com.rz.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.FeedBackScreen;
import com.rz.life.activity.HomeScreen;
import com.rz.life.activity.UserCenterScreen;
import com.rz.life.db.DbUtil;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import apiserver.ApiServer;

/** The profile and feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileAndFeedbackTest {
	private ApiServer server;
	private HomeScreen home;

	@Before
	public void start() throws Exception {
		server = Host.serve(0);
		Host.boot();
		PreferenceHelper.putBoolean(Globe.LEAD, true);
		// next returns what the launcher started, here home.
		home = Host.next(Host.launch());
	}

	@After
	public void stop() {
		server.stop();
	}

	/** The photo in the settings header. */
	private static Drawable head(Activity screen) {
		// A BitmapDrawable only once a photo has loaded; before that the view holds some other
		// drawable.
		return ((ImageView) screen.findViewById(R.id.imageView_touxiang)).getDrawable();
	}

	/** A 1200x900 photo as the camera or the gallery leaves it. */
	private static void photo(File file) throws Exception {
		file.getParentFile().mkdirs();
		// Filled with one colour and saved as JPEG at quality 90. The 4:3 shape lets the test see
		// the upload scaled to 640x480 with the ratio kept.
		Bitmap bitmap = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The media store, which the system asks to scan a file:// camera output (apps targeting < 30)
	 * and which hands the camera a content Uri for that file.
	 */
	public static class Media extends ContentProvider {
		/**
		 * Static so the test can read it once the app has called the provider. It holds the arg of
		 * the last call, which the test uses as the camera's output path.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Whatever the method, the arg is recorded and the reply always carries the same
			// content Uri under EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * The remaining operations return nothing; only call is used by the flow under test.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Taps the avatar and picks one of the chooser's buttons; returns the request the app made. */
	private static Intent choose(Activity screen, int button) {
		// The avatar tap shows a chooser dialog. The chosen button starts an activity for a
		// result, which is popped here so the test can answer it.
		screen.findViewById(R.id.my_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	/** Waits for the avatar upload and returns the photo the server now serves for it. */
	private Bitmap uploaded(int n) throws Exception {
		// Uploads are named by their order on the server: 1 for the gallery photo and 2 for the
		// camera photo in profile. The user's photo field becomes this URL once the app has the
		// server's answer.
		String url = "http://127.0.0.1:" + server.getPort() + "/files/upload_" + n + ".jpg";
		assertTrue(Host.until(() -> url.equals(UserInfo.getInstance().getmUserInfoVo().getPhoto())));
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** Opens the nickname dialog, types name and confirms. */
	private static void rename(Activity screen, String name) {
		screen.findViewById(R.id.Settings_name).performClick();
		// The latest dialog is the nickname dialog just opened by the click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.oration_edit)).setText(name);
		dialog.findViewById(R.id.dialog_confirm).performClick();
	}

	// From the settings header: name, label and houses; avatar from the gallery and (from
	// one-key booking) the camera uploaded scaled; empty nickname refused, a new one shown in
	// settings; log out clears the data and home asks to bind again
	@Test
	public void profile() throws Exception {
		// Binds the first test mobile, whose profile has the name and two houses checked below.
		Host.bind("13800000001");
		home.findViewById(R.id.left_menu_img).performClick();
		UserCenterScreen center = Host.next(home);
		assertTrue(Host.until(() -> Host.text(center, R.id.nick_name).equals("张三")));
		assertFalse(head(center) instanceof BitmapDrawable); // no photo yet
		// The profile opens inside the same activity and changes its title, so idling is enough.
		center.findViewById(R.id.mine_layou).performClick();
		Host.idle();
		assertEquals("个人资料", Host.text(center, R.id.custom_title));
		assertEquals("张三", Host.text(center, R.id.user_name));
		assertEquals("业主", Host.text(center, R.id.modification_tv));
		ListAdapter houses = ((ListView) center.findViewById(R.id.mm_listView)).getAdapter();
		assertEquals(2, houses.getCount());
		assertEquals("阳光花园·5栋301", ((TextView) houses.getView(0, null, null).findViewById(R.id.house_name)).getText().toString());
		assertEquals("阳光花园·8栋1202", ((TextView) houses.getView(1, null, null).findViewById(R.id.house_name)).getText().toString());

		Intent pick = choose(center, R.id.alert_xiangce);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(Globe.ExternalStorageRootPath, "DCIM/picked.jpg");
		photo(picked);
		// The gallery answers with a file Uri. The copy the server holds is 640x480, half the
		// original's width and height.
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Bitmap sent = uploaded(1);
		assertEquals(640, sent.getWidth());
		assertEquals(480, sent.getHeight());

		// An empty name is refused with a toast and nothing is sent; the next rename is accepted
		// and shown.
		rename(center, "");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		rename(center, "王五");
		assertTrue(Host.until(() -> Host.text(center, R.id.user_name).equals("王五")));
		// Back returns to the centre view in the same activity, where the new name and the
		// uploaded photo now show.
		center.findViewById(R.id.custom_back).performClick();
		Host.idle();
		assertEquals("王五", Host.text(center, R.id.nick_name));
		assertEquals("我的", Host.text(center, R.id.custom_title));
		assertTrue(Host.until(() -> head(center) instanceof BitmapDrawable));

		// The houses entry on home's second tab opens the centre with pages "onekey", the path
		// where the camera is used.
		home.findViewById(R.id.tab2).performClick();
		home.findViewById(R.id.my_houses).performClick();
		UserCenterScreen profile = Host.next(home);
		assertEquals("onekey", profile.getIntent().getStringExtra("pages"));
		// Registered under the media-store authority before the camera is chosen, so the app's
		// scan call reaches it and records the output path.
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Media.class).create(media);
		Intent capture = choose(profile, R.id.alert_paishe);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		photo(new File(Media.scanned));
		// The result has no data intent; the app takes the photo from the file the provider named.
		shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
		assertNotNull(uploaded(2));
		// Toasts are reset so the count below sees only what the cancelled capture causes.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(choose(profile, R.id.alert_paishe), Activity.RESULT_CANCELED, null); // cancelled: nothing to update
		Host.idle();
		assertEquals(0, ShadowToast.shownToastCount());

		// Logging out finishes the screen and empties Globe.UserId. The stored record keeps a row
		// with a null user id, and home shows the bind prompt.
		profile.findViewById(R.id.loginout).performClick();
		assertTrue(Host.until(() -> profile.isFinishing()));
		assertEquals("", Globe.UserId);
		assertNull(DbUtil.get(profile).findFirst(UserInfoVo.class).getUser_id());
		assertTrue(Host.text(home, R.id.no_login_text).contains("点击这里立即绑定"));
	}

	// Over 200 units rolled back, empty refused, unbound sent to binding, sent feedback
	// stored on the server; the three host words switch the server and clear the user
	@Test
	public void feedback() throws Exception {
		// Opened with no bound user: empty text is refused first, then non-empty text sends the
		// user to binding instead of sending.
		FeedBackScreen screen = Host.open(new Intent(home, FeedBackScreen.class));
		EditText edit = (EditText) screen.findViewById(R.id.editText_feedback);
		screen.findViewById(R.id.custom_send).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("门禁卡失灵");
		screen.findViewById(R.id.custom_send).performClick();
		assertEquals(BoundPhoneScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Host.bind("13800000002");
		// Exactly 200 characters are accepted. One more is rolled back, leaving the text unchanged
		// and showing the limit toast.
		String full = "a".repeat(200);
		edit.setText(full);
		assertEquals(full, edit.getText().toString());
		edit.append("b");
		assertEquals(full, edit.getText().toString());
		assertEquals("反馈内容不能超过200字", ShadowToast.getTextOfLatestToast());
		edit.setText("电梯经常停在三楼");
		screen.findViewById(R.id.custom_send).performClick();
		// Sending finishes the screen; the server then holds exactly this one entry.
		assertTrue(Host.until(() -> screen.isFinishing()));
		assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
		assertEquals("电梯经常停在三楼", server.feedback().get(0));
		assertEquals(1, server.feedback().size());

		EditText again = (EditText) Host.open(new Intent(home, FeedBackScreen.class)).findViewById(R.id.editText_feedback);
		// Each word typed into the field switches Globe.BASE_URL and the stored host at once,
		// without sending. The words run in order and end on the cn host.
		String[] words = { "@@net@@", "@@com@@", "@@cn@@" };
		String[] hosts = { Globe.http_net, Globe.http_com, Globe.http_cn };
		for (int i = 0; i < words.length; i++) {
			again.setText(words[i]);
			assertEquals(hosts[i], Globe.BASE_URL);
			assertEquals(hosts[i], PreferenceHelper.getString(Globe.HOST, ""));
		}
		// Switching hosts also clears the user, both in Globe and in the stored record.
		assertEquals("", Globe.UserId);
		assertNull(DbUtil.get(screen).findFirst(UserInfoVo.class).getUser_id());
	}
}
