package com.edu.renrentong.config;

import android.Manifest;

/**
 * 权限
 * 
 */
public class PERMISSIONS {
	
	/**
	 * 录制音频的权限
	 */
	public static final String[] RECORD ={
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_EXTERNAL_STORAGE
	};
	
	/**
	 * 相机权限
	 */
	public static final String[] CAMERA ={
		Manifest.permission.CAMERA,
		Manifest.permission.READ_EXTERNAL_STORAGE
	};
	
	/**
	 * 相册权限
	 */
	public static final String[] PHOTOS ={
		Manifest.permission.READ_EXTERNAL_STORAGE
	};
	
	/**
	 * 拨打电话权限
	 */
	public static final String[] DIAL ={
		Manifest.permission.CALL_PHONE
	};
}
