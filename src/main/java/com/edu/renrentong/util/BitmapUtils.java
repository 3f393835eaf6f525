/*
 * Prepares photos for upload. compressImageUpload decodes a photo scaled down by level and writes
 * it as a timestamped JPEG into the upload cache directory, falling back to the original path on
 * any failure. deleteCacheFile removes that whole directory.
 */
package com.edu.renrentong.util;

import android.graphics.Bitmap;

import com.edu.renrentong.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传照片前的压缩
 */
public class BitmapUtils {

	/** 压缩后的临时文件目录（在存储根目录下） */
	private static final String UPLOAD_CACHE_PATH = Constants.IMAGE_PATH + "upload/";

	/**
	 * 按质量档次压缩照片，返回压缩后临时文件的路径：
	 * 0（正常）最长边 1280 像素、JPEG 质量 70；1（高清）最长边 1920 像素、JPEG 质量 90。
	 * 无法压缩时返回原文件路径。
	 */
	public static String compressImageUpload(String path, int level) {
		// Any level other than 1 is treated as normal.
		int maxSide = level == 1 ? 1920 : 1280;
		int quality = level == 1 ? 90 : 70;
		Bitmap bm = PictureUtil.decodeScaled(path, maxSide);
		if (bm == null) {
			return path;
		}
		String name = new File(path).getName();
		// Strips the extension, so "IMG_1.png" becomes "IMG_1_<millis>.jpg". dot > 0 keeps a name
		// that starts with a dot whole.
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		File out = FileUtil.createFile(UPLOAD_CACHE_PATH, name + "_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		} finally {
			// The finally block runs after the return value is chosen, so the bitmap is recycled
			// on both the success path and the failure path.
			bm.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除压缩时产生的全部临时文件
	 */
	public static void deleteCacheFile() {
		FileUtil.deleteFile(Constants.CACHE_DIR + UPLOAD_CACHE_PATH);
	}
}
