/*
 * Int codes for praise kinds: 1 is a flower, 2 a parent reminder.
 */
package com.edu.renrentong.config;

public class ApprisedType {

	/**
	 * 小红花
	 */
	public static final int FLOWER = 1;
	
	/**
	 * 家园树提醒家长
	 */
	public static final int ARRPISED = 2;
}
