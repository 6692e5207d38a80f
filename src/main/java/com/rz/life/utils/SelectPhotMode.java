/*
 * Starts the picture intents, which report back through requestCode 0 for the camera and 1 for the
 * gallery.
 */
package com.rz.life.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 选择图片方式: 拍照(requestCode 0) 或 从图库选择(requestCode 1). The results reach the
 * activity's onActivityResult (HomeScreen, UserCenterScreen).
 */
public class SelectPhotMode {
	/**拍照时照片的保存文件, 拍照返回后读取*/
	public static File mCurrentPhotoFile;

	/**从图库选择图片*/
	public static void getPicFromContent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
	}

	/**拍照*/
	public static void getPicFromCapture(Activity activity) {
		File dir = new File(Globe.ImageCachePath);
		dir.mkdirs();
		// Static, so the file is still known in onActivityResult. A second capture call replaces
		// it before the first returns.
		mCurrentPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT set, the camera writes the photo to this file and the result intent
		// carries no image.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		activity.startActivityForResult(intent, 0);
	}
}
