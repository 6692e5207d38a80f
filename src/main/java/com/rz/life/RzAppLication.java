/*
 * Application subclass that stores itself in a static field, starts PushService and has UserInfo
 * restore its data; getInstance returns null until onCreate has run.
 */
package com.rz.life;

import android.app.Application;
import android.content.Intent;

import com.rz.life.service.PushService;
import com.rz.life.vo.UserInfo;

public class RzAppLication extends Application {

	/**
	 * 图片的临时目录
	 */
	public static String picTempPath = "";
	
	private static  RzAppLication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		startService(new Intent(this, PushService.class));
		UserInfo.getInstance().restData(this);
	}

	public static RzAppLication getInstance() {
		return mInstance;
	}
	
};
