/*
 * Runs the home chat screen: it shows the current incident's conversation and lets the user send
 * text, a photo or a recorded MP3 voice clip for a chosen house. It also shows badges for
 * unfinished past incidents and unread notices. onCreateView binds views and listeners, and
 * onViewCreated calls initData, which enters the logged-out or logged-in state through onJump.
 * Every server call goes through `request`, and each result comes back to handleActionSuccess
 * keyed by action name. The fields house_id, incident_id and current_status are shared by all
 * paths, use -100 as "none", and incident_id is mirrored into ListenerManager. `tag` holds which
 * send is waiting for a house to be picked.
 */
package com.rz.life.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.rz.life.R;
import com.rz.life.RzBaseFragment;
import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.BygoneThingScreen;
import com.rz.life.activity.LeadScreen;
import com.rz.life.activity.NoticeListScreen;
import com.rz.life.adapter.ChatContentAdapter;
import com.rz.life.db.DbUtil;
import com.rz.life.http.Request;
import com.rz.life.listener.DialogItemListener;
import com.rz.life.listener.ListenerManager;
import com.rz.life.listener.UpdateNNDotaskCountListener;
import com.rz.life.listener.UpdateNotificationListener;
import com.rz.life.service.PushService;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.BitmapUtils;
import com.rz.life.utils.EnvironmentStateUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.NetUtil;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.utils.SelectPhotMode;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.BygoneResponse;
import com.rz.life.vo.ChatListResponse;
import com.rz.life.vo.ChatListVo;
import com.rz.life.vo.HouseListResponse;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.IncidentVo;
import com.rz.life.vo.NoticeResponse;
import com.rz.life.vo.NoticeVo;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoVo;
import com.rz.life.widget.ChatListFootView;
import com.rz.life.widget.HouseListDialog;
import com.rz.life.widget.MMAlert;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *         Description：首页页面
 */

public class CallManagerFragment extends RzBaseFragment implements
		View.OnClickListener, UpdateNNDotaskCountListener,
		UpdateNotificationListener, ChatListFootView.CommentListenr, DialogItemListener {
	private LinearLayout chat_content_layout;
	/** 底部按钮 **/
	private View chat_bottom_layout;
	private View rootView;
	private LayoutInflater mInflater;
	/** 未完成请求 **/
	private TextView bygone_tv;
	/** 未完成的点击view **/
	private View bygone_num_layout;
	/** 新的公告提示顶部 **/
	private TextView notice_title;
	/** 新的公告提示顶部 **/
	private TextView notice_time;
	/** 新的公告提示顶部 **/
	private TextView notice_num;
	/** 新的公告提示的点击view **/
	private View notice_num_layout;
	/** 当前状态 **/
	private int current_status = -100;
	/** 房屋id **/
	private int house_id = -100;
	/** 事例id **/
	private int incident_id = -100;
	/** 列表高度 **/
	private int lv_height = 0;
	/** 文字键盘 **/
	private View text_layout;
	/** 语音键盘 **/
	private ImageView voice_image;
	/** Dialog **/
	private Dialog viewDialog;
	/** 添加图片的view **/
	private View alertView;
	/** 按住说话 **/
	private View click_talk;
	/** 键盘 **/
	private TextView keyboard;
	/** 声音图标 **/
	private ImageView click_talk_image;
	/** 拍照 **/
	private TextView take_photo;
	/** 输入框 **/
	private EditText chat_edittext;
	/** 发送 **/
	private TextView send_text;
	/**
	 * Holds the trimmed input text in a field because sending may wait for a house choice, and the
	 * "send_text" success branch reads it again to echo the message into the list.
	 */
	private String send_text_value;

	/** 未完成的数量 **/
	private String undotask_count = "";
	/** 公告数量 **/
	private int noticeCount = -1;

	/** changeList **/
	private ListView mListView;

	/** 发送图片的路径 **/
	private String send_image_url = null;

	/** 录音 **/
	private MP3Recorder mRecorder = null;
	/** 文件名称 **/
	private String fileName = "";
	/** 开始时间 **/
	private long startTime = 0;
	/** 结束时间 **/
	private long endTime = 0;
	/** 标记位 **/
	private int tag = -1;

	/**
	 * Two variants of the "next conversation" control. The pre-draw listener swaps layout0 for
	 * layout1 once the list nearly fills the content area, and showOrHidChatPage never shows
	 * layout0 while layout1 is visible.
	 */
	private RelativeLayout next_page_layout0, next_page_layout1, chat_record_layout;
	private TextView take_manager, no_login_text;
	/** 没有绑定的布局 **/
	private View no_bind_layout;
	/** changeAdapter **/
	private ChatContentAdapter mAdapter;
	/**
	 * True from onResume until onPause, and set true again on logout. onUpdate and
	 * onNotificationSuccess read it to choose between refreshing now and leaving the work to the
	 * next onResume.
	 */
	private boolean current_page_is_show = true;
	/** 是否是刷新数据 **/
	private boolean is_refresh = false;
	/** 欢迎页 **/
	private View watch_layout;
	/** 是否满意 **/
	private String is_satisfy = null;
	/**
	 * Set in onCreateView and returned by getInstance. It is null until the first onCreateView and
	 * afterwards points to the fragment whose view was created last.
	 */
	private static CallManagerFragment instance = null;
	/** 底部的 **/
	private ChatListFootView footView = null;
	/** 是否登出 **/
	private boolean loginout = false;
	/**
	 * Set by onJump: -1 after logout, 0 after binding, 1 after a logged-in start. While it is 0,
	 * the history and notice responses update their text but leave the visibility of their badge
	 * layouts alone.
	 */
	private int type = -1;

	public static CallManagerFragment getInstance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		mInflater = inflater;
		rootView = inflater.inflate(R.layout.rz_call_layout, null);
		// The Request object survives view recreation and is built only the first time, with this
		// fragment as the receiver of its results.
		if (request == null) {
			request = new Request(act, this);
		}
		// initResourse must run before setListener, because setListener dereferences every view
		// that initResourse assigns.
		initResourse(rootView);
		setListener();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after onCreateView has bound mListView, which initData needs for its adapter.
		initData();
	}

	@Override
	public void initResourse(View rootView) {
		notice_num_layout = rootView.findViewById(R.id.notice_num_layout);
		notice_title = (TextView) rootView.findViewById(R.id.notice_title);
		notice_time = (TextView) rootView.findViewById(R.id.notice_time);
		notice_num = (TextView) rootView.findViewById(R.id.notice_num);
		bygone_num_layout = rootView.findViewById(R.id.bygone_num_layout);
		bygone_tv = (TextView) rootView.findViewById(R.id.bygone_tv);
		mListView = (ListView) rootView.findViewById(R.id.chat_list_view);
		no_bind_layout = rootView.findViewById(R.id.no_bind_layout);
		no_login_text = (TextView) rootView.findViewById(R.id.no_login_text);
		watch_layout = rootView.findViewById(R.id.watch_layout);
		/************** 底部 ****************/
		next_page_layout0 = (RelativeLayout) rootView
				.findViewById(R.id.next_page_layout0);
		take_manager = (TextView) rootView.findViewById(R.id.take_manager);
		next_page_layout1 = (RelativeLayout) rootView
				.findViewById(R.id.next_page_layout1);
		chat_content_layout = (LinearLayout) rootView
				.findViewById(R.id.chat_content_layout);
		chat_bottom_layout = rootView.findViewById(R.id.chat_bottom_layout);
		/************** 语音 ****************/
		voice_layout = rootView.findViewById(R.id.voice_layout);
		text_layout = rootView.findViewById(R.id.text_layout);
		take_photo = (TextView) rootView.findViewById(R.id.take_photo);
		click_talk = rootView.findViewById(R.id.click_talk);
		click_talk_image = (ImageView) rootView
				.findViewById(R.id.click_talk_image);
		keyboard = (TextView) rootView.findViewById(R.id.keyboard);
		/************** 文字 ****************/
		voice_image = (ImageView) rootView.findViewById(R.id.voice_image);
		chat_edittext = (EditText) rootView.findViewById(R.id.chat_edittext);
		send_text = (TextView) rootView.findViewById(R.id.send_text);
		chat_record_layout = (RelativeLayout) rootView
				.findViewById(R.id.chat_record_layout);
	}

	@Override
	public void setListener() {

		no_login_text.setOnClickListener(this);
		watch_layout.setOnClickListener(this);

		next_page_layout0.setOnClickListener(this);
		next_page_layout1.setOnClickListener(this);
		send_text.setOnClickListener(this);
		take_photo.setOnClickListener(this);

		// 语音发送
		click_talk.setOnTouchListener(new PressToSpeakListen());
		keyboard.setOnClickListener(this);
		voice_image.setOnClickListener(this);
		bygone_num_layout.setOnClickListener(this);
		notice_num_layout.setOnClickListener(this);
		ListenerManager.getInstance().setUpdateNotificationListener(this);
		ListenerManager.getInstance().setUpdateNNDotaskCountListener(this);

		// Runs before every frame. After logout it hides both next controls. Otherwise, while
		// layout1 is hidden and the list's measured height has changed, it checks whether the list
		// plus the layout0 button leaves 25 px or less of the content layout. Example: layout 800,
		// list 700, button 80 gives 20, which is at most 25, so layout0 is hidden and layout1 is
		// shown.
		final ViewTreeObserver observer = mListView.getViewTreeObserver();
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				if (loginout) {
					next_page_layout0.setVisibility(View.GONE);
					next_page_layout1.setVisibility(View.GONE);
				}
				try {
					if (next_page_layout1.getVisibility() != View.VISIBLE) {
						int lvHeight = mListView.getMeasuredHeight();
						// The comparison with lv_height limits the check to actual height changes,
						// so a steady list is not measured again on every frame. A height of 0
						// means it is not measured yet.
						if (lvHeight != 0 && lvHeight != lv_height) {
							lv_height = lvHeight;
							int layoutHeight = chat_content_layout.getHeight();
							int btnheight = next_page_layout0.getHeight();
							if ((layoutHeight - (lvHeight + btnheight)) <= 25) {
								next_page_layout0.setVisibility(View.GONE);
								next_page_layout1.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	@Override
	public void initData() {
		mAdapter = new ChatContentAdapter(act);
		mListView.setAdapter(mAdapter);
		PushService.mPushAgent.enable();
		// An empty user id moves the screen into the logged-out state. Otherwise it enters the
		// logged-in state and loads the house list.
		if (TextUtils.isEmpty(Globe.UserId)) {
			onJump(0);
		} else {
			onJump(2);
			sendRequest();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ListenerManager.getInstance().setJumpListener(this);
		// With no user id it stops any running recording, resets the cached user info, and
		// restores UserInfo and Globe.UserId from the first UserInfoVo stored in the database. The
		// view state is not switched here.
		if (TextUtils.isEmpty(Globe.UserId)) {
			try {
				if (mRecorder != null) {
					mRecorder.stop();
					mRecorder = null;
				}
				UserInfo.getInstance().restData(act);
				DbUtils dbUtils = DbUtil.get(act);
				UserInfoVo vo = dbUtils.findFirst(UserInfoVo.class);
				if (vo != null) {
					UserInfo.getInstance().setmUserInfoVo(vo);
					Globe.UserId = vo.getUser_id();
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			// When logged in, the past-incident count and notices are refreshed on every resume.
			// If onUpdate, setRefreshData or setCommontData flagged a refresh while the page was
			// hidden, the flag is cleared first and the incident detail is reloaded.
			bygoneRequest();
			noticeRequest();
			if (is_refresh) {
				is_refresh = false;
				request.bygoneDetailRequest("incident_history_detail",
						incident_id);
			}
		}
		current_page_is_show = true;
		// Publishes incident_id again so ListenerManager reflects any change made while the page
		// was paused.
		ListenerManager.getInstance().setIncident_id(incident_id);
	}

	@Override
	public void onPause() {

		super.onPause();
		current_page_is_show = false;

	}

	@Override
	public void sendRequest() {
		// The response is handled in the "list_house" branch, which saves it to the database on
		// code 1.
		request.houstListRequest("list_house");
	}

	/**
	 * 过去归档事儿
	 **/
	public void bygoneRequest() {
		request.bygoneRequest("list_incident_history", "");
	}

	/**
	 * 过去新公告
	 **/
	public void noticeRequest() {
		request.noticeRequest("new_list_notice");
	}

	private void goNextPage() {
		if (mAdapter != null) {
			// Starts a fresh conversation. It clears the messages, stops the footer's countdown
			// timer and removes the footer, then seeds a placeholder bubble. It resets house,
			// incident and status to -100, so the next send carries is_next true with a house id.
			// mAdapter is dereferenced at addNew without a null check, so this needs initData to
			// have run.
			mAdapter.clear();
		}
		if (footView != null) {
			footView.stopTimer();
			mListView.removeFooterView(footView);
			footView = null;
		}
		ChatListVo bean = new ChatListVo();
		bean.setMedia_type(1);
		bean.setText("说点啥···");
		// talker_type 2 differs from the 1 used below for messages the user sends. media_type 1 is
		// text, as in the send branches.
		bean.setTalker_type(2);
		mAdapter.addNew(bean);
		house_id = -100;
		incident_id = -100;
		current_status = -100;
		ListenerManager.getInstance().setIncident_id(incident_id);
		// Passing false hides both next controls while keeping the chat area visible.
		showOrHidChatPage(false);
		bygoneRequest();
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		// Each branch parses the JSON for its action. Code 1 means success, and any other code
		// shows error_text as a toast. The base class handler runs after every branch.
		if ("list_house".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			String jsonData = object.toString();
			HouseListResponse data = gson.fromJson(jsonData,
					HouseListResponse.class);
			if (data.getCode() == 1) {
				try {
					DbUtil.get(act).save(data);
				} catch (com.lidroid.xutils.exception.DbException e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(data.getError_text());
			}
		} else if ("list_incident_history".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			BygoneResponse data = gson.fromJson(object.toString(),
					BygoneResponse.class);
			if (data.getCode() == 1) {
				// The count is kept as a string because showBygonLayout and the keyboard click
				// compare it to "0" and "".
				undotask_count = data.getUnfinished_count() + "";
				bygone_tv.setText("过去的事儿(" + undotask_count + "个未完成)");
				// Just after binding (type 0), the label text updates but the badge layout keeps
				// its visibility.
				if (type != 0) {
					showBygonLayout();
				}
			} else {
				showShortToast(data.getError_text());
			}
		} else if ("new_list_notice".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			NoticeResponse data = gson.fromJson(object.toString(),
					NoticeResponse.class);
			if (data.getCode() == 1) {
				noticeCount = data.getNot_peek_count();
				// Only the first notice is shown, if there is one. The badge number comes from
				// not_peek_count.
				if (!data.getNotice_list().isEmpty()) {
					NoticeVo vo = data.getNotice_list().get(0);
					notice_title.setText(vo.getTitle());
					notice_time.setText(vo.getDate());
				}
				// The badge shows not_peek_count even when the list is empty, for example "0".
				// showNoticeLayout then hides it for 0 or less.
				notice_num.setText(noticeCount + "");
				if (type != 0) {
					showNoticeLayout();
				}
			} else {
				showShortToast(data.getError_text());
			}
		} else if ("obtain_recent_incident".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			ChatListResponse data = gson.fromJson(object.toString(),
					ChatListResponse.class);
			if (data.getCode() == 1) {
				List<ChatListVo> list = data.getConversation_list();
				// The server gives minutes and the footer needs milliseconds. Example: 5 becomes 5
				// × 60 × 1000 = 300000.
				int time = data.getMax_answer_satisfy_minute();
				is_satisfy = data.getIs_satisfy();
				long voice_time = time * 60 * 1000;
				current_status = data.getStatus();
				String id = data.getIncident_id();
				// The incident id is replaced only when the server sends a non-empty value other
				// than the literal "null". Otherwise the previous id stays, which is -100 right
				// after onJump(2).
				if (!TextUtils.isEmpty(id) && !id.equals("null")) {
					incident_id = Integer.parseInt(id);
				}
				ListenerManager.getInstance().setIncident_id(incident_id);
				try {
					// The footer is only added when current_status is 100. Database errors in
					// addFootToListView are caught so the list still receives its data.
					addFootToListView(voice_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mAdapter.setData(list);
				// Message 120 chooses between the take_manager prompt and the input bar based on
				// the status just stored.
				mHandler.sendEmptyMessage(120);
			} else {
				showShortToast(data.getError_text());
			}
		} else if ("send_text".equals(actionName)) {
			try {
				JSONObject obj = new JSONObject(object.toString());
				// On code 1 it adopts the returned incident id, and an empty id means -100, so the
				// next send opens a new incident. On any code the typed text is then echoed as the
				// user's bubble and the box is cleared.
				if (obj.optInt("code") == 1) {
					String id = obj.optString("incident_id");
					if (TextUtils.isEmpty(id)) {
						incident_id = -100;
					} else {
						incident_id = Integer.parseInt(id);
					}
					ListenerManager.getInstance().setIncident_id(incident_id);
				} else {
					showShortToast(obj.optString("error_text"));
				}
				// 文本
				ChatListVo vo = new ChatListVo();
				vo.setText(send_text_value);
				vo.setTalker_type(1);
				vo.setMedia_type(1);
				vo.setDate(TimeUtil.getSysTime());
				mAdapter.addToList(vo);
				chat_edittext.setText("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("send_media_image".equals(actionName)) { // 发送
			try {
				JSONObject obj = new JSONObject(object.toString());
				if (obj.optInt("code") == 1) {
					String id = obj.optString("incident_id");
					if (TextUtils.isEmpty(id)) {
						incident_id = -100;
					} else {
						incident_id = Integer.parseInt(id);
					}
				} else {
					showShortToast(obj.optString("error_text"));
				}
				// Unlike the text branch, the image and voice branches publish incident_id whether
				// or not the code was 1.
				ListenerManager.getInstance().setIncident_id(incident_id);
				// 发送图片
				ChatListVo vo = new ChatListVo();
				// Uses the compressed upload path built in loadImageToChatList, so the bubble
				// shows the same file that was sent.
				vo.setMedia_url(send_image_url);
				vo.setTalker_type(1);
				vo.setMedia_type(2);
				vo.setDate(TimeUtil.getSysTime());
				mAdapter.addToList(vo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("send_media_voice".equals(actionName)) { // 发送
			try {
				JSONObject obj = new JSONObject(object.toString());
				if (obj.optInt("code") == 1) {
					String id = obj.optString("incident_id");
					if (TextUtils.isEmpty(id)) {
						incident_id = -100;
					} else {
						incident_id = Integer.parseInt(id);
					}
				} else {
					showShortToast(obj.optString("error_text"));
				}
				ListenerManager.getInstance().setIncident_id(incident_id);
				// 发送语音
				ChatListVo vo = new ChatListVo();
				vo.setMedia_url(fileName);
				vo.setTalker_type(1);
				vo.setMedia_type(3);
				vo.setDate(TimeUtil.getSysTime());
				// Whole seconds from the touch timestamps, using integer division: a press from 0
				// to 3500 ms gives "3". The timestamps and fileName are then cleared for the next
				// recording.
				vo.setDuration((endTime - startTime) / 1000 + "");
				endTime = 0;
				startTime = 0;
				mAdapter.addToList(vo);
				fileName = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("incident_history_detail".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			ChatListResponse data = gson.fromJson(object.toString(),
					ChatListResponse.class);
			if (data.getCode() == 1) {
				// Replaces the whole list with the server's conversation. Whether the countdown
				// footer is added depends on current_status as set earlier by onUpdate or
				// setCommontData, because this response does not change it.
				long time = data.getMax_answer_satisfy_minute() * 60 * 1000;

				List<ChatListVo> list = data.getConversation_list();
				if (mAdapter != null) {
					mAdapter.clear();
				}
				mAdapter.setData(list);
				try {
					addFootToListView(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showShortToast(data.getError_text());
			}
		}
		super.handleActionSuccess(actionName, object);
	}

	// 发送文本
	private void sendTextRequest() {
		// Callers reach this only with house_id already set, either directly or through
		// showHouseListDialog or onclick.
		no_bind_layout.setVisibility(View.GONE);
		showOrHidChatPage(true);
		request.sendTextRequest(house_id, incident_id, send_text_value,
				"send_text");
	}

	/**
	 * 显示和隐藏对话界面
	 * */
	private void showOrHidChatPage(boolean is_show) {
		// When showing, layout0 appears only if layout1 is GONE, so this method never makes both
		// visible.
		chat_content_layout.setVisibility(View.VISIBLE);
		if (is_show) {
			bygone_num_layout.setVisibility(View.VISIBLE);
			if (next_page_layout1.getVisibility() == View.GONE) {
				next_page_layout0.setVisibility(View.VISIBLE);
			} else {
				next_page_layout0.setVisibility(View.GONE);
			}
		} else {
			next_page_layout0.setVisibility(View.GONE);
			next_page_layout1.setVisibility(View.GONE);
		}
	}

	/**
	 * 图片上传
	 * */
	public void loadImageToChatList(String path) {
		no_bind_layout.setVisibility(View.GONE);
		// The upload file is a thumbnail bounded to 480x800 with a size limit of 500. With no
		// current incident (id 0 or less) the request carries is_next true and the house id.
		// Otherwise it carries is_next false and the incident id as a string. Type 1 marks an
		// image.
		send_image_url = BitmapUtils.getThumbUploadPath(path, 480, 800, 500l);
		Map<String, Object> params = new HashMap<String, Object>();
		if (incident_id <= 0) {
			params.put("is_next", true);
			params.put("house_id", house_id);
		} else {
			params.put("is_next", false);
			params.put("incident_id", incident_id + "");
		}
		params.put("type", 1);
		request.sendMediaRequest(new File(send_image_url), params,
				"send_multi_media", "send_media_image");
	}

	public void loadVoiceToChatList() {
		// Clips shorter than 1000 ms are not sent. Without a house, tag 2 makes onclick or
		// showHouseListDialog resume with sendMuiltRequest.
		if ((endTime - startTime) >= 1000) {
			if (house_id < 0) {
				tag = -1;
				tag = 2;
				showHouseListDialog();
			} else {
				sendMuiltRequest();
			}
		}
	}

	private void sendMuiltRequest() {
		no_bind_layout.setVisibility(View.GONE);
		// The MediaPlayer is created only to read the clip length in milliseconds. It is stopped
		// and released once the length is taken, and the length is sent in whole seconds.
		MediaPlayer mp = MediaPlayer.create(getActivity(),
				Uri.parse(fileName));
		int duration = mp.getDuration();
		Map<String, Object> params = new HashMap<String, Object>();
		if (incident_id <= 0) {
			params.put("is_next", true);
			params.put("house_id", house_id);
		} else {
			params.put("is_next", false);
			params.put("incident_id", incident_id + "");
		}
		// Type 2 marks voice, as opposed to 1 for images in loadImageToChatList.
		params.put("type", 2);
		params.put("duration", (duration / 1000));
		mp.stop();
		mp.release();
		File file = new File(fileName);
		// If the recorded file is missing, an empty file is created at the path so
		// sendMediaRequest gets an existing file.
		if (!file.exists()) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		request.sendMediaRequest(file, params, "send_multi_media",
				"send_media_voice");
	}

	public boolean startVoice() throws Exception {
		// Without a network it only shows a toast. It still returns true, so the touch listener
		// keeps receiving events and the later ACTION_UP reaches endVoice.
		if (!NetUtil.isNetworkAvailable(act)) {
			showShortToast(R.string.noNetwork);
		} else {
			startTime = System.currentTimeMillis();
			chat_record_layout.setVisibility(View.VISIBLE);
			// Each clip gets its own file, named by its start time in milliseconds under the voice
			// cache directory.
			fileName = Globe.VoiceCachePath + startTime + ".mp3";
			File file = new File(fileName);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			mRecorder = new MP3Recorder(file);
			mRecorder.start();
			mRecorder.getVolume();
		}
		return true;
	}

	public boolean endVoice() throws Exception {
		boolean isSend = false;
		// The overlay is always hidden and the recorder stopped on release. The clip is sent only
		// when online and longer than 1000 ms. The return value is true once a send, or a house
		// choice for it, was started.
		chat_record_layout.setVisibility(View.GONE);
		showOrHidChatPage(true);
		endTime = System.currentTimeMillis();
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
		}
		if (NetUtil.isNetworkAvailable(act)) {
			if ((endTime - startTime) <= 1000) {
				showShortToast(R.string.kTimeIsTooShort);
			} else {
				loadVoiceToChatList();
				isSend = true;
			}
		}
		return isSend;
	}

	/**
	 * 显示过去的事儿
	 * */
	@Override
	public void onUpdate(int incident_id, String undotask_count, int status) {
		// If the page is visible, message 0 shows the badge and loads the incident detail at once.
		// If not, is_refresh defers this to onResume. Either way, message 120 updates the bottom
		// bar, posted through mHandler, which runs on the looper of the thread that built the
		// fragment.
		try {

			this.undotask_count = undotask_count;
			current_status = status;
			this.incident_id = incident_id;
			if (current_page_is_show) {
				mHandler.sendEmptyMessage(0);
			} else {
				is_refresh = true;
			}
			mHandler.sendEmptyMessage(120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(String result) {
		// Called back by the footer after an evaluation. Status 100 marks the incident finished,
		// message 2 brings back the input bar, and goNextPage starts an empty conversation.
		mListView.removeFooterView(footView);
		showShortToast(getString(R.string.kEvaluationSuccess));
		try {
			current_status = 100;
			mHandler.sendEmptyMessage(2);
			goNextPage();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNotificationSuccess() {
		// While hidden, the notice refresh is skipped because the next onResume requests notices
		// anyway.
		if (current_page_is_show) {
			request.noticeRequest("new_list_notice");
		}
	}

	public int getIncidentId() {
		return incident_id;
	}

	/**
	 * Like setCommontData, it only stores values and raises is_refresh. The reload itself happens
	 * in the next onResume.
	 */
	public void setRefreshData(String undotask_count, int status) {
		this.undotask_count = undotask_count;
		current_status = status;
		is_refresh = true;
	}

	public void setCommontData(String is_satisfy, int status) {
		this.current_status = status;
		this.is_refresh = true;
		this.is_satisfy = is_satisfy;
	}

	/**
	 * Message 0 updates the past-incident badge and loads incident_id's detail. Message 2 forces
	 * the input bar. Message 120 shows the input bar only when current_status is 0 and shows
	 * take_manager for anything else, for example 100 or -100.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showBygonLayout();
				request.bygoneDetailRequest("incident_history_detail",
						incident_id);
				break;
			/************** 控制显示和隐藏 ****************/
			case 2:
				take_manager.setVisibility(View.GONE);
				chat_bottom_layout.setVisibility(View.VISIBLE);
				break;
			case 120:
				if (current_status != 0) {
					take_manager.setVisibility(View.VISIBLE);
					chat_bottom_layout.setVisibility(View.GONE);
				} else {
					take_manager.setVisibility(View.GONE);
					chat_bottom_layout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.notice_num_layout: // 公告
			startActivity(NoticeListScreen.class);
			break;
		case R.id.bygone_num_layout: // 过去的事儿
			startActivity(BygoneThingScreen.class);
			break;
		case R.id.next_page_layout0:
		case R.id.next_page_layout1:
			mHandler.sendEmptyMessage(2);
			goNextPage();
			break;
		/****** 拍照，发送图片 *****/
		case R.id.take_photo:
			// With no house chosen yet, tag 0 records that the photo dialog is pending, and
			// showHouseListDialog or onclick opens it once a house is known.
			if (house_id < 0) {
				tag = -1;
				tag = 0;
				showHouseListDialog();
			} else {
				showTakePhontoDialog();
			}
			break;

		// 切换键盘
		case R.id.keyboard:
			// Refreshes the past-incident label, then allows typing unless the incident is
			// finished (status 100 or -1).
			if (undotask_count != null && !undotask_count.equals("")) {
				bygone_tv.setText("过去的事儿(" + undotask_count + "个未完成)");
			} else {
				bygone_tv.setText("过去的事儿");
			}
			if (current_status != 100 && current_status != -1) {
				voice_layout.setVisibility(View.GONE);
				text_layout.setVisibility(View.VISIBLE);
				chat_edittext.setFocusable(true);
				chat_edittext.setFocusableInTouchMode(true);
				chat_edittext.requestFocus();
				showSystemInputMethod(chat_edittext);
			} else {
				showShortToast("该召唤已结束。");
			}
			break;
		case R.id.voice_image:
			// Leaving text mode hides the soft keyboard before the voice bar is shown.
			hideSystemInputMethod(chat_edittext);
			voice_layout.setVisibility(View.VISIBLE);
			text_layout.setVisibility(View.GONE);
			break;

		// 发送文本
		case R.id.send_text:
			// The text is trimmed, so input made only of whitespace is rejected as empty.
			send_text_value = this.chat_edittext.getText().toString().trim();
			if (TextUtils.isEmpty(send_text_value)) {
				showShortToast("发送信息不能为空");
			} else {
				// tag 1 makes the house choice continue with sendTextRequest.
				if (house_id < 0) {
					tag = -1;
					tag = 1;
					showHouseListDialog();
				} else {
					sendTextRequest();
				}
			}
			break;
		case R.id.no_login_text:
			startActivity(BoundPhoneScreen.class);
			break;
		case R.id.watch_layout:
			// Opens LeadScreen with the "page" and "gallry" extras, which that screen reads.
			Intent intent = new Intent(act, LeadScreen.class);
			intent.putExtra("page", "home");
			intent.putExtra("gallry", 1);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 确定是否加foot
	 * */
	private void addFootToListView(long times) throws Exception {
		// The countdown footer applies only to finished incidents (status 100). A local
		// incident.db record keeps the deadline across reloads. If a record exists, the footer
		// counts down end_time minus now. Example: a 300000 ms window opened 100000 ms ago leaves
		// 200000. If no record exists, one is saved with start at now and end at now plus times,
		// and the full time is used.
		if (current_status == 100) {
			DbUtils dbUtils = DbUtils.create(getActivity(), "incident.db");
			IncidentVo incVo = new IncidentVo();
			incVo.setIncident_id(incident_id);
			List<IncidentVo> inc_list = dbUtils.findAll(Selector.from(
					IncidentVo.class).where("incident_id", " = ", incident_id));
			long current_time = System.currentTimeMillis();
			if (inc_list != null && !inc_list.isEmpty()) {
				IncidentVo findbean = inc_list.get(0);
				// Adds the footer only when none is attached, so reloading the same incident does
				// not stack footers.
				if (mListView.getFooterViewsCount() <= 0) {
					addFoot(findbean.getEnd_time() - current_time);
				}
			} else {
				IncidentVo saveBean = new IncidentVo();
				saveBean.setStart_time(current_time);
				saveBean.setIncident_id(incident_id);
				saveBean.setMax_answer_satisfy_minute(times);
				saveBean.setEnd_time(times + current_time);
				dbUtils.save(saveBean);
				addFoot(times);
			}
		}
	}

	private void addFoot(long count_down_time) {
		// The footer gets the remaining time, the incident and the satisfaction flag. Its callback
		// comes back to this fragment's onSuccess through setListenr.
		footView = new ChatListFootView(getActivity(), count_down_time,
				incident_id, is_satisfy);
		footView.setListenr(this);
		mListView.addFooterView(footView);
	}

	private String initNoLoginText() {
		// Built as HTML so that onJump(0) can render it with Html.fromHtml and colour the bind
		// prompt. Tapping the text opens BoundPhoneScreen.
		StringBuffer sb = new StringBuffer();
		sb.append("您还未绑定手机号,");
		sb.append("<font color='#007aff'>");
		sb.append("点击这里立即绑定");
		sb.append("</font>");
		sb.append("<br>");
		sb.append("提示：您的手机号需要先到物业登记，然后才能绑定。");
		return sb.toString();
	}

	/** *****显示和隐藏Item************ */
	private View voice_layout;

	// 录音触碰事件
	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isSend = false;
			try {
				// The storage check gates both press and release, so without storage neither
				// startVoice nor endVoice runs.
				if (!EnvironmentStateUtils.ExternalStorageIsAvailable()) {
					showShortToast("请检查SD卡是否安装完好");
				} else {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Finished incidents (status 100 or -1) refuse new recordings, and the
						// event is not consumed.
						if (current_status == 100 || current_status == -1) {
							showShortToast("该召唤已结束。");
							break;
						}
						// When BaseUtils reports a fast repeat press, nothing starts and false is
						// returned, so this listener does not receive the rest of that gesture.
						if (!BaseUtils.isFastClick()) {
							isSend = startVoice();
						}
						break;
					case MotionEvent.ACTION_UP:
						isSend = endVoice();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSend;
		}
	}

	/**
	 * 选择呼叫的点
	 * */
	@Override
	public void onclick(int id, int select_id, String house, int selectItem) {
		// Called by HouseListDialog with the chosen house. It resumes whichever action `tag`
		// recorded, clears `tag`, and stores the selection in the user info.
		house_id = id;
		if (tag == 0) {
			showTakePhontoDialog();
		} else if (tag == 1) {
			sendTextRequest();
		} else if (tag == 2) {
			sendMuiltRequest();
		}
		tag = -1;
		UserInfo.getInstance().getmUserInfoVo().setSelect_house_id(id);
		UserInfo.getInstance().getmUserInfoVo().setSelect_house_name(house);
		UserInfo.getInstance().commit(getActivity());
	}

	private boolean showHouseListDialog() {
		boolean isDialog = true;
		// Without houses it returns false and nothing is sent. With exactly one house it uses that
		// house directly, without storing it as the selection, and returns true. With several it
		// opens the dialog and returns false, and onclick continues the action.
		List<HouseListVo> list = UserInfo.getInstance().getmHouse_list();
		if (list != null && !list.isEmpty()) {
			if (list.size() == 1) {
				house_id = list.get(0).getHouse_id();
				if (tag == 0) {
					showTakePhontoDialog();
				} else if (tag == 1) {
					sendTextRequest();
				} else if (tag == 2) {
					sendMuiltRequest();
				}
			} else {
				new HouseListDialog(act, true, null, list, this);
				isDialog = false;
			}
		} else {
			isDialog = false;
		}
		return isDialog;
	}

	private void showTakePhontoDialog() {
		// Each button of the photo chooser cancels the dialog after starting the camera or the
		// gallery through SelectPhotMode.
		alertView = mInflater.inflate(R.layout.rz_choose_photo, null);
		viewDialog = MMAlert.showAlert(act, alertView);

		Button paishe = (Button) alertView.findViewById(R.id.alert_paishe);
		paishe.setOnClickListener(alertOnClickListener);
		Button xiangche = (Button) alertView.findViewById(R.id.alert_xiangce);
		xiangche.setOnClickListener(alertOnClickListener);
		Button alert_cancel = (Button) alertView
				.findViewById(R.id.alert_cancel);
		alert_cancel.setOnClickListener(alertOnClickListener);
	}

	private View.OnClickListener alertOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_xiangce: // 从相册选择
				SelectPhotMode.getPicFromContent(act);
				viewDialog.cancel();
				break;
			case R.id.alert_paishe: // 拍摄
				SelectPhotMode.getPicFromCapture(act);
				viewDialog.cancel();
				break;
			case R.id.alert_cancel:
				viewDialog.cancel();
				break;
			default:
				break;
			}
		}
	};

	// 显示和隐藏 过去的事儿的点
	private void showBygonLayout() {
		// Both "0" and the empty string (the state after logout) hide the past-incident badge.
		if (undotask_count.equals("0") || undotask_count.equals("")) {
			bygone_num_layout.setVisibility(View.GONE);
		} else {
			bygone_num_layout.setVisibility(View.VISIBLE);
		}
	}

	// 显示和隐藏 公告的点
	private void showNoticeLayout() {
		// -1 (not yet loaded, or after logout) and 0 both hide the notice badge.
		if (noticeCount < 0 || noticeCount == 0) {
			notice_num_layout.setVisibility(View.GONE);
		} else {
			notice_num_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onJump(int id) {
		super.onJump(id);
		// Case 0 resets every piece of conversation and recording state to its initial value and
		// shows the bind prompt. Case 1 follows a successful binding. Case 2 enters the logged-in
		// chat and loads the most recent incident.
		switch (id) {
		// 登出
		case 0:
			loginout = true;
			type = -1;
			incident_id = -100;
			current_status = -100;
			undotask_count = "";
			house_id = -100;
			type = -1;
			is_refresh = false;
			is_satisfy = null;
			current_page_is_show = true;
			tag = -1;
			lv_height = 0;
			undotask_count = "";
			noticeCount = -1;
			send_image_url = null;
			mRecorder = null;
			fileName = "";
			startTime = 0;
			endTime = 0;
			showBygonLayout();
			take_manager.setVisibility(View.GONE);
			chat_bottom_layout.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.clear();
			}
			no_bind_layout.setVisibility(View.VISIBLE);
			// The no-bind layout shows the HTML bind prompt. Case 1 reuses the same layout for a
			// success message.
			no_login_text.setText(Html.fromHtml(initNoLoginText()));
			showNoticeLayout();
			break;
		// 绑定
		case 1:
			loginout = false;
			type = 0;
			incident_id = -100;
			current_status = -100;
			no_bind_layout.setVisibility(View.VISIBLE);
			no_login_text.setText("绑定成功！说点什么吧...");
			// Message 2 shows the input bar so the user can start a first conversation right after
			// binding.
			mHandler.sendEmptyMessage(2);
			bygoneRequest();
			noticeRequest();
			ListenerManager.getInstance().setIncident_id(incident_id);
			break;
		// 注册
		case 2:
			loginout = false;
			type = 1;
			incident_id = -100;
			current_status = -100;
			showOrHidChatPage(true);
			bygoneRequest();
			noticeRequest();
			// The result arrives in the "obtain_recent_incident" branch, which fills the list and
			// sets incident_id and current_status.
			request.recentRequest("obtain_recent_incident");
			break;
		}
	}
}
