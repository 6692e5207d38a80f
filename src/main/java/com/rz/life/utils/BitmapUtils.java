/*
 * Makes a smaller JPEG copy of a picture file for upload.
 */
package com.rz.life.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**图片压缩工具类*/
public class BitmapUtils {

	/**
	 * 生成上传用的缩略图: 缩放到 width x height 以内, 再降低质量直到不超过 maxKB, 写入
	 * Globe.UPLOAD_IMAGE_PATH. 返回新图片路径, 读不出图片或写入失败时返回 null.
	 */
	public static String getThumbUploadPath(String srcPath, int width, int height, long maxKB) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		// The first decode reads only the size. A missing or unreadable file yields zero or
		// negative sizes, so the method returns null.
		int srcW = opts.outWidth, srcH = opts.outHeight;
		if (srcW <= 0 || srcH <= 0) {
			return null;
		}
		// The box turns with the picture, so the long side is fitted to the larger bound.
		float scale = Math.min(1f, Math.min((float) Math.max(width, height) / Math.max(srcW, srcH),
				(float) Math.min(width, height) / Math.min(srcW, srcH)));
		// For example, a 4000x3000 source with bounds 800 and 600 gives scale 0.2 and a target of
		// 800x600. A smaller source keeps its size, because the scale is capped at 1.
		int dstW = Math.max(1, Math.round(srcW * scale));
		int dstH = Math.max(1, Math.round(srcH * scale));
		// Decode at the largest power-of-two reduction that still covers the target size.
		int sample = 1;
		// For 4000x3000 down to 800x600, sample reaches 4 (1000x750), since halving again would
		// give 500, below 800.
		while (srcW / (sample * 2) >= dstW && srcH / (sample * 2) >= dstH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			return null;
		}
		// Resizes exactly when the sampled bitmap is still larger than the target, and recycles
		// the old bitmap only if a new one was made.
		if (bitmap.getWidth() > dstW || bitmap.getHeight() > dstH) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		// Lower the JPEG quality step by step until the file fits in maxKB.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality goes 90, 80, and so on down to 10, which is at most nine encodings. The result
		// can still exceed maxKB at quality 10.
		while (baos.size() > maxKB * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		bitmap.recycle();
		File dir = new File(Globe.UPLOAD_IMAGE_PATH);
		dir.mkdirs();
		// The name comes from the current time in ms, so two calls in the same millisecond would
		// pick the same file.
		File out = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			baos.writeTo(fos);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out.getAbsolutePath();
	}
}
