/*
 * Shows one image in a gesture view, taken from the url extra. Addresses that start with http go
 * through ImageLoaderUtils, and anything else is read as a local file path. Tapping the image
 * closes the screen.
 */
package com.rz.life.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.image.show.GestureImageView;
import com.rz.life.utils.ImageLoaderUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 显示图片界面(网络图片&本地图片)
 * */
public class ShowImageViewScreen extends RzBaseActivity implements View.OnClickListener {
	private GestureImageView show_image;

	@Override
	protected void init() {
		setContentView(R.layout.rz_imageshow_layout);
		initResourse();
		setListener();
		initData();
	}

	@Override
	protected void initResourse() {
		show_image = (GestureImageView) findViewById(R.id.show_image);
	}

	@Override
	protected void setListener() {
		show_image.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The "url" extra is required, and only IOException is caught here.
		try {
			String url = getIntent().getStringExtra("url");
			if (url.startsWith("http")) {
				ImageLoaderUtils.getInstance(this).getImage(show_image, url);
			} else {
				FileInputStream fis = new FileInputStream(url);
				// decodeStream returns null when the file cannot be decoded, and that null is
				// passed to the view as it is.
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
				show_image.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_image:
			rightFinish();
			break;
		}
	}
}
