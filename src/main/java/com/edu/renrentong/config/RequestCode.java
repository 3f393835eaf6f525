/*
 * Request codes 0x10 to 0x12 (16 to 18) for delete, photo picking and camera results.
 */
package com.edu.renrentong.config;

public class RequestCode {
	
	/**
	 * 删除
	 */
	public static final int RQ_CODE_DELETE=0x10;
	
	/**
	 * 图片
	 */
	public static final int RQ_CODE_PHOTO=0x11;
	
	/**
	 * 拍照
	 */
	public static final int RQ_CODE_CAMERA=0x12;

}
