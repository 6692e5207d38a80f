/*
 * Builds the parameter map for each server call and sends it, so screens pass only an action name
 * and a listener. Most methods put the user id and their own fields in a new map and hand it, with
 * a server method name, to a fresh HttpRequestProvider. A successful reply goes back unchanged to
 * handleActionSuccess under the same action name, while start, error and finish come from the
 * provider. File uploads skip that path and post multipart form data with AsyncHttpClient to a
 * full URL. The user id comes from getUserId, which caches it in Globe.UserId.
 */
package com.rz.life.http;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rz.life.db.DbUtil;
import com.rz.life.listener.DataParse;
import com.rz.life.listener.HttpActionListener;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.vo.UserInfoVo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class Request {
	private Context mContext = null;
	private HttpActionListener mListener = null;
	private DbUtils rms;

	/**
	 * The context and listener are shared by every request made through this instance, and both
	 * are used from network callbacks after the calling method has returned.
	 */
	public Request(Context cxt, HttpActionListener listener) {
		mContext = cxt;
		mListener = listener;
		if (rms == null) {
			rms = DbUtil.get(cxt);
		}
	}

	/**
	 * Sends the installed version name; the reply is passed on with no check beyond the provider's
	 * success test.
	 */
	public void chekUpdateRequest(final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("version", BaseUtils.getVersionName(mContext));
		// A new provider per call gives each request the context-based tag, so cancelling from any
		// provider on this context also cancels this request.
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "life_check_version", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});

	}

	/**
	 * Lists houses for the current user; the reply JSON reaches the listener unchanged.
	 */
	public void houstListRequest(final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "list_house", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * Asks for at most Globe.max_count records starting from start_id.
	 */
	public void bygoneRequest(final String actionName, String start_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("max_record_count", Globe.max_count);
		map.put("start_id", start_id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "list_incident_history", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});

	}

	public void bygoneDetailRequest(final String actionName, int incident_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("id", incident_id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "incident_history_detail", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void noticeRequest(final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "new_list_notice", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * Pages the same way as bygoneRequest, but the list starts from start_date instead of an id.
	 */
	public void noticeListRequest(final String actionName, String start_date) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("max_record_count", Globe.max_count);
		map.put("start_date", start_date);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "notice_list", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});

	}

	/**
	 * incId chooses between two targets. With incId 0 and houseId 7 the map gets is_next true and
	 * house_id 7. With incId 12 it gets is_next false and incident_id "12", sent as a string, and
	 * houseId is not sent.
	 */
	public void sendTextRequest(int houseId, int incId, String text, final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("content", text);
		if (incId <= 0) {
			map.put("is_next", true);
			map.put("house_id", houseId);
		} else {
			map.put("is_next", false);
			map.put("incident_id", incId + "");
		}
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "send_text", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * The user id is added into the caller's own map, so that map is changed; the upload goes to
	 * Globe.BASE_URL followed by path.
	 */
	public void sendMediaRequest(File file, Map<String, Object> map, String path, String actionName) {
		map.put("user_id", getUserId());
		upload(file, map, Globe.BASE_URL + path, actionName);
	}

	public void recentRequest(final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "obtain_recent_incident", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * Only the mobile number is sent; no user id is added.
	 */
	public void getCodeRequest(String phoneStr, final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phoneStr);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "sms_code", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * The caller's map is sent as it is, with no user id added.
	 */
	public void bindPhoneRequest(Map<String, Object> map, final String actionName) {
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "bind_user", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});

	}

	/**
	 * Sends the device token rather than the user id; Globe.UserId is left as it is here.
	 */
	public void loginOutRequest(final String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ym_device_token", Globe.deviceToken);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, Globe.LOGINOUT, new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void historyOrderRequest(final String actionName, final String start_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("max_record_count", Globe.max_count);
		map.put("start_id", start_id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "reservation_order_list", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void appointmentRequest(String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "list_reservation_service", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});

	}

	/**
	 * selectItem is sent as id and the house id as house_id.
	 */
	public void appointItemRequest(String actionName, int selectItem, int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("id", selectItem);
		map.put("house_id", id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "ask_reservation_service", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void aboutUsRequest(String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "about_us", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void feedbackRequest(Map<String, Object> map, String actionName) {
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, Globe.FEED_BACK, new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * Sends notice_id with the user id; readNoticeRequest sends the same two fields under
	 * Globe.READ_NOTICE.
	 */
	public void announcementRequest(String actionName, String notice_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("notice_id", notice_id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "guanjia_card_content_service", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	public void readNoticeRequest(String actionName, String notice_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("notice_id", notice_id);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, Globe.READ_NOTICE, new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * The new nickname is passed to the listener as an extra argument along with the JSON.
	 */
	public void nickNameRequest(String actionName, final String nickStr) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("nickname", nickStr);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "nickname_modify", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json, nickStr);
			}
		});
	}

	/**
	 * oper is sent as is_satisfy as it stands, with no check on its value.
	 */
	public void satisfyRequest(String actionName, int id, String oper) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		map.put("incident_id", id);
		map.put("is_satisfy", oper);
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "answer_satisfy", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);

			}
		});
	}

	public void clearNoticeRequest(String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		HttpRequestProvider client = new HttpRequestProvider(mContext, mListener, actionName);
		client.send(map, "user_peek_notice_service", new DataParse() {
			@Override
			public void onParse(String json) throws Exception {
				mListener.handleActionSuccess(actionName, json);
			}
		});
	}

	/**
	 * actionName serves both as the URL path after Globe.BASE_URL and as the name reported to the
	 * listener.
	 */
	public void upload(File file, String actionName) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", getUserId());
		upload(file, map, Globe.BASE_URL + actionName, actionName);
	}

	/**
	 * Posts the map values and the file as multipart form data to url, then reports success or
	 * error, and after either one finish. Each value is sent as its toString text; a null map
	 * sends the file alone.
	 */
	public void upload(File file, Map<String, Object> map, String url, final String actionName) {
		RequestParams params = new RequestParams();
		if (map != null) {
			for (String key : map.keySet()) {
				// A null value, such as a user id not yet stored, is left out.
				if (map.get(key) != null) {
					params.put(key, map.get(key).toString());
				}
			}
		}
		// If the file cannot be found, the listener gets the error and finish, and nothing is
		// posted.
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mListener.handleActionError(actionName, "图片上传失败,请稍后再试");
			mListener.handleActionFinish(actionName, "");
			return;
		}
		// A new client per upload carries no tag, so cancleAllRequest on a provider does not stop
		// these uploads.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Tpye", "multipart/form-data");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset and passed on without the
				// code check the provider makes; finish is reported with an empty string rather
				// than null.
				mListener.handleActionSuccess(actionName, new String(responseBody));
				mListener.handleActionFinish(actionName, "");
			}

			// Only defers to the library, so uploads never report a start to the listener, unlike
			// provider requests.
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure with a body reports an empty error message. A failure without one
				// reports the upload failure text, which the screens show as a toast. Finish is
				// reported in both cases.
				if (responseBody != null) {
					mListener.handleActionError(actionName, "");
				} else {
					mListener.handleActionError(actionName, "图片上传失败,请稍后再试");
				}
				mListener.handleActionFinish(actionName, "");
			}
		});
	}

	/**
	 * Returns Globe.UserId when it is set. Otherwise it reads the first stored UserInfoVo, caches
	 * its id in Globe.UserId and returns it. With no stored user, or on a DbException, it returns
	 * null and leaves the cache empty, so the next call reads the database again.
	 */
	private String getUserId() {
		if (TextUtils.isEmpty(Globe.UserId)) {
			String user_id = null;
			try {
				UserInfoVo userInfo = DbUtil.get(mContext).findFirst(UserInfoVo.class);
				if (userInfo != null) {
					Globe.UserId = userInfo.getUser_id();
					user_id = userInfo.getUser_id();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return user_id;
		} else {
			return Globe.UserId;
		}
	}

}
