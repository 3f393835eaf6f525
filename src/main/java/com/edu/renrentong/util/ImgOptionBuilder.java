/*
 * Builds Universal Image Loader option sets for avatars, thumbnails, full images and the splash
 * image. All of them decode as RGB_565, which uses 2 bytes per pixel instead of 4 and drops alpha,
 * and all apply EXIF orientation.
 */
package com.edu.renrentong.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Universal Image Loader 的显示参数
 */
public class ImgOptionBuilder {

	/**
	 * 头像、图标：加载中、地址为空、加载失败都显示 defaultRes；缓存到内存和磁盘
	 */
	public static DisplayImageOptions getHeaderOptions(int defaultRes) {
		// One placeholder covers the loading, empty-URI and failure cases, so an avatar slot is
		// never blank.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 列表中的缩略图：缩小到控件大小，缓存到内存和磁盘，复用的控件先清空
	 */
	public static DisplayImageOptions getThumbImgOptions() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 原图浏览：按原比例缩放到不超过控件，只缓存到磁盘（大图不占内存缓存），淡入显示
	 */
	public static DisplayImageOptions getSourseImgOptions() {
		return new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	/**
	 * 启动页广告图：缓存到磁盘，下次启动时可直接显示
	 */
	public static DisplayImageOptions getSplashImgOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
