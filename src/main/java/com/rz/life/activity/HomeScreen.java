/*
 * Runs the main screen: a two-page ViewPager whose fragments are built in initData, with tab
 * headers that switch pages when clicked. init calls initResourse, setListener and initData in
 * that order, so the views exist before listeners and the adapter are attached. initData ends with
 * sendRequest, which creates the shared Request and then runs the daily version check. The
 * fragment array also receives jump callbacks and image results from the camera or gallery, all
 * handed to the first page. A preference flag is set on start and cleared on the double-back exit.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.RzBaseFragment;
import com.rz.life.adapter.MyViewPagerAdapter;
import com.rz.life.fragment.CallManagerFragment;
import com.rz.life.fragment.OneKeyOrderFragment;
import com.rz.life.http.Request;
import com.rz.life.listener.ListenerManager;
import com.rz.life.service.PushService;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.utils.SelectPhotMode;
import com.rz.life.utils.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * */
public class HomeScreen extends RzBaseActivity implements View.OnClickListener{
	private MyViewPagerAdapter mAdapter;
	/**
	 * Index 0 must stay a CallManagerFragment and index 1 a OneKeyOrderFragment, because onJump,
	 * onActivityResult and onClick cast by these positions.
	 */
	private RzBaseFragment[] fragmentList;
	private ViewPager mViewPager;
	private ImageView leftMenu,update_icon;
	private TextView mTab1,mTab2,mTab_line1,mTab_line2;
	/**
	 * Page indices that must match the positions in fragmentList and TITLE.
	 */
	private final int INDEX_TAB1 = 0,INDEX_TAB2 = 1;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * only warns.
	 */
	private long mExitTime;
	/**
	 * Page titles passed to the adapter, in the same order as fragmentList.
	 */
	private String[] TITLE = new String[]{"召唤管家","一键预约"};

	@Override
	protected void init() {
		setContentView(R.layout.rz_home_layout);
		
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		// Set to true here and set back to false only on the double-back exit in onKeyDown.
		PreferenceHelper.putBoolean("main_page_si_open", true);
		mViewPager = (ViewPager)findViewById(R.id.main_viewpager);
		leftMenu = (ImageView) findViewById(R.id.left_menu_img);
		update_icon = (ImageView) findViewById(R.id.version_icon);
		mTab1 = (TextView) findViewById(R.id.tab1);
		mTab2 = (TextView) findViewById(R.id.tab2);
		mTab_line1 = (TextView) findViewById(R.id.tab1_line);
		mTab_line2 = (TextView) findViewById(R.id.tab2_line);
	}

	@Override
	protected void setListener() {
		leftMenu.setOnClickListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		//开启推送
		PushService.mPushAgent.enable();
		fragmentList = new RzBaseFragment[2];
		fragmentList[0] = new CallManagerFragment();
		fragmentList[1] = new OneKeyOrderFragment();
		mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),fragmentList,TITLE);
		mViewPager.setAdapter(mAdapter);
		// Runs after the views are found, because checkUpdate changes update_icon.
		sendRequest();
	}
	
	
	@Override
	public void onJump(int type) {
		// Types 0 and 1 are forwarded to the first page; any other type reaches only the base
		// class.
		super.onJump(type);
		switch(type){
		case 0:
			((CallManagerFragment)fragmentList[0]).onJump(0);
			break;
		case 1:
			((CallManagerFragment)fragmentList[0]).onJump(1);
			break;
		}
	}
	/**
	 * Colours the tab at pos and shows only its underline; a pos other than 0 or 1 changes
	 * nothing. Only the tab clicks in onClick call it.
	 */
	private void changeTabStyle(int pos){
		switch(pos){
		case 0:
			mTab1.setTextColor(getResources().getColor(R.color.text_blue));
			mTab2.setTextColor(getResources().getColor(R.color.text_defout));
			mTab_line1.setVisibility(View.VISIBLE);
			mTab_line2.setVisibility(View.GONE);
			break;
		case 1:
			mTab1.setTextColor(getResources().getColor(R.color.text_defout));
			mTab2.setTextColor(getResources().getColor(R.color.text_blue));
			mTab_line1.setVisibility(View.GONE);
			mTab_line2.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the back and menu keys, so both keys are consumed here.
		boolean mBoolean = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: with mExitTime 10000, a press at 11500 gives 1500, which is not over 2000,
			// so the activity finishes. A press at 12500 gives 2500, so it only warns again and
			// restarts the window.
			if((System.currentTimeMillis()-mExitTime) > 2000){  
                   Toast.makeText(this, "在按一次退出", Toast.LENGTH_SHORT).show();                                
                   mExitTime = System.currentTimeMillis();   
            } else {
            	// Cleared before finish so the flag set in initResourse no longer reads as open.
            	PreferenceHelper.putBoolean("main_page_si_open", false);
            	finish();
            }
		}else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 菜单键被消费,不做处理
		} else {
			mBoolean = super.onKeyDown(keyCode, event);
		}
		return mBoolean;
	}
	@Override
	public void sendRequest() {
		super.sendRequest();
		// The Request is built once and reused. checkUpdate below uses it, so it has to be created
		// first.
		if (request == null) {
			request = new Request(this, this);
		}
		checkUpdate();
	}

	/**检测更新*/
	private void checkUpdate(){
		// The icon state is first restored from the stored flag, before any answer comes from the
		// server.
		if(PreferenceHelper.getString(Globe.NEED_SHOW, "").equals("1")){
			update_icon.setVisibility(View.VISIBLE);
		}else{
			update_icon.setVisibility(View.GONE);
		}
        String t1 = PreferenceHelper.getString(Globe.UPDATE_TIME, "");
        String t2 = TimeUtil.LogTime();
        // An empty stored time means no check has run yet, so one is sent at once and the current
        // time is saved.
        if(TextUtils.isEmpty(t1)){//第一次检测
        	request.chekUpdateRequest("life_check_version");
        	PreferenceHelper.putString(Globe.UPDATE_TIME, TimeUtil.LogTime());
        }else{
        	try {
				// A new check is sent and the stored time refreshed only when TimeUtil.isToday
				// returns true for the current and stored times. A thrown exception is logged and
				// no check is sent.
				boolean needUpdate = TimeUtil.isToday(t2, t1);
				if (needUpdate) {//需要重新检测
					request.chekUpdateRequest("life_check_version");
					PreferenceHelper.putString(Globe.UPDATE_TIME, TimeUtil.LogTime());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
        }
	}
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		if ("life_check_version".equals(actionName)) {
			try {
				JSONObject json = new JSONObject(object.toString());
				// Only code 1 is read further; any other code shows the server's error_text.
				if (json.optInt("code") == 1) {
					try {
						// getBoolean throws when may_update is missing or not a boolean, and the
						// inner catch then leaves the icon as it was.
						if (json.getBoolean("may_update")) {
							update_icon.setVisibility(View.VISIBLE);
							final String url = json.optString("url");
							String detail =  json.optString("version_detail");
							showUpdateDialog(url,detail);
						} else {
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
		// Runs for every action, after the version response has been handled.
		super.handleActionSuccess(actionName, object);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The photo path is read from SelectPhotMode.mCurrentPhotoFile, so that file must be set
		// before the capture starts. A result other than RESULT_OK is ignored.
		case 0:// 拍照
			if (resultCode == RESULT_OK) {
				((CallManagerFragment)fragmentList[0]).loadImageToChatList(SelectPhotMode.mCurrentPhotoFile.getAbsolutePath());
			}
			break;
		case 1:// 本地选择图片
			if (data != null && data.getData() != null) {
				// When free heap is below 600000 bytes, a collection is requested and this thread
				// waits 500 ms before it reads the image.
				if (Runtime.getRuntime().freeMemory() < 600000) {
					System.gc();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Uri uri = data.getData();
					String photoPathString = null;

					Cursor cursor = HomeScreen.this.getContentResolver().query(uri, null, null, null, null);
					// With no cursor, the path is the URI string minus its first seven characters.
					// With a cursor, the first row's MediaStore DATA column is used.
					if (cursor == null) {
						String tempImageUrl = uri.toString();
						photoPathString = tempImageUrl.substring(7, tempImageUrl.length());
					} else {
						try {
							cursor.moveToFirst();
							photoPathString = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						} finally {
							cursor.close();
						}
					}
					((CallManagerFragment)fragmentList[0]).loadImageToChatList(photoPathString);
				} catch (Exception e) {
					// Any failure while resolving or loading the image ends in a failure toast
					// instead of a crash.
					System.gc();
					System.out.println("手机获取图库异常,改为默认图片。");
					showShortToast(getString(R.string.take_failure));
				}

			} else {
				// With no data, the method returns before super.onActivityResult runs.
				return;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_menu_img:
			// Registers this activity as the jump listener in ListenerManager before it opens the
			// user center with pages set to home.
			ListenerManager.getInstance().setJumpListener(this);
			Intent intent = new Intent(this,UserCenterScreen.class);
			intent.putExtra("pages", "home");
			startActivity(intent);
			break;
		case R.id.tab1:
			changeTabStyle(INDEX_TAB1);
			mViewPager.setCurrentItem(INDEX_TAB1);
			break;
		case R.id.tab2:
			changeTabStyle(INDEX_TAB2);
			// Choosing the second tab also makes that page send its request each time.
			mViewPager.setCurrentItem(INDEX_TAB2);
			//发送最新预约单请求
			((OneKeyOrderFragment)fragmentList[1]).sendRequest();
			break;
		}
	}

}
