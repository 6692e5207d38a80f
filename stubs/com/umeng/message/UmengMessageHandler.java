// Stand-in for the Umeng push SDK's UmengMessageHandler (not served here): handles a message that
// PushAgent.receive() delivers. Subclasses override either method.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	/** 自定义消息（msg.custom 不为 null），默认不处理 */
	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	/** 通知消息，默认显示标题和内容；返回 null 则不显示 */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentTitle(msg.title);
		builder.setContentText(msg.text);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat);
		builder.setAutoCancel(true);
		return builder.build();
	}
}
