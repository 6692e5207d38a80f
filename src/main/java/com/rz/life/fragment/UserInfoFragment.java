/*
 * Shows and edits the signed-in user's profile: avatar, nickname, label and house list, all read
 * from the UserInfo singleton in initData when Globe.UserId is set. Tapping the avatar or camera
 * opens a chooser that starts a gallery or camera pick through SelectPhotMode. updatePhoto takes a
 * local image path, makes a reduced copy and uploads it as update_resident_photo. Nickname edits
 * and logout are sent through the shared Request. Server replies arrive in the two
 * handleActionSuccess overloads, which update the singleton and persist it with commit.
 */
package com.rz.life.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseFragment;
import com.rz.life.adapter.UserHousesAdapter;
import com.rz.life.http.Request;
import com.rz.life.listener.JumpListener;
import com.rz.life.listener.ListenerManager;
import com.rz.life.utils.BitmapUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.ImageLoaderUtils;
import com.rz.life.utils.SelectPhotMode;
import com.rz.life.vo.HouseListVo;
import com.rz.life.vo.UserInfo;
import com.rz.life.vo.UserInfoVo;
import com.rz.life.widget.CustomDialog;
import com.rz.life.widget.MMAlert;
import com.rz.life.widget.NoScrollListView;
import com.rz.life.widget.RoundImageView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFragment extends RzBaseFragment implements View.OnClickListener {
	private View rootView;
	private RoundImageView my_imageview;
	private NoScrollListView mListView;
	private UserHousesAdapter mAdapter;
	private TextView modification_tv;
	private ImageView camera;
	private TextView user_name;
	private View Settings_name;
	private Button loginout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.rz_userinfo_layout, null);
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
		my_imageview = (RoundImageView) rootView.findViewById(R.id.my_imageview);
		mListView = (NoScrollListView) rootView.findViewById(R.id.mm_listView);
		modification_tv = (TextView) rootView.findViewById(R.id.modification_tv);
		camera = (ImageView) rootView.findViewById(R.id.imageView_camera);
		user_name = (TextView) rootView.findViewById(R.id.user_name);
		Settings_name = rootView.findViewById(R.id.Settings_name);
		loginout = (Button) rootView.findViewById(R.id.loginout);
	}

	@Override
	public void setListener() {
		Settings_name.setOnClickListener(this);
		camera.setOnClickListener(this);
		my_imageview.setOnClickListener(this);
		loginout.setOnClickListener(this);
	}

	@Override
	public void initData() {
		if (request == null) {
			request = new Request(act, this);
		}

		// The adapter is attached even for a user with no id, so the list exists but stays empty
		// until data is set.
		mAdapter = new UserHousesAdapter(act);
		mListView.setAdapter(mAdapter);
		if (!TextUtils.isEmpty(Globe.UserId)) {
			// 初始化数据
			initHouseData();

			initHeadData();
		}
	}

	private void initHouseData() {
		List<HouseListVo> house_list = UserInfo.getInstance().getmHouse_list();
		mAdapter.setData(house_list);
	}

	private void initHeadData() {
		UserInfoVo vo = UserInfo.getInstance().getmUserInfoVo();
		// The label value goes into modification_tv, and the nickname into user_name.
		String lable = vo.getLable();
		String photo = vo.getPhoto();
		String nickname = vo.getNickname();
		ImageLoaderUtils.getInstance(act).getImage(my_imageview, photo);
		user_name.setText(nickname);
		modification_tv.setText(lable);
	}

	/**
	 * Holds the chooser dialog opened most recently; alertOnClickListener cancels it after
	 * starting a pick, so it must be assigned before any chooser button can be pressed.
	 */
	private Dialog viewDialog;
	private View.OnClickListener alertOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.alert_xiangce:
				SelectPhotMode.getPicFromContent(act);
				viewDialog.cancel();
				break;
			case R.id.alert_paishe:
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

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if ("update_resident_photo".equals(actionName)) {
			try {
				JSONObject obj = new JSONObject(object.toString());
				String url = obj.optString("url");
				// The photo is applied and saved only when the code is 1 and a non-empty url came
				// back; any other reply is dropped with no message.
				if (obj.optInt("code") == 1 && !TextUtils.isEmpty(url)) {
					showShortToast(R.string.update_sucess);
					ImageLoaderUtils.getInstance(act).getImage(my_imageview, url);
					UserInfo.getInstance().getmUserInfoVo().setPhoto(url);
					UserInfo.getInstance().commit(act);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (Globe.LOGINOUT.equals(actionName)) {
			JSONObject json;
			try {
				json = new JSONObject(object.toString());
				if (json.optInt("code") == 1) {
					// After a successful logout the stored user data is cleared, a registered
					// JumpListener is told to jump to 0, and the host activity is closed with a
					// slide animation.
					UserInfo.getInstance().clearAllData(act);
					JumpListener listener = ListenerManager.getInstance().getJumpListener();
					if (listener != null) {
						listener.onJump(0);
					}
					act.finish();
					act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					showShortToast(json.optString("error_text"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.handleActionSuccess(actionName, object);
	}

	@Override
	public void handleActionSuccess(String actionName, Object object, Object text) {
		// The new nickname is taken from text, the value sent with the request, not from the
		// response object, which is not examined here.
		if ("nickname_modify".equals(actionName)) {
			user_name.setText(text.toString());
			UserInfo.getInstance().getmUserInfoVo().setNickname(text.toString());
			UserInfo.getInstance().commit(act);
		}
		super.handleActionSuccess(actionName, object, text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the avatar and the camera icon open the same chooser.
		case R.id.my_imageview:
		case R.id.imageView_camera:
			View alertView = act.getLayoutInflater().inflate(R.layout.rz_choose_photo, null);
			viewDialog = MMAlert.showAlert(act, alertView);
			Button paishe = (Button) alertView.findViewById(R.id.alert_paishe);
			paishe.setOnClickListener(alertOnClickListener);
			Button xiangche = (Button) alertView.findViewById(R.id.alert_xiangce);
			xiangche.setOnClickListener(alertOnClickListener);
			Button alert_cancel = (Button) alertView.findViewById(R.id.alert_cancel);
			alert_cancel.setOnClickListener(alertOnClickListener);
			break;
		case R.id.Settings_name:
			showNickNameDialog();
			break;
		case R.id.loginout:
			// 退出
			if (request == null) {
				request = new Request(act, this);
			}
			request.loginOutRequest(Globe.LOGINOUT);
			break;
		default:
			break;
		}
	}

	public void showNickNameDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(act);
		View view = act.getLayoutInflater().inflate(R.layout.rz_edit_dialog, null);
		final EditText et = (EditText) view.findViewById(R.id.oration_edit);
		// 弹出输入法
		showSystemInputMethod(et);
		// The field is filled with the name currently shown and the cursor is put at its end.
		String str = user_name.getText().toString();
		et.setText(str);
		et.setSelection(str.length());
		String confirm = getResources().getString(R.string.ok);
		String cancle = getResources().getString(R.string.cancle);
		// 设置ok的点击事件
		builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String content = et.getText().toString();
				// Only a zero-length entry is refused; a name made of spaces, such as " ", passes
				// TextUtils.isEmpty and is sent.
				if (TextUtils.isEmpty(content)) {
					showShortToast("昵称不能为空");
				} else {
					// 上传昵称
					request.nickNameRequest("nickname_modify", content);
				}
			}
		});

		// 设置cancle的点击事件
		builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create_edit(view).show();
	}

	/**
	 * An empty or null path does nothing. BitmapUtils.getThumbUploadPath makes a reduced copy
	 * using the size arguments shown; if it returns null a take_failure toast appears, otherwise
	 * that file is uploaded and the reply is handled under update_resident_photo.
	 */
	public void updatePhoto(String path) {
		if (!TextUtils.isEmpty(path)) {
			String mBitmap = BitmapUtils.getThumbUploadPath(path, 480, 800, 500L);
			if (mBitmap == null) {
				showShortToast(getString(R.string.take_failure));
			} else {
				uploadImage(new File(mBitmap), "update_resident_photo");
			}
		}
	}

}
