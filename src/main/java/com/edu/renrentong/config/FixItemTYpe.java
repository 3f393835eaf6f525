/*
 * String codes "1" to "4" for fixed item kinds: attendance, BJQ, school account and grades.
 */
package com.edu.renrentong.config;

public class FixItemTYpe {

	
	/**
	 * 考勤
	 */
	public static final String KAOQIN = "1";
	
	/**
	 *班级圈
	 */
	public static final String BJQ = "2";
	
	/**
	 * 学校号
	 */
	public static final String XUEXIAOHAO = "3";
	
	/**
	 * 成绩
	 */
	public static final String CHENGJI = "4";
}
