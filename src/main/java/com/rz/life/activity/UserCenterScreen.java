/*
 * Hosts the "mine" screen, showing either a settings fragment or a user-info fragment depending on
 * the "pages" extra, and passes photo results from the camera or the gallery into the user-info
 * fragment. The choice made in initResourse stays in extra, and later code relies on it to find
 * fragments by list index. With "home" the settings fragment is at index 0 and user info at index
 * 1; otherwise user info is at index 0. Back presses and the title's back view pop the fragment
 * back stack while it holds more than one entry, and finish the activity otherwise.
 */
package com.rz.life.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.fragment.LayoutBuilder;
import com.rz.life.fragment.SettingFragment;
import com.rz.life.fragment.UserInfoFragment;
import com.rz.life.utils.SelectPhotMode;

import java.util.List;

public class UserCenterScreen extends RzBaseActivity implements View.OnClickListener{
	private TextView custom_back;
	private TextView custom_title;
	/**
	 * Value of the "pages" extra; compared with "home" whenever a fragment has to be found by its
	 * index in the fragment list.
	 */
	private String extra;
	
	
	@Override
	protected void init() {
		// The layout must be set before initResourse looks up the title views in it.
		setContentView(R.layout.rz_usercenter_layout);

		initResourse();
		setListener();
		initData();
	}
	@Override
	protected void initResourse() {
		custom_back = (TextView) findViewById(R.id.custom_back);
		custom_title = (TextView) findViewById(R.id.custom_title);
		extra = getIntent().getStringExtra("pages");
		if (extra.equals("home")) {
			LayoutBuilder lb = new LayoutBuilder(this);
			lb.replaceRegister(SettingFragment.class, null);
		}else {
			LayoutBuilder lb = new LayoutBuilder(this);
			lb.replaceRegister(UserInfoFragment.class, null);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the camera and 1 the gallery; either way the resulting file path goes
		// to UserInfoFragment.updatePhoto.
		switch (requestCode) {
		case 0: {
			                            //当用相机是调用
			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera wrote to the file held in SelectPhotMode.mCurrentPhotoFile, so no data
			// intent is read for this request.
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (extra.equals("home")) {
				((UserInfoFragment)fragments.get(1)).updatePhoto(SelectPhotMode.mCurrentPhotoFile.getAbsolutePath());
			}else{
				((UserInfoFragment)fragments.get(0)).updatePhoto(SelectPhotMode.mCurrentPhotoFile.getAbsolutePath());
			}
			
			break;
		}
		case 1: {
			                            //当用图库时调用

			if (data != null && data.getData() != null) {

				// Below about 600,000 free heap bytes, a collection is requested and the thread
				// pauses for half a second before the image is read.
				if (Runtime.getRuntime().freeMemory() < 600000) {
					System.gc();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}

				try { 
					                         //从媒体库中查询路径名

					Uri uri = data.getData();
					String photoPathString = null;
					Cursor cursor = getContentResolver().query(uri, null, null,
							null, null);
					if(null==cursor){
						
							String tempImageUrl = uri.toString();
							photoPathString = tempImageUrl.substring(7, tempImageUrl.length());
						}else{
							try {
								cursor.moveToFirst();
								// Takes the file path from the "_data" column of the first row.
								photoPathString = cursor
									.getString(cursor.getColumnIndex("_data"));
							} finally {
								cursor.close();
							}
					}
					
					List<Fragment> fragments = getSupportFragmentManager().getFragments();
					if (extra.equals("home")) {
						((UserInfoFragment)fragments.get(1)).updatePhoto(photoPathString);
					}else{
						((UserInfoFragment)fragments.get(0)).updatePhoto(photoPathString);
					}
					
				} catch (Exception e) {
					// On any failure the photo stays unchanged and a failure toast shows.
					System.gc();
					System.out.println("手机获取图库异常,改为默认图片。");
					showShortToast(getString(R.string.take_failure));
				}
			}else {
				// Returns without calling super when the gallery gave back no data.
				return;
			}

			break;
		}

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	
	}
	@Override
	protected void setListener() {
		custom_back.setOnClickListener(this);
	}
	@Override
	public void initData() {
		custom_title.setText(getString(R.string.mine));
	}

	/**
	 * Returns true when a fragment was popped and false when the activity is finishing;
	 * dispatchKeyEvent hands this value back as its own result.
	 */
	public boolean back() {

		int fc = getSupportFragmentManager().getBackStackEntryCount();
		if (fc > 1) {
			doBack();
			return true;
		} else {
			rightFinish();
			return false;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-down half of Back is handled here, so the matching key-up does not cause a
		// second back step.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return back();
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_back:
			{
				if (getSupportFragmentManager().getBackStackEntryCount()>1) {
					doBack();
				}else {
					rightFinish();
				}
				break;
			}
		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		updateInfo();
		super.onResume();
	}
	/**
	 * Refreshes the settings fragment and resets the title before popping, so the screen shown
	 * after the pop has current data and the "mine" title.
	 */
	private void doBack() {
		updateInfo();
		custom_title.setText(getString(R.string.mine));
		onStart();
		getSupportFragmentManager().popBackStackImmediate();
	}
	/**
	 * Only the settings fragment, which exists when extra is "home", has info to refresh.
	 */
	private void updateInfo() {
		if (extra.equals("home")) {
			((SettingFragment)getSupportFragmentManager().
					getFragments().get(0)).updateInfo();
		}
	}
	public void setTitle() {
		custom_title.setText(getString(R.string.myifo));
	}
}
