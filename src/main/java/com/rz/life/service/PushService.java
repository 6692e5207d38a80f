/*
 * Android service that sets up push handling and local cache folders each time it is started.
 * onStartCommand stores the PushAgent in a static field and installs a message handler that builds
 * the notification for each push. It also creates the image, general and voice cache directories.
 * For every notification built, isSound reads the push's extra map. It then either forwards the
 * update to a listener registered in ListenerManager or picks the notification's sound and
 * vibration defaults.
 */
package com.rz.life.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.rz.life.R;
import com.rz.life.listener.ListenerManager;
import com.rz.life.listener.UpdateNNDotaskCountListener;
import com.rz.life.listener.UpdateNotificationListener;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.Map;

public class PushService extends Service {
	/**
	 * Public and static so other code can reach the agent; it is assigned only once the service
	 * has started, and reassigned on every start.
	 */
	public static PushAgent mPushAgent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(false);// debug设为false上线使用。
		// Must run after mPushAgent is assigned, because uMengHandler calls setters on it.
		uMengHandler();// 设置默认回调
		// mkdirs also creates missing parents, so the image folder, which sits inside the cache
		// folder, can be created first; existing folders are left untouched.
		File imagecachefile = new File(Globe.ImageCachePath);
		if (!imagecachefile.exists()) {
			imagecachefile.mkdirs();
		}
		File cachefile = new File(Globe.CachePath);
		if (!cachefile.exists()) {
			cachefile.mkdirs();
		}
		File voicecachefile = new File(Globe.VoiceCachePath);
		if (!voicecachefile.exists()) {
			voicecachefile.mkdirs();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void uMengHandler() {
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context content, final UMessage msg) {
				Map<String, String> extra = msg.extra;
				Handler handler = new Handler(getMainLooper());
				// Posting to the main looper makes click tracking run on the main thread,
				// whichever thread delivers the custom message.
				handler.post(new Runnable() {
					@Override
					public void run() {
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(msg.title);
				builder.setContentText(msg.text);
				builder.setSmallIcon(R.drawable.ic_launcher);
				Map<String, String> extra = msg.extra;
				// Read under the Globe.ONOFF key; an unset preference counts as enabled, so sound
				// plays by default.
				boolean is_notification = PreferenceHelper.getBoolean(Globe.ONOFF,true);
				isSound(extra, is_notification, builder);
				Notification mNotification = builder.build();
				// Plain assignment replaces any flags set by build(), leaving only auto-cancel so
				// tapping dismisses the notification.
				mNotification.flags = Notification.FLAG_AUTO_CANCEL;
				return mNotification;
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	// ----------------推送声音处理----------------
	protected void isSound(Map<String, String> extra, boolean is_notification, NotificationCompat.Builder builder) {
		// Called only from getNotification, so any defaults set here apply to the notification
		// being built; type "2" pushes leave the builder untouched.
		String message_type = extra.get("message_type");
		if (!"2".equals(message_type)) {// 一般信息推送（无类型也按此处理）
			int incident_id = 0;// 无报事id或非数字时按0处理
			try {
				// Integer.parseInt also throws NumberFormatException for a missing (null) value.
				// So an absent id or "abc" leaves 0 and the push is ignored below, while "42"
				// proceeds.
				incident_id = Integer.parseInt(extra.get("incident_id"));
			} catch (NumberFormatException e) {
			}
			if (incident_id > 0) {
				// With type "1" and incident 42, the count listener is used only if
				// ListenerManager holds 42; any other held id falls back to the on/off preference.
				if ("1".equals(message_type)) {
					// 报事消息推送
					if (ListenerManager.getInstance().getIncident_id() > 0
							&& ListenerManager.getInstance().getIncident_id() == incident_id) {
						// 回调、免提示音
						UpdateNNDotaskCountListener listener = ListenerManager.getInstance().getUpdateNNDotaskCountListener();
						// With a matching incident but no registered listener, nothing is called
						// and the defaults stay as built.
						if (null != listener) {
							String undotask_count = extra.get("undotask_count");// 此次消息推送的未完成的子任务数量
							int status = Integer.parseInt(extra.get("status"));// 报事状态
							listener.onUpdate(incident_id, undotask_count, status);
							// Same value as the silent branch below.
							builder.setDefaults(-1000);
						}
					} else {
						// 震动是否提示
						if (is_notification) {
							// 有声音提示
							builder.setDefaults(Notification.DEFAULT_ALL);
						} else {
							// 无声音提示
							builder.setDefaults(-1000);
						}
					}
				} else {
					// 回调提示
					UpdateNotificationListener listener = ListenerManager.getInstance().getUpdateNotificationListener();
					// Any other type, including no type, with a positive id only notifies this
					// listener; the builder's defaults are not changed.
					if (null != listener) {
						listener.onNotificationSuccess();
					}
				}
			}
		}
	}
}
