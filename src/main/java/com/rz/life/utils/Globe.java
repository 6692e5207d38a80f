/*
 * Global configuration held in static fields: server base addresses, mutable runtime values,
 * preference key names, storage paths and request names. Paths are built by string concatenation
 * at class load, each nested under the one before it, and PushService creates the cache folders on
 * start. Non-final fields can be reassigned from anywhere at runtime.
 */
package com.rz.life.utils;

/**全局参数*/
public class Globe {
	/**
	 * Compile-time constant, so branches on it are fixed when compiled.
	 */
	public static final boolean DEV_MODE = false;//开关
	public static String http_com = "http://www.service.example:80/api/";
	public static String http_cn = "http://203.0.113.10:80/api/";
	public static String http_net = "http://203.0.113.20:80/api/";
	/**
	 * Copies the reference at class load; reassigning http_cn later does not change BASE_URL.
	 */
	public static String BASE_URL = Globe.http_cn;
	public static String deviceToken = "";
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static int max_count = 10;
	/**
	 * These strings are key names, not values; ONOFF, for example, is the preference key
	 * PushService reads for the sound switch.
	 */
	public static String LEAD = "Lead";
	public static String UPDATE_TIME = "update_time";
	public static String NEED_SHOW = "need_show";
	public static String HOST = "base_url";//主机地址
	public static String UserId = "";//用户id
	public static String APPICON = "AppIcon";//应用图标
	public static String ONOFF = "OnOff";//消息提示

	/**
	 * Evaluated once, when Globe is first used, so every path below is fixed from then on;
	 * CachePath, for example, is this root plus /.Rz_Life/cache/.
	 */
	public static final String ExternalStorageRootPath = EnvironmentStateUtils.getExternalStorageDirectory().getPath();//读取储蓄路径
	public static final String BasePath = ExternalStorageRootPath + "/.Rz_Life/";//根路径
	public static final String CachePath = BasePath + "cache/";//缓存
	public static final String ImageCachePath = CachePath + "ImageCache/";//图片缓存
	public static final String UPLOAD_IMAGE_PATH = ImageCachePath + "chatImage/";//聊天上传图片路径
	public static final String VoiceCachePath = CachePath + "VoiceCache/";//聊天录音路径
	public static final String SEND_TEXT = "send_text";//发送文本聊天内容
	public static final String SEND_IMAGE = "send_multi_media";//发送多媒体聊天内容
	// servlet name
	public static final String RSKRESERVATION = "ask_reservation_service";
	public static final String OBTAIN_RECENT_INCIDENT = "obtain_recent_incident";//检查报事
	public static final String RESERVATION_SERVICE = "list_reservation_service";
	public static final String HISTORY_ORDER = "reservation_order_list";
	public static final String NOTICE_LIST = "notice_list";
	public static final String LIST_HOUSE = "list_house";
	public static final String BIND_USER = "bind_user";
	public static final String SMS_VERIFY = "sms_code";
	public static final String UPDATE_PHOTO = "update_resident_photo";
	public static final String NICK_NAME = "nickname_modify";
	public static final String LIST_HISTORY = "list_incident_history";
	public static final String SATISFY = "answer_satisfy";
	public static final String NOTIFICATION_DETAIL = "guanjia_card_content_service";
	public static final String INCIDENT_HISTORY_DETAIL = "incident_history_detail";//历史报事详情
	public static final String CHECK_UPDATE = "life_check_version";
	public static final String FEED_BACK = "send_comment";
	public static final String NEW_NOTICE = "new_list_notice";
	public static final String ABOUT_US = "about_us";
	public static final String USER_CLEAR_NOTICE = "user_peek_notice_service";
	public static String READ_NOTICE = "resident_read_notice";

	public static String dealUrl = "http://www.service.example/portal/service/wechat/protocol.jsp";
	public static String DB_NAME = "RzLife";

	public static String LOGINOUT = "cancel_user";
}
