package com.edu.renrentong.config;

/**
 * 点赞或者评论类型
 * 
 */
public class ThemeCommentOpertion {

	/**
	 * 点赞
	 */
	public static final int LIKE = 1;
	
	/**
	 * 评论作业
	 */
	public static final int COMMENT_HW = 2;
	
	/**
	 * 评论公告
	 */
	public static final int COMMENT_NOTICE = 3;
}
