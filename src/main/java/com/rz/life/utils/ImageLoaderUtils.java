/*
 * Wraps the Universal Image Loader singleton with one set of display options: memory and disk
 * caching, and rotation taken from EXIF data.
 */
package com.rz.life.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**图片加载工具类, 支持 http(s):// 与 file:// 地址*/
public class ImageLoaderUtils {
	/**
	 * Built once, so ImageLoader.init runs only once per process.
	 */
	private static ImageLoaderUtils mInstance;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	private ImageLoaderUtils(Context context) {
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		// Uses the application context, so holding the loader does not keep an activity alive.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.defaultDisplayImageOptions(mOptions)
				.build();
		mImageLoader = ImageLoader.getInstance();
		// The same options are set as the default and also passed on every call below.
		mImageLoader.init(config);
	}

	public static synchronized ImageLoaderUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ImageLoaderUtils(context);
		}
		return mInstance;
	}

	/**
	 * An empty uri (no photo set) only cancels a pending load, so the view keeps the image its
	 * layout gives it.
	 */
	public void getImage(ImageView imageView, String uri) {
		if (TextUtils.isEmpty(uri)) {
			mImageLoader.cancelDisplayTask(imageView);
			return;
		}
		// The library loads asynchronously and cancels an older load for the same view, so
		// recycled list rows get the right picture.
		mImageLoader.displayImage(uri, imageView, mOptions);
	}
}
