/*
 * Send states as Integer fields: 0 sending, 1 success, 2 error, 3 draft.
 */
package com.edu.renrentong.config;

/**
 * 发送状态
 * 
 */
public class SendState {
	
	public static Integer SENDING = 0;
	public static Integer SUCCESS = 1;
	public static Integer ERROR = 2;
	public static Integer DRAFT = 3;
}
