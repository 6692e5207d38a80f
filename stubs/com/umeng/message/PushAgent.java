// Stand-in for the Umeng push SDK's PushAgent (not served here). No push service and no network:
// enable() registers this device with a UUID-based token kept in SharedPreferences "umeng_push",
// and a run hands a message in with receive(UMessage), delivered on the calling thread to the
// message handler (custom message) or posted as a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
	static final String PREFS = "umeng_push";
	static final String KEY_TOKEN = "device_token";

	private static PushAgent instance;

	private final Context context;
	private boolean debugMode;
	private boolean enabled;
	private int notificationId;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

	private PushAgent(Context context) {
		this.context = context;
	}

	/** 每个应用一个实例 */
	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** 注册本设备（第一次生成设备号并保存）并开始接收消息 */
	public void enable() {
		// The token exists as soon as this returns; the SDK registers with its servers over the
		// network, so its registration id can still be empty right after enable().
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString(KEY_TOKEN, "").isEmpty()) {
			sp.edit().putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		enabled = true;
	}

	/** 停止接收消息 */
	public void disable() {
		enabled = false;
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
		this.notificationClickHandler = notificationClickHandler;
	}

	/** 收到一条推送：未启用则丢弃；自定义消息交给 dealWithCustomMessage，否则显示通知 */
	public void receive(UMessage msg) {
		if (debugMode) {
			Log.d("PushAgent", "receive: " + msg.title + " enabled=" + enabled);
		}
		if (!enabled) {
			return;
		}
		if (msg.custom != null) {
			messageHandler.dealWithCustomMessage(context, msg);
		} else {
			Notification notification = messageHandler.getNotification(context, msg);
			if (notification != null) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.notify(++notificationId, notification);
			}
		}
	}
}
