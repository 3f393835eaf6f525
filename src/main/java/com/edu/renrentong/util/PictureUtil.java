package com.edu.renrentong.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.edu.renrentong.config.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 图片处理：选图结果、重采样、加入相册、图片地址判断
 */
public class PictureUtil {

	/** 缩略图最长边 */
	private static final int THUMB_MAX_SIDE = 200;
	/** 上传用原图的最长边 */
	private static final int ORIGINAL_MAX_SIDE = 1280;
	/** 网页用裁剪图的最长边 */
	private static final int CROP_MAX_SIDE = 800;
	private static final int JPEG_QUALITY = 80;

	private static final List<String> PIC_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	/**
	 * 相册或相机返回的图片 Uri：先取 getData()，没有时取 ClipData 的第一项；都没有时为 null
	 */
	public static Uri getIntentUri(Intent data) {
		if (data == null) {
			return null;
		}
		Uri uri = data.getData();
		if (uri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
			uri = data.getClipData().getItemAt(0).getUri();
		}
		return uri;
	}

	/**
	 * 是否为可显示的图片地址（可以是相对路径）：非空，且文件名以图片扩展名结尾
	 */
	public static boolean isValidPicUrl(String url) {
		if (url == null) {
			return false;
		}
		String u = url.trim();
		if (u.length() == 0 || "null".equalsIgnoreCase(u)) {
			return false;
		}
		return PIC_TYPES.contains(StringUtil.patternType(u));
	}

	/**
	 * 通知媒体库扫描该文件，使其出现在系统相册中
	 */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/**
	 * 生成缩略图（最长边 200 像素的 JPEG），保存到缩略图缓存目录
	 */
	public static File getThumbnail(String path) throws IOException {
		return resampleToFile(path, THUMB_MAX_SIDE,
				FileUtil.createFile(Constants.IMAGE_CACHE_PATH_THUMBNAIL, "thumb_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * 重采样原图（最长边不超过 1280 像素的 JPEG，按拍摄方向转正），保存到原图缓存目录
	 */
	public static File getSampOriginalPic(String path) throws IOException {
		return resampleToFile(path, ORIGINAL_MAX_SIDE,
				FileUtil.createFile(Constants.IMAGE_CACHE_PATH_ORIGINA, "samp_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * 把图片重采样为最长边不超过 800 像素的 JPEG，返回其不换行的 Base64 文字；失败时为 null
	 */
	public static String getCropImgStr(String path) {
		try {
			Bitmap bm = decodeScaled(path, CROP_MAX_SIDE);
			if (bm == null) {
				return null;
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bos);
			bm.recycle();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File resampleToFile(String path, int maxSide, File out) throws IOException {
		Bitmap bm = decodeScaled(path, maxSide);
		if (bm == null) {
			throw new IOException("cannot decode " + path);
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			fos.flush();
		} finally {
			fos.close();
			bm.recycle();
		}
		return out;
	}

	/**
	 * 读出图片，最长边缩到 maxSide 以内，并按 EXIF 方向转正；无法读出时为 null
	 */
	static Bitmap decodeScaled(String path, int maxSide) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		int w = bm.getWidth();
		int h = bm.getHeight();
		float scale = Math.min(1f, maxSide / (float) Math.max(w, h));
		int degree = readDegree(path);
		if (scale >= 1f && degree == 0) {
			return bm;
		}
		Matrix m = new Matrix();
		m.postScale(scale, scale);
		if (degree != 0) {
			m.postRotate(degree);
		}
		Bitmap out = Bitmap.createBitmap(bm, 0, 0, w, h, m, true);
		if (out != bm) {
			bm.recycle();
		}
		return out;
	}

	private static int readDegree(String path) {
		String lower = path.toLowerCase(Locale.ROOT);
		if (!(lower.endsWith(".jpg") || lower.endsWith(".jpeg"))) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
