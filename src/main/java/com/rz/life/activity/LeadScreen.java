/*
 * Shows a swipeable guide with one page for each image in GameConst.userLead_img. Every page but
 * the last shows a return button, and the last page shows the finish button; getView wires both to
 * onClick here. mBtnFlag, read from the gallry extra, decides whether the back key and the finish
 * button leave the guide, while the return button always leaves. Leaving goes through gotoNext,
 * which opens HomeScreen only when page equals welcom.
 */
package com.rz.life.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.utils.GameConst;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.widget.SlowlyGallery;

/**
 * 向导界面
 **/
public class LeadScreen extends RzBaseActivity implements View.OnClickListener,View.OnTouchListener {
	private ImageAdapter mAdapter;
	private SlowlyGallery mGallery;
	private LayoutInflater mFlater;
	/**
	 * At 1, the back key and the finish button call gotoNext. At the default 0, the finish button
	 * does nothing and back goes to the base class.
	 */
	private int mBtnFlag;
	private String page = "";

	@Override
	protected void init() {
		setContentView(R.layout.rz_lead_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		mGallery = (SlowlyGallery) findViewById(R.id.lead_gallery);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		// Must be set before the adapter is attached, because getView inflates through mFlater.
		mFlater = LayoutInflater.from(this);
		mBtnFlag = getIntent().getIntExtra("gallry", 0);
		page = getIntent().getStringExtra("page");
		mAdapter = new ImageAdapter(this);
		mGallery.setAdapter(mAdapter);
	}
	
	private void gotoNext(){
		if(page.equals("welcom")){
			// Records that the guide was completed before HomeScreen opens. Any other page value
			// only closes this screen.
			PreferenceHelper.putBoolean(Globe.LEAD, true);
			Class<HomeScreen> c = HomeScreen.class;
			Bundle bd = new Bundle();
			startActivity(c, bd);
			rightFinish();
		}else{
			rightFinish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mBoolean = true;
		if (mBtnFlag == 1) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				gotoNext();
			} else {
				mBoolean = super.onKeyDown(keyCode, event);
			}
		} else {
			mBoolean = super.onKeyDown(keyCode, event);
		}
		return mBoolean;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lead_return:
			gotoNext();
			break;
		case R.id.lead_button:
			if (mBtnFlag == 1) {
				gotoNext();
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	class ImageAdapter extends BaseAdapter {
		/**
		 * The context argument is not stored; inflating uses the activity's mFlater.
		 */
		public ImageAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return GameConst.userLead_img.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Holder caches the three views so that a recycled item skips findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = mFlater.inflate(R.layout.rz_lead_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.lead_img);
				holder.btn = (Button) convertView.findViewById(R.id.lead_button);
				holder.lead_return = (Button) convertView.findViewById(R.id.lead_return);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A new bitmap is decoded from the resource on every call, recycled items included.
			Bitmap bf = BitmapFactory.decodeResource(getResources(), GameConst.userLead_img[position]);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			holder.img.setImageBitmap(bf);
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.img.setLayoutParams(lp);
			// Example: with 4 images, position 3 shows the finish button and positions 0 to 2 show
			// the return button.
			if (position == GameConst.userLead_img.length - 1) {
				holder.btn.setVisibility(View.VISIBLE);
				holder.btn.setOnClickListener(LeadScreen.this);
				holder.lead_return.setVisibility(View.GONE);
			} else {
				holder.btn.setVisibility(View.GONE);
				holder.lead_return.setVisibility(View.VISIBLE);
				holder.lead_return.setOnClickListener(LeadScreen.this);
			}
			return convertView;
		}
	}

	class Holder {
		ImageView img;
		Button btn, lead_return;
	}

}
