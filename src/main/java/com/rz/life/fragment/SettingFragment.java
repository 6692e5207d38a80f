/*
 * Drives the settings tab: it shows the signed-in user's header, a push-notification switch, an
 * unread-notice badge and the app version with an update marker. Views are bound in onCreateView
 * and listeners attached there, and initData creates the shared Request and shows the bind prompt
 * when Globe.UserId is empty. A call to updateInfo posts message 0 to mHandler, which loads the
 * header from the UserInfo singleton and runs the throttled version check. Request results come
 * back through handleActionSuccess, keyed by action name, which sets the badge and the update
 * icon. The click flag separates a version check the user tapped from a background one.
 */
package com.rz.life.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rz.life.R;
import com.rz.life.RzBaseFragment;
import com.rz.life.activity.AboutUsScreen;
import com.rz.life.activity.BoundPhoneScreen;
import com.rz.life.activity.FeedBackScreen;
import com.rz.life.activity.LeadScreen;
import com.rz.life.activity.NoticeListScreen;
import com.rz.life.activity.UserCenterScreen;
import com.rz.life.http.Request;
import com.rz.life.service.PushService;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.ImageLoaderUtils;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.utils.TimeUtil;
import com.rz.life.vo.NoticeResponse;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoVo;
import com.rz.life.widget.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends RzBaseFragment implements View.OnClickListener {
	private View rootView;
	private CheckBox notice;
	private View mine_layou;
	private View mine_boundphone;
	private View mine_look_show;
	private View version_code;
	private View mine_aboutus;

	private RoundImageView roundiv;
	private View mine_notice;
	private View mine_feedback;
	private TextView notice_num;
	private TextView click_bind;
	private TextView check_update_tv;
	private ImageView update_icon;
	private TextView nickName;
	private TextView rz_bound_phone;
	private TextView weibangding;
	/**
	 * Set only when the version row is tapped, so the life_check_version reply shows a dialog or
	 * toast for that check alone; background checks from checkUpdate leave it false and only
	 * toggle the icon.
	 */
	private boolean click = false;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so
	 * updateInfo can be called from elsewhere and the view updates still run on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// If the singleton holds no UserInfoVo yet, the exception is caught and the header
				// is left alone, but the version label and update check below still run.
				try {
					UserInfoVo bean = UserInfo.getInstance().getmUserInfoVo();
					initHeadData(bean.getNickname(), bean.getPhoto(), bean.getMobile());
				} catch (Exception e) {
					e.printStackTrace();
				}
				check_update_tv.setText("V" + BaseUtils.getVersionName(act));
				// 检查版本
				checkUpdate();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.rz_setting_layout, null);
		initResourse(rootView);
		setListener();
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	@Override
	public void initResourse(View rootView) {
		notice = (CheckBox) rootView.findViewById(R.id.notification_image);

		mine_layou = rootView.findViewById(R.id.mine_layou);
		mine_notice = rootView.findViewById(R.id.mine_notice);
		mine_feedback = rootView.findViewById(R.id.mine_feedback);
		mine_boundphone = rootView.findViewById(R.id.mine_boundphone);
		mine_look_show = rootView.findViewById(R.id.mine_look_show);
		version_code = rootView.findViewById(R.id.version_code);
		mine_aboutus = rootView.findViewById(R.id.mine_aboutus);

		roundiv = (RoundImageView) rootView.findViewById(R.id.imageView_touxiang);
		notice_num = (TextView) rootView.findViewById(R.id.notice_num);
		click_bind = (TextView) rootView.findViewById(R.id.click_bind);
		check_update_tv = (TextView) rootView.findViewById(R.id.check_update_tv);
		update_icon = (ImageView) rootView.findViewById(R.id.update_icon);
		nickName = (TextView) rootView.findViewById(R.id.nick_name);

		rz_bound_phone = (TextView) rootView.findViewById(R.id.rz_bound_phone);
		weibangding = (TextView) rootView.findViewById(R.id.weibangding);
	}

	@Override
	public void setListener() {
		mine_layou.setOnClickListener(this);
		mine_notice.setOnClickListener(this);
		mine_feedback.setOnClickListener(this);
		mine_boundphone.setOnClickListener(this);
		mine_look_show.setOnClickListener(this);
		version_code.setOnClickListener(this);
		mine_aboutus.setOnClickListener(this);

		// Saves the switch state under Globe.ONOFF and applies it to the push agent straight away;
		// initHeadData reads the same key back on the next refresh.
		notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean checked = notice.isChecked();
				if (checked) {
					PreferenceHelper.putBoolean(Globe.ONOFF, true);
					PushService.mPushAgent.enable();
				} else {
					PreferenceHelper.putBoolean(Globe.ONOFF, false);
					PushService.mPushAgent.disable();
				}
			}
		});
	}

	@Override
	public void initData() {
		// The Request is created once and reused by checkUpdate, updataMineData and the
		// version-row click, so those depend on this having run first.
		if (request == null) {
			request = new Request(act, this);
		}
		if (TextUtils.isEmpty(Globe.UserId)) {
			click_bind.setVisibility(View.VISIBLE);
			nickName.setText(getResources().getString(R.string.NoBindPhone));
		} else {
			click_bind.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the cached update marker at once, then sends a version request only if none was ever
	 * stored or TimeUtil.isToday returns true for the current log time against the stored one;
	 * each sent request saves a fresh timestamp.
	 */
	private void checkUpdate() {
		// 是否显示最新图标
		String need_show = PreferenceHelper.getString(Globe.NEED_SHOW, "");
		// Only the exact string "1" shows the icon; an empty or missing preference hides it.
		if (need_show.equals("1")) {
			update_icon.setVisibility(View.VISIBLE);
		} else {
			update_icon.setVisibility(View.GONE);
		}
		// 获取最新时间
		String update_time = PreferenceHelper.getString(Globe.UPDATE_TIME, "");

		String logTime = TimeUtil.LogTime();
		if (TextUtils.isEmpty(update_time)) {
			request.chekUpdateRequest("life_check_version");
			PreferenceHelper.putString(Globe.UPDATE_TIME, TimeUtil.LogTime());
		} else {
			try {
				boolean needUpdate = TimeUtil.isToday(logTime, update_time);
				if (needUpdate) {
					request.chekUpdateRequest("life_check_version");
					PreferenceHelper.putString(Globe.UPDATE_TIME, TimeUtil.LogTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without a user id the push switch is shown unchecked but the push agent is not touched; with
	 * one, the saved preference (default false) sets both the checkbox and the agent before the
	 * profile fields are filled.
	 */
	public void initHeadData(String name, String iv, String phone) {
		if (TextUtils.isEmpty(Globe.UserId)) {
			click_bind.setVisibility(View.VISIBLE);
			notice.setChecked(false);
		} else {
			click_bind.setVisibility(View.GONE);
			boolean check = PreferenceHelper.getBoolean(Globe.ONOFF, false);
			if (check) {
				notice.setChecked(true);
				PushService.mPushAgent.enable();
			} else {
				notice.setChecked(false);
				PushService.mPushAgent.disable();
			}

			updataMineData(name, iv, phone);
		}
	}

	/**
	 * Asks the server for the unread-notice count on every refresh; the reply is handled in
	 * handleActionSuccess under new_list_notice.
	 */
	public void updataMineData(String name, String iv, String phone) {
		// 请求通知数
		request.noticeRequest("new_list_notice");
		String s;
		s = (name == null) ? "" : name;
		nickName.setText(s);
		ImageLoaderUtils.getInstance(act).getImage(roundiv, iv);

		// Only a null phone counts as unbound; any non-null value, even an empty one, shows the
		// had_bound text followed by it.
		if (phone != null) {
			rz_bound_phone.setText(getResources().getString(R.string.bind_new_phone));
			weibangding.setText(getResources().getString(R.string.had_bound) + phone);
		} else {
			rz_bound_phone.setText(getResources().getString(R.string.bind_phone));
			weibangding.setText(getResources().getString(R.string.unbound));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人中心
		case R.id.mine_layou:
			// A user with no id goes to phone binding. Otherwise the host activity is cast to
			// UserCenterScreen, so this branch needs that activity as host, and UserInfoFragment
			// is handed to LayoutBuilder.replaceRegister.
			if (TextUtils.isEmpty(Globe.UserId)) {
				startActivity(BoundPhoneScreen.class);
			} else {
				((UserCenterScreen) getActivity()).setTitle();
				LayoutBuilder lb = new LayoutBuilder(act);
				lb.replaceRegister(UserInfoFragment.class, null);
			}
			break;
		case R.id.mine_boundphone:
			startActivity(BoundPhoneScreen.class);
			break;
		// 我的通知
		case R.id.mine_notice:
 			startActivity(NoticeListScreen.class);
			break;
		case R.id.mine_feedback:
			startActivity(FeedBackScreen.class);
			break;
		case R.id.mine_look_show:
			// LeadScreen receives page set to "setting" and gallry set to 1.
			Intent intent = new Intent(act, LeadScreen.class);
			intent.putExtra("page", "setting");
			intent.putExtra("gallry", 1);
			startActivity(intent);
			break;
		case R.id.version_code:
			// 检查更新
			click = true;
			request.chekUpdateRequest("life_check_version");
			break;
		case R.id.mine_aboutus:
			startActivity(AboutUsScreen.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if ("new_list_notice".equals(actionName)) {
			Gson gson = new RzGsonBuilder().createGson();
			NoticeResponse data = gson.fromJson(object.toString(), NoticeResponse.class);
			// A count of 0 hides the badge; a count of 3, for example, shows it with the text
			// "3条最新". Any other code shows the server's error_text.
			if (data.getCode() == 1) {
				int count = data.getNot_peek_count();
				if (count == 0) {
					notice_num.setVisibility(View.GONE);
				} else {
					notice_num.setVisibility(View.VISIBLE);
					notice_num.setText(count + "条最新");
				}
			} else {
				showShortToast(data.getError_text());
			}
		} else if ("life_check_version".equals(actionName)) {
			JSONObject json;
			try {
				json = new JSONObject(object.toString());
				// When may_update is true the icon is shown, and the dialog with url and
				// version_detail appears only for a tapped check. When it is false a tapped check
				// gets a toast and the icon is hidden. The flag is cleared only in these two
				// branches.
				if (json.optInt("code") == 1) {
					try {
						Boolean may_update = json.getBoolean("may_update");
						if (may_update) {
							update_icon.setVisibility(View.VISIBLE);
							if (click) {
								showUpdateDialog(json.optString("url"), json.optString("version_detail"));
								click = false;
							}
						} else {
							if (click) {
								showShortToast("当前已是最新版本~");
								click = false;
							}
							update_icon.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showShortToast(json.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The base class still receives every action after this fragment's own handling.
		super.handleActionSuccess(actionName, object);
	}

	/**
	 * Safe to call from any thread: it only enqueues message 0 for mHandler.
	 */
	public void updateInfo() {
		mHandler.sendEmptyMessage(0);
	}
}
