/*
 * Binds a phone number to the account in three steps: an 11-digit number enables the code button,
 * onClick requests an SMS code ("sms_code"), and handleActionSuccess fills the returned code into
 * the code field and starts a 120-second countdown that a Timer thread drives through mHandler.
 * Submitting checks the code, the agreement box and a Umeng device token, then BindPhone sends
 * "bind_user". On success SaveUserData stores the profile in UserInfo and posts message 5, which
 * closes the screen. is_sending_request, hasCode, auth_code and time are shared between these
 * callbacks.
 */
package com.rz.life.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.http.Request;
import com.rz.life.listener.JumpListener;
import com.rz.life.listener.ListenerManager;
import com.rz.life.service.PushService;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.utils.RzGsonBuilder;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoResponse;
import com.rz.life.vo.UserInfoVo;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机页面
 */
public class BoundPhoneScreen extends RzBaseActivity implements
		View.OnClickListener {

	private TextView custom_back;
	private TextView custom_title;
	private EditText phone_edit;
	private EditText code_edit;
	private CheckBox dealCheckBox;
	private View dealView;
	private Button authCode_btn;
	private Button submit_btn;

	/**
	 * hasCode turns true only after a successful sms_code reply, and submit stops until then;
	 * auth_code holds the code the server sent back, and when it is empty the match check on
	 * submit is skipped.
	 */
	private boolean hasCode = false;
	private String auth_code = "";
	/**
	 * Blocks a second code request while one is in flight; it is set just before getCodeRequest
	 * and cleared in handleActionFinish, handleActionError or the catch in onClick.
	 */
	private boolean is_sending_request = false;
	private UserInfoResponse userInfo;

	// 间隔
	private int time;
	/**
	 * timer drives the resend countdown, while time holds the seconds left; time is written on the
	 * Timer thread and read by mHandler on the main thread when it redraws the button label.
	 */
	private Timer timer;
	/**
	 * Message codes posted by the countdown: RE_ISSUED_WAIT on each tick while seconds remain,
	 * RE_ISSUED once time reaches 0; mHandler also handles 0, 1 and 5.
	 */
	private final int RE_ISSUED_WAIT = 3;
	private final int RE_ISSUED = 4;

	@Override
	protected void init() {
		setContentView(R.layout.rz_binddphone_layout);
		// The Request gets this activity as its listener, so replies come back through
		// handleActionSuccess, handleActionFinish and handleActionError.
		if (request == null) {
			request = new Request(this, this);
		}
		// Views must be looked up before listeners attach to them and before initData sets their
		// state.
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		custom_back = (TextView) findViewById(R.id.custom_back);
		custom_title = (TextView) findViewById(R.id.custom_title);
		phone_edit = (EditText) findViewById(R.id.telephone_register);
		code_edit = (EditText) findViewById(R.id.verification_code);
		dealCheckBox = (CheckBox) findViewById(R.id.dealCheckBox);
		dealView = findViewById(R.id.dealView);
		authCode_btn = (Button) findViewById(R.id.authCode_btn);
		submit_btn = (Button) findViewById(R.id.submit_btn);
	}

	@Override
	protected void setListener() {
		custom_back.setOnClickListener(this);
		authCode_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		dealView.setOnClickListener(this);
		phone_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a length of exactly 11 enables the code button; 10 or 12 disables it. This
				// watcher ignores the countdown, so editing the number mid-countdown can re-enable
				// the button, but onClick still sends nothing while the label shows seconds.
				if (s.length() == 11) {
					authCode_btn
							.setBackgroundResource(R.drawable.rz_getcode_able);
					authCode_btn.setTextColor(getResources().getColor(
							R.color.white));
					authCode_btn.setEnabled(true);
				} else {
					authCode_btn
							.setBackgroundResource(R.drawable.rz_getcode_unable);
					authCode_btn.setTextColor(getResources().getColor(
							R.color.lightgray));
					authCode_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		code_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Submit becomes clickable only at exactly 4 characters; the setText in
				// handleActionSuccess also runs this watcher, so a 4-character code from the
				// server enables submit without typing.
				if (s.length() == 4) {
					submit_btn
							.setBackgroundResource(R.drawable.rz_getcode_able);
					submit_btn.setTextColor(getResources().getColor(
							R.color.white));
					submit_btn.setEnabled(true);
				} else {
					submit_btn
							.setBackgroundResource(R.drawable.rz_getcode_unable);
					submit_btn.setTextColor(getResources().getColor(
							R.color.lightgray));
					submit_btn.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void initData() {
		custom_title.setText(getString(R.string.bind_phone));

		// Both buttons start disabled until the watchers see an 11-character number and a
		// 4-character code.
		authCode_btn.setEnabled(false);
		submit_btn.setEnabled(false);

		// 自动弹出输入法
		phone_edit.setFocusable(true);
		phone_edit.setFocusableInTouchMode(true);
		phone_edit.requestFocus();
		showSystemInputMethod(phone_edit);
		// A separate one-shot Timer shows the soft keyboard again after 200 ms on its own thread;
		// the cancel inside the task stops this local Timer, not the countdown field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) phone_edit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phone_edit, 0);
				timer.cancel();
			}
		}, 200);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// code holds the label of authCode_btn, not the typed code; the typed code is read from
		// code_edit where it is compared and sent.
		String phoneNum = phone_edit.getText().toString();
		String code = authCode_btn.getText().toString();
		switch (v.getId()) {
		case R.id.authCode_btn:
			try {
				if (is_sending_request) {
					return;
				}
				if (!BaseUtils.isPhone(phoneNum)) {
					showShortToast("请输入正确的手机号!");
					is_sending_request = false;
					return;
				}
				// A request goes out only when the label is one of the two idle texts; during the
				// countdown it reads like "45秒", so taps do nothing. The RE_ISSUED label is padded
				// with spaces, so matching it depends on what replaceBlank returns.
				String authCode = BaseUtils.replaceBlank(code);
				if (authCode.equals("重发验证") || authCode.equals("获取验证码")) {
					// 正在发送请求
					is_sending_request = true;
					request.getCodeRequest(phoneNum, "sms_code");
				}
			} catch (Exception e) {
				e.printStackTrace();
				is_sending_request = false; // 设置成完成状态
			}
			break;
		case R.id.dealView:// 注册协议
			Intent intent = new Intent(BoundPhoneScreen.this,
					RegisterDealScreen.class);
			intent.putExtra("url", Globe.dealUrl);
			startActivity(intent);
			break;
		case R.id.submit_btn:
			// When isFastClick returns true the tap does nothing. Checks run in order: number
			// present, label present, code requested, typed code equal to auth_code, agreement
			// ticked.
			if (!BaseUtils.isFastClick()) {
				if (TextUtils.isEmpty(phoneNum)) {
					showShortToast(getString(R.string.phone_hint));
					return;
				}
				if (TextUtils.isEmpty(code)) {
					showShortToast(getString(R.string.no_code));
					return;
				}
				if (!hasCode) {
					showShortToast("您未获取验证码");
					return;
				} else {
					// Example: the server returned 1234 and the user typed 1243, so a toast shows
					// and nothing is sent; if the reply had no sms_code, auth_code is empty and
					// any typed code goes to the server.
					if (auth_code.length() > 0
							&& !code_edit.getText().toString()
									.equals(auth_code)) {
						showShortToast("验证码输入错误");
						return;
					}
				}
				if (!dealCheckBox.isChecked()) {
					showShortToast(getString(R.string.kUserAgreement));
					return;
				}
				BindPhone(phoneNum);
			}
			break;
		case R.id.custom_back:
			rightFinish();
			break;
		}
	}

	// 绑定用户
	public void BindPhone(String phone) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		map.put("mobile", phone);
		map.put("sms_code", code_edit.getText().toString());
		map.put("ime", imei);

		// 友盟获取设备号
		String device_token = UmengRegistrar
				.getRegistrationId(getApplicationContext());
		// Without a Umeng registration id the bind is not sent and a timeout toast shows; the id
		// is kept in Globe.deviceToken because SaveUserData copies it into the stored profile.
		if (TextUtils.isEmpty(device_token)) {
			showShortToast(getString(R.string.requestTimeout));
			return;
		}
		Globe.deviceToken = device_token;
		map.put("ym_device_token", device_token);
		map.put("mobile_type", "Android");
		String sysVersion = String.valueOf(BaseUtils.getSystemVersion());
		map.put("os_version", sysVersion);
		request.bindPhoneRequest(map, "bind_user");
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if (actionName.equals("sms_code")) {
			// The countdown starts on every sms_code reply, before the code field is checked, so a
			// reply with code other than 1 also locks the button for 120 seconds.
			setExpireTime();
			try {
				JSONObject obj = new JSONObject(object.toString());
				if (obj.optInt("code") == 1) {
					// The reply carries the code itself; it is kept for the submit comparison and
					// written into code_edit, which triggers the submit watcher.
					auth_code = obj.optString("sms_code");
					hasCode = true;
					code_edit.setFocusable(true);
					code_edit.setFocusableInTouchMode(true);
					code_edit.requestFocus();
					code_edit.setText(auth_code);
					PushService.mPushAgent.enable();
					showShortToast("验证码发送成功，请注意查收！");
				} else {
					showShortToast(obj.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (actionName.equals("bind_user")) {
			Gson gson = new RzGsonBuilder().createGson();
			String jsonData = object.toString();
			// userInfo is kept in the field because SaveUserData reads it after this returns.
			userInfo = gson.fromJson(jsonData, UserInfoResponse.class);
			if (userInfo.getCode() == 1) {
				// 绑定成功
				Globe.UserId = userInfo.getUser_id();
				showShortToast(getString(R.string.kBindingOk));
				SaveUserData();
			} else {
				// 绑定失败
				showShortToast(getString(R.string.kBindingNo));
			}
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		if (actionName.equals("sms_code")) {
			// Clearing the flag on finish and on error lets the user request a code again after
			// any outcome.
			is_sending_request = false;
		}
		super.handleActionFinish(actionName, object);
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		if (actionName.equals("sms_code")) {
			is_sending_request = false;
		}
		super.handleActionError(actionName, object);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown thread so it no longer posts messages to mHandler once the screen is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	public void SaveUserData() {
		// 保存用户信息
		UserInfoVo mUserInfoVo = new UserInfoVo();
		mUserInfoVo.setUser_id(userInfo.getUser_id());
		mUserInfoVo.setBirthday(userInfo.getBirthday());
		mUserInfoVo.setGenre(userInfo.getGenre());
		mUserInfoVo.setLable(userInfo.getLable());
		mUserInfoVo.setNickname(userInfo.getNickname());
		mUserInfoVo.setPhoto(userInfo.getPhoto());
		mUserInfoVo.setMobile(phone_edit.getText().toString());
		mUserInfoVo.setDevice_token(Globe.deviceToken);
		// UserInfo is reset, filled with the profile and house list from the bind reply, then
		// committed, in that order; the mobile comes from the phone field, not the reply.
		UserInfo.getInstance().restData(BoundPhoneScreen.this);
		UserInfo.getInstance().setmUserInfoVo(mUserInfoVo);
		UserInfo.getInstance().setmHouse_list(userInfo.getHouse_list());
		UserInfo.getInstance().commit(BoundPhoneScreen.this);

		// 关闭当前页面
		mHandler.sendEmptyMessage(5);
	}

	public void setExpireTime() {
		// Cancelling a running countdown first keeps only one Timer ticking when a new code
		// arrives or message 1 restarts it.
		if (timer != null) {
			timer.cancel();
		}
		// The task runs at once and then every second: the first tick turns 120 into 119 and shows
		// "119秒"; on the 120th tick, about 119 seconds later, time hits 0, the timer cancels
		// itself and RE_ISSUED restores the resend label.
		time = 120; // 2分钟
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				time--;
				if (time > 0) {
					mHandler.sendEmptyMessage(RE_ISSUED_WAIT);
				} else {
					if (timer != null) {
						timer.cancel();
					}
					mHandler.sendEmptyMessage(RE_ISSUED);
				}
			}
		};
		timer = new Timer();
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Created with the activity, so it handles messages on the main thread and turns Timer ticks
	 * into UI updates.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showShortToast(msg.obj.toString());
				break;
			// Message 1 shows its text and restarts the 120-second countdown.
			case 1:
				showShortToast(msg.obj.toString());
				setExpireTime();
				break;
			case RE_ISSUED_WAIT:// 重发倒计时
				authCode_btn.setBackgroundResource(R.drawable.rz_getcode_unable);
				authCode_btn.setTextColor(getResources().getColor(
						R.color.lightgray));
				authCode_btn.setText(time + "秒");
				break;
			case RE_ISSUED:// 重发
				authCode_btn.setBackgroundResource(R.drawable.rz_getcode_able);
				authCode_btn.setTextColor(getResources().getColor(
						R.color.white));
				authCode_btn.setText(" 重发验证  ");
				break;
			// Message 5 follows a successful bind: it sets the Globe.ONOFF preference to true,
			// calls onJump(1) on the registered JumpListener if there is one, then closes the
			// screen.
			case 5:
				PreferenceHelper.putBoolean(Globe.ONOFF, true);
				JumpListener listener = ListenerManager.getInstance()
						.getJumpListener();
				if (listener != null) {
					listener.onJump(1);
				}
				rightFinish();
				break;
			default:
				break;
			}
		}
	};

}
