/*
 * Int result types 0 to 8 for PPT control events (open, display, server found or deleted, page
 * index, login status, upload progress, local file refresh, failed call), plus a page size of 10
 * files.
 */
package com.edu.renrentong.config;

public class PPTController {
	public static final int RET_TYPE_OPENPPT 			= 0;
	public static final int RET_TYPE_DISPLAY 			= 1;
	public static final int RET_TYPE_SERVER_FOUND 	= 2;
	public static final int RET_TYPE_SERVER_DELETE 	= 3;
	public static final int RET_TYPE_PPTINDEX 		= 4;	
	public static final int RET_TYPE_LOGIN_STATUS 	= 5;
	public static final int RET_TYPE_UPLOAD_PROGRESS = 6;
	public static final int RET_TYPE_REFRESH_LOCALFILES = 7;
	public static final int RET_TYPE_INVOKEFAIL = 8;

	// 每次添加的PPT文件最大限度(分页加载)，如果ListView滑到底部，则自动加载另
	public static final int PER_MAX_NUM = 10;
}
